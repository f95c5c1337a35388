/*
 * Sends the tag editor's outcome to a PdfNoteView instead of a NoteContainer: an emptied note is
 * removed through it and a changed one saved through it. With no view set, both do nothing.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.reader.util.NoteXmlParser;

/** The text box of a text note marked on a PDF page. */
public class TagEditorPdf extends TagEditor {
	private PdfNoteView mPdfNoteView;

	public TagEditorPdf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPdfNoteView(PdfNoteView view) {
		mPdfNoteView = view;
	}

	@Override
	protected void remove(NoteXmlParser.Note note) {
		if (mPdfNoteView != null)
			mPdfNoteView.removeNote(note);
	}

	@Override
	protected void changed(NoteXmlParser.Note note) {
		if (mPdfNoteView != null)
			mPdfNoteView.noteChanged();
	}
}
