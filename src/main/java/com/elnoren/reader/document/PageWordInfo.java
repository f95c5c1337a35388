package com.elnoren.reader.document;

import android.util.Log;

/**
 * The words of a laid-out epub/txt page, line by line.
 */
public class PageWordInfo {
	public LineInfo[] lines = new LineInfo[0];

	public int lineCount() {
		return lines.length;
	}

	/**
	 * @return the reading position of the page's first word, "contentID,offset" (the record that
	 *         BookPagesInfo and the bookmarks keep); "" for a page without words
	 */
	public String getFirstWordRecord() {
		for (LineInfo li : lines) {
			if (li.words.length > 0) {
				WordInfo wi = li.words[0];
				return wi.contentID + "," + wi.offset;
			}
		}
		return "";
	}

	/** @return the first count characters of the page's text */
	public String subString(int count) {
		StringBuilder sb = new StringBuilder();
		for (LineInfo li : lines) {
			sb.append(li.toLineWord());
			if (sb.length() >= count) {
				break;
			}
		}
		return sb.length() > count ? sb.substring(0, count) : sb.toString();
	}

	public void printLog(String tag) {
		if (tag == null) {
			tag = "PageWordInfo";
		}
		for (LineInfo li : lines) {
			Log.d(tag, "line " + li.index + ", y =" + li.y + ", h =" + li.Height + ": " + li.toLineWord());
		}
	}
}
