// Stand-in for SuperStar's native PDZ (PDF-in-PDG) decoder, which can't be had: it is a proprietary
// renderer. Every member answers "no data / not a readable book" so the calling code runs.
package com.elnoren.util;

public class pdzParser {
	/** number of page types a PDG book has (cover, title, copyright, preface, contents, text) */
	private static final int PAGE_TYPES = 6;

	private String bindingInfo;
	private String did;
	private String userName;

	/** @return the book's certificate XML; null: none */
	public String getCert(String bookPath, String userId, String did) {
		return null;
	}

	/** @return the metadata XML of the book whose certificate was read last; null: none */
	public String getMetaData() {
		return null;
	}

	/** Opens a PDZ for reading. @return 0 when open, -1: not a readable book */
	public int StartPdf(String bookPath, String password, String key, int[] status, int[] cert, String extra) {
		return -1;
	}

	public void EndPdf() {
	}

	/** @return the page counts of the open book by page type; null: none */
	public int[] getPageInfo() {
		return null;
	}

	/**
	 * @return the page counts by page type (index 1..6) that an InfoRule.dat gives; all 0 here, as the
	 *         caller reads the array and its index 6 without checks
	 */
	public int[] getPdgPageInfo(String infoRulePath) {
		return new int[PAGE_TYPES + 1];
	}

	/** @return the PDG file name of a page as an InfoRule.dat maps it; null: none */
	public String getPdgFileName(String infoRulePath, int pageType, int pageNo) {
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
