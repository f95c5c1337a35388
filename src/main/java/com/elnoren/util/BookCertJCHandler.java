package com.elnoren.util;

import com.elnoren.document.BookCertJC;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the certificate XML of a type-4 pdz into a BookCertJC: each field is the text of the element
 * of its name (any case): CreateDate, CertExpdate, UserName, UserId, Ssid, BookKey,
 * DownloadPermission, PrintPermission, CopyPermission, SpreadPermission, AvailableTime, Encrypt,
 * BinddingType, Auth. A number field that is no number fails the parse.
 */
public class BookCertJCHandler extends DefaultHandler {
	private BookCertJC cert;
	private StringBuilder text = new StringBuilder();

	public BookCertJC getBookCert() {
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
		String name = (localName == null || localName.length() == 0 ? qName : localName).toLowerCase();
		String value = text.toString().trim();
		text.setLength(0);
		if (name.equals("createdate")) {
			cert().setCreateDate(value);
		} else if (name.equals("certexpdate")) {
			cert().setCertExpdate(value);
		} else if (name.equals("username")) {
			cert().setUserName(value);
		} else if (name.equals("userid")) {
			cert().setUserId(value);
		} else if (name.equals("ssid")) {
			cert().setSsid(value);
		} else if (name.equals("bookkey")) {
			cert().setBookKey(value);
		} else if (name.equals("downloadpermission")) {
			cert().setDownloadPermission(Integer.parseInt(value));
		} else if (name.equals("printpermission")) {
			cert().setPrintPermission(Integer.parseInt(value));
		} else if (name.equals("copypermission")) {
			cert().setCopyPermission(Integer.parseInt(value));
		} else if (name.equals("spreadpermission")) {
			cert().setSpreadPermission(Integer.parseInt(value));
		} else if (name.equals("availabletime")) {
			cert().setAvailableTime(Integer.parseInt(value));
		} else if (name.equals("encrypt")) {
			cert().setEncrypt(Integer.parseInt(value));
		} else if (name.equals("binddingtype")) {
			cert().setBinddingType(Integer.parseInt(value));
		} else if (name.equals("auth")) {
			cert().setAuth(value);
		}
	}

	private BookCertJC cert() {
		if (cert == null) {
			cert = new BookCertJC();
		}
		return cert;
	}
}
