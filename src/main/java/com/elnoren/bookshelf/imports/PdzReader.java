/*
 * Reads book metadata embedded in pdz/pdg data and turns it into a Book. The metadata arrives from
 * a parser as an XML string, is parsed with SAX into a metaDataHandler, and the handler's Book is
 * returned; any failure yields null. The overload that takes a path reads the given file, while
 * the no-argument overload reads from whichever parser bookType selects.
 */
package com.elnoren.bookshelf.imports;

import android.util.Log;

import com.elnoren.other.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PdzReader {
  	private PdgParserEx pdgParser;
	private pdzParser pdzParser;
	/**
	 * A value of 1 selects pdgParser; any other value, including the default 0, selects pdzParser.
	 */
	private int bookType;
	
	public PdzReader() {
		pdgParser = new PdgParserEx();
		pdzParser = new pdzParser();
	}
	
	 public void setUniqueId(String did){
	 }
	 
	 public Book getMetaData(){
		Book book = null;
		String metaDataXml = null;
		if(this.bookType == 1){
			metaDataXml = this.pdgParser.getMetaData();
		}else{
			metaDataXml = this.pdzParser.getMetaData();
		}
        try
        {
             /*// 生成一个SAX解析工厂*/  
            SAXParserFactory spf = SAXParserFactory.newInstance();          
             /*// 生成一个SAX解析器*/
            SAXParser sp = spf.newSAXParser();  
             /*// 获得一个解析XMLReader*/
            XMLReader xr = sp.getXMLReader();          
            // External general and parameter entities are turned off so the parse does not pull in
            // outside resources; a parser that rejects these features throws a SAXException, which
            // is ignored, and parsing continues with its defaults.
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
             /*// 得到一个XmMLHandler的实例*/
            metaDataHandler handler = new metaDataHandler();     
            xr.setContentHandler(handler);
            // getBytes() encodes with the platform default charset before the bytes are handed to
            // SAX.
            xr.parse(new InputSource(new ByteArrayInputStream(metaDataXml.getBytes()))); 
            Book metaData = new Book() ;
            if((metaData  = handler.getBookMetaData()) != null){
            	book = metaData ;
            }
        }
        catch(Exception e)
        {}
   		// Every exception is swallowed silently; a null XML string fails at getBytes and also ends
   		// here with null.
   		return book;
	}

	public Book getMetaData(String bookPath){
		Book book = null;
		String metaDataXml =  this.pdgParser.getMetaDataEx(bookPath);
		// A result that is null or shorter than 4 characters counts as no metadata, and no parse
		// is attempted.
		if(metaDataXml != null && metaDataXml.length() >= 4){
	        try
	        {      		
	            /*// 生成一个SAX解析工厂*/  
	            SAXParserFactory spf = SAXParserFactory.newInstance();          
	             /*// 生成一个SAX解析器*/
	            SAXParser sp = spf.newSAXParser();  
	             /*// 获得一个解析XMLReader*/
	            XMLReader xr = sp.getXMLReader();          
	            try {
	                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (SAXException ignored) {
	            }
	             /*// 得到一个XmMLHandler的实例*/
	            metaDataHandler handler = new metaDataHandler();     
	            xr.setContentHandler(handler);
	            InputSource is=null;
				is = new InputSource(new ByteArrayInputStream(metaDataXml.getBytes()));
	            xr.parse(is); 
	            Book metaData = new Book();
	            if((metaData  = handler.getBookMetaData()) != null){
	            	book = metaData;            	
	            }
	        }
	        catch(Exception e)
	        {
	        	// Parse errors are logged under the "Sys.out" tag and the method returns null.
	        	Log.v("Sys.out", "解析出错" + e.getMessage()) ;
	        }
		}
		return book;
	}
}
