package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.reader.note.PdfNoteView;

/** The text notes marked on the pages of a PDF book (its _txt.ann file), in the same XML form as the page notes. */
public class NoteXmlParserPdf extends NoteXmlParser {

	public NoteXmlParserPdf(Context context, PdfNoteView noteView, String ssid) {
		super(context, null, null, null, ssid);
	}
}
