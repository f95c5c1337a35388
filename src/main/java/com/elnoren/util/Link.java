/*
 * Holds one feed link's href, MIME type, rel and title as public string fields with accessors, and
 * is marked Serializable. The no-argument constructor fills every field with a single space rather
 * than null. The two-argument constructor leaves rel and title null, and the three-argument one
 * leaves title null.
 */
package com.elnoren.util;

import java.io.Serializable;

public class Link  implements Serializable{
      public	String linktype;
	  public	String linkhref;
	  public	String linkrel;
	  public String title;
	  
	  
	public Link() {
		super();
		this.linktype = " ";
		this.linkhref = " ";
		this.linkrel = " ";
		this.title = " ";
	}

	public Link(String linkhref, String linktype) {
		super();
		this.linkhref = linkhref;
		this.linktype = linktype;
	}
	
	
	
	public Link(String linkhref, String linktype, String linkrel) {
		super();
		this.linkhref = linkhref;
		this.linktype = linktype;
		this.linkrel = linkrel;
	}
	public String getLinktype() {
		return linktype;
	}
	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}
	public String getLinkhref() {
		return linkhref;
	}
	public void setLinkhref(String linkhref) {
		this.linkhref = linkhref;
	}
	public String getLinkrel() {
		return linkrel;
	}
	public void setLinkrel(String linkrel) {
		this.linkrel = linkrel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	

}
