// Stand-in for SuperStar's native PDG/PDZ decoder (libpdgparser), which can't be had: it is a
// proprietary renderer. Every member answers "no data / not a readable book" so the calling code runs.
package com.elnoren.util;

import com.elnoren.reader.document.BookCertInfo;

public class PdgParserEx {
	private String bindingInfo;
	private String did;
	private String userName;

	/** @return the book type read from the file header; -1: not a readable book */
	public int getBookType(String bookPath) {
		return -1;
	}

	/** @return the book's certificate XML; null: none */
	public String getCert(String bookPath, String userId, String did) {
		return null;
	}

	/** @return the certificate of a PDZ of type 4; null: none */
	public BookCertInfo getCertEx(String bookPath, String type, String userId, String p1, String p2,
			String className) {
		return null;
	}

	/** @return the metadata XML of the book whose certificate was read last; null: none */
	public String getMetaData() {
		return null;
	}

	/** @return the metadata XML of the book at bookPath; null: none */
	public String getMetaDataEx(String bookPath) {
		return null;
	}

	/** Decrypts bookPath with bookKey into outPath. @return 0 on success, -1: nothing written */
	public int getOutputFile(String bookPath, String outPath, String bookKey) {
		return -1;
	}

	/** Decrypts a PDZ of type 4 into a PDF at outPath. @return 0 on success, -1: nothing written */
	public int getOutputFileEx(String bookPath, String outPath, String bookKey) {
		return -1;
	}

	/** @return the page counts of the open book by page type (index 0: start page); null: none */
	public int[] getPageInfo() {
		return null;
	}

	/** @return the binding info (user name) stored in a PDG file; null: none */
	public String getBindingInfo(String pdgFile) {
		return null;
	}

	public void setBindingInfo(String bindingInfo) {
		this.bindingInfo = bindingInfo;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
