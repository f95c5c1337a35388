package com.elnoren.reader.document;

/**
 * A note on an epub/txt book: the words it covers (from the start word to the end word, each by its
 * content id and offset), its colour and its text.
 */
public class NoteInfo {
	/** place of the note in the book's note list; -1: a new note, not saved yet */
	public int index = -1;
	public int noteID;
	public int fileID;
	public int s_contentID;
	public int s_offset;
	public int e_contentID;
	public int e_offset;
	public int colorIndex;
	private int lineIndex_S;
	private int lineIndex_E;
	private String noteTag = "";

	public void init() {
		index = -1;
		noteID = 0;
		fileID = 0;
		s_contentID = 0;
		s_offset = 0;
		e_contentID = 0;
		e_offset = 0;
		colorIndex = 0;
		lineIndex_S = 0;
		lineIndex_E = 0;
		noteTag = "";
	}

	public void setStartWord(WordInfo wi) {
		s_contentID = wi.contentID;
		s_offset = wi.offset;
		lineIndex_S = wi.getLineIndex();
	}

	public void setEndWord(WordInfo wi) {
		e_contentID = wi.contentID;
		e_offset = wi.offset;
		lineIndex_E = wi.getLineIndex();
	}

	/** @return true when the word lies from the note's start word to its end word */
	public boolean isContainWordInfo(WordInfo wi) {
		boolean afterStart = wi.contentID > s_contentID || (wi.contentID == s_contentID && wi.offset >= s_offset);
		boolean beforeEnd = wi.contentID < e_contentID || (wi.contentID == e_contentID && wi.offset <= e_offset);
		return afterStart && beforeEnd;
	}

	public int getNoteID() {
		return noteID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public int getOffset_S() {
		return s_offset;
	}

	public int getOffset_E() {
		return e_offset;
	}

	public int getLineIndex_S() {
		return lineIndex_S;
	}

	public int getLineIndex_E() {
		return lineIndex_E;
	}

	public String getNoteTag() {
		return noteTag;
	}

	public void setNoteTag(String noteTag) {
		this.noteTag = noteTag;
	}

	@Override
	public String toString() {
		return "NoteInfo[index=" + index + " id=" + noteID + " file=" + fileID + " start=" + s_contentID + ","
				+ s_offset + " end=" + e_contentID + "," + e_offset + " color=" + colorIndex + " tag=" + noteTag + "]";
	}
}
