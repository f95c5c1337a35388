package com.elnoren.reader.document;

import java.util.ArrayList;

/**
 * The notes on the page shown.
 */
public class CurPageNotes {
	public ArrayList<NoteInfo> Notes = new ArrayList<NoteInfo>();
}
