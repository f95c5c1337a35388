package com.elnoren.reader.document;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One word (character) of a laid-out epub/txt page: its text, its place on the page (x, y, width,
 * line height) and its place in the book (content id and offset in that content).
 */
public class WordInfo {
	public String word = "";
	public int x;
	public int y;
	public int width;
	public int lineHeight;
	/** line of the page, from 0 */
	public int lineIndex;
	/** word of the line, from 0 */
	public int index;
	public int lineWordCount;
	public int contentID;
	public int offset;

	public void setWordInfo(WordInfo wi) {
		if (wi == null) {
			return;
		}
		word = wi.word;
		x = wi.x;
		y = wi.y;
		width = wi.width;
		lineHeight = wi.lineHeight;
		lineIndex = wi.lineIndex;
		index = wi.index;
		lineWordCount = wi.lineWordCount;
		contentID = wi.contentID;
		offset = wi.offset;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public boolean isFirst() {
		return index == 0;
	}

	public boolean isLast() {
		return index == lineWordCount - 1;
	}

	public Rect getRect(int marginLeft, int marginTop) {
		return new Rect(x + marginLeft, y + marginTop, x + width + marginLeft, y + lineHeight + marginTop);
	}

	public int getRight(int marginLeft) {
		return x + width + marginLeft;
	}

	public Point getXY(int marginLeft, int marginTop) {
		return new Point(x + marginLeft, y + marginTop);
	}

	public Point getCenterXY() {
		return new Point(x + width / 2, y + lineHeight / 2);
	}

	public String toWord() {
		return word == null ? "" : word;
	}

	@Override
	public String toString() {
		return "WordInfo[" + toWord() + " line=" + lineIndex + " index=" + index + " x=" + x + " y=" + y
				+ " w=" + width + " h=" + lineHeight + " content=" + contentID + " offset=" + offset + "]";
	}
}
