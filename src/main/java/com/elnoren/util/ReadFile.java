/*
 * Keeps a list of name/href pairs, stored one per line as name=href in a GB2312-encoded file.
 * readfile loads the file into allres through parseLine, writefile appends one pair to the end of
 * the file, and rewtite replaces the file with the current contents of allres. Each map in allres
 * has the keys resname and reshref. Every open replaces the reader or writer field, and close
 * closes whichever ones those fields hold at that moment.
 */
package com.elnoren.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadFile {
	
	private final String TAG="System.out";
	
	
	
	private  BufferedReader reader=null;
	private  BufferedWriter writer=null;
	
	private  List<Map<String, String>>allres=new ArrayList<Map<String, String>>();;
	
	private File file;

	public ReadFile(String filename){
		
		this.file=new File(filename);
	}

	public List<Map<String, String>> getAllres() {
		return allres;
	}




	public void setAllres(List<Map<String, String>> allres) {
		this.allres = allres;
	}



	
    public void readfile(){
		
    
    	
    	// Cleared first, so calling readfile again reloads the list rather than duplicating it. A
    	// missing or unreadable file only prints the exception and leaves allres empty or partly
    	// filled.
    	allres.clear();
		try {
			Charset d= Charset.forName("gb2312");
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),d));
			
			if(reader!=null){
				String line=null;
				while((line=reader.readLine())!=null){
					parseLine(line);
				}
			
				
				
			
			}else{
				Log.v(TAG, "reader \u6d93\u8679\u2516");
			}
		} catch (IOException e) {
		 
			e.printStackTrace();
		}
    	
    }
    
    // Each line has the form name=href
    protected void parseLine(String line) { 
    	
    	Map<String, String>res=new HashMap<String, String>();
    	 String s = line.trim(); 
    	 // Splits at the first '=', so the href may itself contain '=': "Books=a=b" gives name
    	 // "Books" and href "a=b". A line with no '=' gives -1, and one starting with '=' gives 0;
    	 // both are skipped.
    	 int beakpoint=s.indexOf("=");
    
    	
    	
		if(beakpoint>0){
		
				 String name = s.substring(0, beakpoint); 
		         String href= s.substring(beakpoint+1); 
		         
		         if(name!=null&&href!=null){
		        	
		        	 
		        	res.put("resname",name); 
		 			res.put("reshref", href); 
		 			allres.add(res);
		         }
		         
		     
		        
		}
        
       
     
    	
	}
    
    
   
    
    
    
    public boolean writefile(String name,String href){
    	boolean success=true;
    	
    	
    	
    	try { 
			OutputStreamWriter write=new OutputStreamWriter(new FileOutputStream(file,true),"gb2312");
			writer=new BufferedWriter(write);
			// The CRLF goes before the new pair, and only when allres already holds pairs, so
			// allres should be loaded first for the separator to match the file. The new pair
			// itself is not added to allres.
			if(!allres.isEmpty()){
			 
				
					write.append("\r\n");
				
			}
			writer.append(name+"="+href);
			writer.flush();
		} catch (IOException e) {
			 
			e.printStackTrace();
			success=false;
		}  
    	
    	
    	return success;
    }
    
    public void close(){
    	
    	try {
			if(reader!=null) reader.close();
			if(writer!=null) writer.close();
			
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
    }
    public void before_rewrite(){
    	
    	try {
			// Opening without append truncates the file, and then only the first pair is written;
			// with allres empty, the file is left empty.
			OutputStreamWriter write=new OutputStreamWriter(new FileOutputStream(file,false),"gb2312");
			
			writer=new BufferedWriter(write);
			
			if(!allres.isEmpty()){
  
				 String name = allres.get(0).get("resname").trim();
		         String href= allres.get(0).get("reshref").trim(); 
        
				writer.write(name+"="+href);
				// Flushed so the first pair is on disk before rewtite appends the rest through a
				// second stream.
				writer.flush();
			}
    	}catch (UnsupportedEncodingException e) { 
    		 
    		e.printStackTrace();
    	} catch (FileNotFoundException e) {
  
    		e.printStackTrace();
    	} catch (IOException e) {
		 
			e.printStackTrace();
		}
    	
    }
    
    public void rewtite(){
    	
    	before_rewrite();
    	
    	
    	try { 
			OutputStreamWriter write=new OutputStreamWriter(new FileOutputStream(file,true),"gb2312"); 
			writer=new BufferedWriter(write);
			// Starts at 1 because before_rewrite wrote index 0. Each later pair is preceded by
			// CRLF, so three pairs give a=1\r\nb=2\r\nc=3 with no trailing line break.
			for(int i=1;i<allres.size();i++){ 
				writer.append("\r\n");
			 String na = allres.get(i).get("resname").trim();
		     String ref= allres.get(i).get("reshref").trim();
		     
		     writer.append(na+"="+ref);
		     
		      
			}
			 
			writer.flush(); 
		} catch (FileNotFoundException e) {
			 
			e.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
    }
    

}
