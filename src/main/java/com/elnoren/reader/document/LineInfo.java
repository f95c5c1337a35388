package com.elnoren.reader.document;

/**
 * One line of a laid-out page: its index, top and height, and its words.
 */
public class LineInfo {
	public int index;
	public int y;
	public int Height;
	public WordInfo[] words = new WordInfo[0];

	/** @return the width from the line's first word to the right of its last */
	public int allWordsWidth() {
		if (words.length == 0) {
			return 0;
		}
		WordInfo last = words[words.length - 1];
		return last.x + last.width - words[0].x;
	}

	/** @return the text of the words whose offset is from startOffset to endOffset */
	public String getLineSubString(int startOffset, int endOffset) {
		StringBuilder sb = new StringBuilder();
		for (WordInfo wi : words) {
			if (wi.offset >= startOffset && wi.offset <= endOffset) {
				sb.append(wi.toWord());
			}
		}
		return sb.toString();
	}

	public String toLineWord() {
		StringBuilder sb = new StringBuilder();
		for (WordInfo wi : words) {
			sb.append(wi.toWord());
		}
		return sb.toString();
	}
}
