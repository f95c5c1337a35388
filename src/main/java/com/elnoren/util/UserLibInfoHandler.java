/*
 * Collects one ULibInfo per lib element, with its id and bindnum parsed as ints, into libInfoList,
 * which each new document starts afresh.
 */
package com.elnoren.util;

import com.elnoren.document.ULibInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a user's library info XML: each &lt;lib id=".." bindnum=".."/&gt; element (any case) is one
 * library.
 */
public class UserLibInfoHandler extends DefaultHandler {
	public ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();

	@Override
	public void startDocument() throws SAXException {
		// A new list rather than a cleared one, so a list taken from an earlier parse keeps its
		// entries.
		libInfoList = new ArrayList<ULibInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// localName is empty when the parser isn't namespace-aware, so the qualified name is used
		// instead.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("lib".equalsIgnoreCase(name)) {
			ULibInfo info = new ULibInfo();
			// Non-numeric text throws NumberFormatException, which ends the parse.
			info.id = Integer.parseInt(attributes.getValue("id").trim());
			info.bindnum = Integer.parseInt(attributes.getValue("bindnum").trim());
			libInfoList.add(info);
		}
	}
}
