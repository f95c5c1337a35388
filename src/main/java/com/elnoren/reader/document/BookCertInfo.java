package com.elnoren.reader.document;

/**
 * A book's certificate as the decoder hands it back: its XML and its key=value parameters.
 */
public class BookCertInfo {
	public String certXml;
	public String certParam;
}
