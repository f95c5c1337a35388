package com.elnoren.util;

import com.elnoren.other.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the metadata XML of a pdz/pdzx/pdg book into a Book: the text of the elements
 * title (or BookName), author (or creator), publisher, publishdate (or date), subject,
 * ssid (or ss) and pages (or pagenum, pagecount), names in any case.
 */
public class metaDataHandler extends DefaultHandler {
	private Book book;
	private boolean found;
	private StringBuilder text = new StringBuilder();

	/** @return the book read, or null when the XML held none of its fields */
	public Book getBookMetaData() {
		return found ? book : null;
	}

	@Override
	public void startDocument() throws SAXException {
		book = new Book();
		found = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = (localName == null || localName.length() == 0 ? qName : localName).toLowerCase();
		String value = text.toString().trim();
		text.setLength(0);
		if (value.length() == 0) {
			return;
		}
		if (name.equals("title") || name.equals("bookname")) {
			book.setTitle(value);
		} else if (name.equals("author") || name.equals("creator")) {
			book.setAuthor(value);
		} else if (name.equals("publisher")) {
			book.setPublisher(value);
		} else if (name.equals("publishdate") || name.equals("date")) {
			book.setPublishdate(value);
		} else if (name.equals("subject")) {
			book.setSubject(value);
		} else if (name.equals("ssid") || name.equals("ss")) {
			book.setSsid(value);
		} else if (name.equals("pages") || name.equals("pagenum") || name.equals("pagecount")) {
			try {
				book.setPageNum(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				return;
			}
		} else {
			return;
		}
		found = true;
	}
}
