/*
 * Edits the text of one note at a time: edit() fills the box and shows it. The OK button's
 * tagEditorAction() writes the trimmed text into the note, or drops the note when nothing is left,
 * then hides the keyboard and the box. remove and changed pass the outcome to a NoteContainer, and
 * subclasses override them to send it elsewhere.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.core.Res;
import com.elnoren.reader.util.NoteXmlParser;

/** The text box of a tag note on a page image: opens on a new or tapped tag, and keeps its text when closed (an empty tag is dropped). */
public class TagEditor extends LinearLayout {
	protected final EditText mText;
	protected NoteXmlParser.Note mNote;
	private NoteContainer mContainer;

	public TagEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mText = new EditText(context);
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		Button ok = new Button(context);
		ok.setText(Res.getResourceId(context, "string", "note_tag_ok"));
		addView(ok, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagEditorAction();
			}
		});
	}

	public void setNoteContainer(NoteContainer container) {
		mContainer = container;
	}

	/**
	 * Registers this editor in the NoteView's field rather than keeping the view, so the view can
	 * open it.
	 */
	public void setNoteView(NoteView noteView) {
		noteView.mTagEditor = this;
	}

	void edit(NoteXmlParser.Note note) {
		mNote = note;
		mText.setText(note.text);
		setVisibility(View.VISIBLE);
		mText.requestFocus();
	}

	/** Closes the editor, keeping the text in the tag. */
	public void tagEditorAction() {
		if (mNote != null) {
			// Trimmed, so a text of only spaces removes the note just like an empty one.
			String text = mText.getText().toString().trim();
			if (text.length() == 0) {
				remove(mNote);
			} else {
				mNote.text = text;
				changed(mNote);
			}
			// Cleared so that another press of OK hides the box without touching the note again.
			mNote = null;
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
		setVisibility(View.GONE);
	}

	protected void remove(NoteXmlParser.Note note) {
		if (mContainer != null)
			mContainer.removeNote(note);
	}

	protected void changed(NoteXmlParser.Note note) {
		if (mContainer != null && mContainer.mXmlParser != null) {
			mContainer.mXmlParser.noteChanged();
			// Saved through the container's parser first, then the container reloads.
			mContainer.reLoad();
		}
	}
}
