/*
 * Parses an OPDS/Atom catalogue feed as a SAX callback handler, building a list of Entry objects
 * plus feed-level data: title, subtitle, the next-page link and the search URLs. startElement
 * opens a new Entry at each entry tag and builds a Link from each link tag's attributes.
 * endElement decides where that link goes and files the finished entry, while characters appends
 * text to whichever field the last opened tag selects. The fields underentry, preTag, entry, link
 * and feedLink carry this state between callbacks.
 */
package com.elnoren.util;

import com.elnoren.other.util.ConstantModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpdsXmlHandler extends DefaultHandler {
	static final String FEEDSTRING = "feed";
	static final String ENTRYSTRING = "entry";
	static final String LINKSTRING = "link";
	static final String TITLESTRING = "title";
	static final String AUTORSTRING = "author";
	static final String CONTENTSTRING = "content";
	static final String SUMMARYSTRING = "summary";
	static final String ISSUED = "issued";
	static final String PUBLISHER = "publisher";

	private boolean inContent;  
    private boolean inAutorNanme; 

	
	/**
	 * Becomes true at the first entry tag and stays true until a feed start tag resets it, so
	 * every link and text node after the first entry is treated as entry-level.
	 */
	private   boolean   underentry=false;     
	private List<Entry> entrys=null;   
	private Entry entry=null;
	private Link link=null;
	private Link feedLink=null; 
	/**
	 * Name of the most recently started element; characters uses it to route text. End tags don't
	 * clear it, so whitespace after a closing tag is appended to that tag's field, which is why
	 * endElement trims.
	 */
	private String preTag=null;
	/**
	 * linked marks that the current entry already has a main link, so catalogue, register and
	 * fallback links can no longer replace it; epubLink marks an EPUB link, which blocks later PDF
	 * and TXT links.
	 */
	private   boolean   linked=false;
	private   boolean   epubLink=false;
	
	public Link nextlink;
	public String searchUrl;
	public String openserachUrl;
	
	public List<Link> releatLinks;
	
	public String xml_title="";

	public String subtitle = "";
	
	private String summary="";


      /**
       * startElement keeps a feed-level search link only when this is true; otherwise searchUrl
       * and openserachUrl keep their previous values.
       */
      public  boolean isFirst;

	public OpdsXmlHandler( boolean isfirst) {
		super();
		this.isFirst=isfirst;
	}


	public String getXml_title() {
		return xml_title;
	}


	public void setXml_title(String xml_title) {
		this.xml_title = xml_title;
	}

	
	public String getSubtitle() {
		return subtitle;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	@Override
	public void startDocument() throws SAXException {
		// Only the entry list is reset here; xml_title, subtitle, nextlink and the search URLs
		// keep any values from an earlier parse with this instance.
		entrys=new ArrayList<Entry>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		
		// Tags are matched on localName, so the parser must be namespace-aware, since SAX passes
		// an empty localName otherwise.
		if (localName.equals(FEEDSTRING)) {
			underentry = false;                                                                    
		} else if (localName.equals(ENTRYSTRING)) {   
			if(!underentry){
				underentry = true; 
			}
			// Per-entry state is reset so that a summary, a link choice or an EPUB flag from the
			// previous entry doesn't carry over.
			summary="";
			entry=new Entry();
			releatLinks=new ArrayList<Link>();
			linked=false;
			epubLink=false;
		} else if (localName.equals("name")&&underentry) { 
			
			// Any name element inside an entry is taken as the author name.
			inAutorNanme=true;
		}else if(localName.equals("content")&&underentry){
			inContent=true;
		}
		else if(localName.equals(LINKSTRING)){
	        
			// Missing attributes default to a single space rather than null, so the later equals
			// and contains checks on these values don't hit null.
			String linkType =" ";
			String linkRel=" ";
			String linkHref=" " ;                             
			String linkTitle=" ";
			if(attributes.getValue("type")!=null)                
			linkType = attributes.getValue("type");
			if(attributes.getValue("rel")!=null)     
			linkRel = attributes.getValue("rel");
			if(attributes.getValue("href")!=null) 
			linkHref = attributes.getValue("href");
			if(attributes.getValue("title")!=null) 
			linkTitle = attributes.getValue("title");
			
		   // Resolve relative hrefs against the feed location
		   if(!linkHref.startsWith("http")){
			   
			   // Example: href "/opds/new" becomes getRootPath() + "/opds/new", and "page2.xml"
			   // becomes getprepath() + "/page2.xml"; any href starting with http, https included,
			   // is kept as is.
			   if(linkHref.startsWith("/")){
				   
				   linkHref=OpdsUtil.getRootPath()+linkHref;
			   }else{
				   
				   linkHref= OpdsUtil.getprepath()+"/"+linkHref;
			   }
			   
		   }
		   
		   
	       // Outside entries, only next-page and search links are kept, in feedLink, until the
	       // matching end tag files them.
	       if(!underentry){ 
	    	
	    	   if(linkRel.equals("next")&&linkType.contains("application/atom+xml")){
	    		
	    		   feedLink =new Link(linkHref, linkType, linkRel);    
	       
	    		   
	    	   }else if(linkRel.equals("search")&&isFirst){
	    		   
	    		   feedLink =new Link(linkHref, linkType, linkRel); 
	    		   
	    	   }else if(linkHref.equals("search")&&isFirst){
	    		   
	    		   feedLink =new Link(linkHref, linkType, linkRel); 
	    	   } 
	    	      
	       }else{
	    	   
	    	     // Inside an entry, every link is built here and then classified in endElement.
	    	     link=new Link();   
		    	  link.setLinkhref(linkHref);
		    	  link.setLinkrel(linkRel);
		    	  link.setLinktype(linkType); 
		    	  link.setTitle(linkTitle);
	       }
			 
		}
		preTag=localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(ENTRYSTRING)) { 
			// Entries that never received a main link are not added. The trims need the author
			// name, title and id to be non-null, and they strip the whitespace that preTag routing
			// adds.
			if(entry!=null&&entry.getLink()!=null){
				entry.autorname=entry.autorname.trim();
				entry.title=entry.title.trim();
				entry.dxid=entry.dxid.trim();
				// Example: content "ok" (2 characters) with a 40-character summary gets the
				// summary as its content.
				if(summary.length()>10&&entry.content.length()<10){
					
					entry.content=summary;
				}
			entrys.add(entry);
			entry=null;
			}
			
		}else if (localName.equals(LINKSTRING)&&!underentry) {
			     
			if(feedLink!=null){
				// A next link becomes nextlink; a search link goes to openserachUrl if its type is
				// an OpenSearch description, and to searchUrl otherwise.
				if(feedLink.linkrel.equals("next")){ 
					 nextlink=feedLink; 
				
				}else if(feedLink.linkrel.equals("search")){
					if(feedLink.linktype.contains("application/opensearchdescription+xml")){
						
						openserachUrl=feedLink.linkhref;
					}else{
						 searchUrl=feedLink.linkhref;
					}
					 
				}
				 feedLink=null; 
			}    
		}else if(localName.equals(LINKSTRING)&&underentry){
			
			
			if(link!=null&&entry!=null){
				 // Checks run in priority order: related, cover, alternate (ignored), EPUB, PDF,
				 // TXT, catalogue, register, then any acquisition rel. Example: a PDF link
				 // followed by an EPUB link ends with the EPUB as the entry link, and EPUB
				 // followed by PDF also keeps the EPUB.
				 if(OpdsUtil.isRelateLink(link)){
					 
					 entry.realateUrl.add(link);
				 }else if(OpdsUtil.iscoverlink(link)){
					 entry.setBookcover(link);
				 }else if(link.linkrel.equals("alternate")){
					
					 
				 }else if(OpdsUtil.isepubBookLink(link)){ 

					 entry.setLink(link);
					 epubLink=true;
					   linked=true;
		
				 }else if(OpdsUtil.ispdfBookLink(link)&&!epubLink){
					
			
					 entry.setLink(link);
					   linked=true;
				 }else if(OpdsUtil.isTxtBookLink(link)&&!epubLink){
					 entry.setLink(link);
					   linked=true;    

				 }else if(OpdsUtil.iscatlaglink(link)&&!linked){
					 
					 entry.setLink(link);
					 linked=true;
				 }else if(OpdsUtil.isRegistlink(link)&&!linked&&ConstantModule.isReisterShuCangShow){
					 entry.setLink(link);
					 linked=true;
				 }else if(!linked){                 
					 // This fallback doesn't set linked, so a later acquisition link replaces an
					 // earlier one.
					 if(link.linkrel.contains("http://opds-spec.org/acquisition")){  
						
					  entry.setLink(link);  
					 }
				 }
			}   
			link=null;
		}else if (localName.equals("name")&&underentry) { 
			
			inAutorNanme=false;
		}else if(localName.equals("content")&&underentry){
			inContent=false;
		}      


	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may split one text node over several calls, so each field below is built by
		// appending.
		String ch_content = new String(ch, start, length);
		
		if(preTag.equals(TITLESTRING)){
			
			
			if(!underentry){
				xml_title=xml_title+ch_content;
				
			}else if(entry!=null){
			entry.title = entry.title + ch_content;
			}
		}
		if (preTag.equals("id") && underentry && entry!=null) {

			entry.dxid =entry.dxid+ch_content;
			}
		if(inAutorNanme){
			
			entry.autorname=entry.autorname+ch_content;
		}
		if(inContent){
		
				
			entry.content=entry.content+ch_content;
		}
		// Collects text from any summary element, including feed-level ones, and is reset at each
		// entry start.
		if(preTag.equals(SUMMARYSTRING)){ 
			summary=summary+ch_content;
		}
		if(preTag.equals(ISSUED)&&entry!=null){
			entry.issued=entry.issued+ch_content;
		}
		if(preTag.equals(PUBLISHER)&&entry!=null){
			entry.publisher=entry.publisher+ch_content;
		}
		if(preTag.equals("subtitle")){
			subtitle=subtitle+ch_content;
		}
	}
	
	
	

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public Link getNextlink() {
		return nextlink;
	}

	public void setNextlink(Link nextlink) {
		this.nextlink = nextlink;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}




	public String getOpenserachUrl() {
		return openserachUrl;
	}




	public void setOpenserachUrl(String openserachUrl) {
		this.openserachUrl = openserachUrl;
	}




	public List<Entry> getEntrys() {
		return entrys;
	}




	public void setEntrys(List<Entry> entrys) {
		this.entrys = entrys;
	}

		
}
