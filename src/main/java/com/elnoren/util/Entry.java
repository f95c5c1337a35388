package com.elnoren.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an OPDS feed, filled by OpdsXmlHandler: its text fields grow as the parser
 * reads their characters, so they start empty.
 */
public class Entry implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String autorname = "";
	public String dxid = "";
	public String content = "";
	public String issued = "";
	public String publisher = "";
	/** links with rel "related" */
	public List<Link> realateUrl = new ArrayList<Link>();

	private Link link;
	private Link bookcover;

	public String getTitle() {
		return title;
	}

	public String getAutorname() {
		return autorname;
	}

	public String getContent() {
		return content;
	}

	public String getIssued() {
		return issued;
	}

	public String getPublisher() {
		return publisher;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public Link getBookcover() {
		return bookcover;
	}

	public void setBookcover(Link bookcover) {
		this.bookcover = bookcover;
	}
}
