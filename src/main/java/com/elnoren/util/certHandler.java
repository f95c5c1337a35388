/*
 * Keeps the trimmed text of the last BookKey element in a bookCert; getBookCert returns it, or
 * null when the document had no such element.
 */
package com.elnoren.util;

import com.elnoren.document.bookCert;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a pdz/pdzx book certificate XML; the key that decrypts the book is the text of its
 * &lt;BookKey&gt; element (any case).
 */
public class certHandler extends DefaultHandler {
	private bookCert cert;
	/**
	 * Holds only the text since the last start or end tag, because both clear it, so a BookKey
	 * gets just its own text, even when it arrives over several characters calls.
	 */
	private StringBuilder text = new StringBuilder();

	public bookCert getBookCert() {
		return cert;
	}

	@Override
	public void startDocument() throws SAXException {
		cert = null;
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
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("bookkey".equalsIgnoreCase(name)) {
			// Created on the first BookKey; a later BookKey overwrites the key in the same object.
			if (cert == null) {
				cert = new bookCert();
			}
			cert.setBookKey(text.toString().trim());
		}
		text.setLength(0);
	}
}
