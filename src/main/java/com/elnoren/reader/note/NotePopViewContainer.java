package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.util.NoteXmlParser;

import java.util.HashMap;

/** The small menu of a note that was tapped on a page image: its text, and buttons to edit (tags) or delete it. */
public class NotePopViewContainer extends FrameLayout {
	/** What the menu's buttons do to the selected note: the view that owns the note says. */
	interface Owner {
		void editNote(NoteXmlParser.Note note);

		void deleteNote(NoteXmlParser.Note note);
	}

	private final LinearLayout mMenu;
	private final TextView mText;
	private final Button mEdit;
	private NoteXmlParser.Note mSelected;
	private Owner mOwner;
	private NoteView mNoteView;
	private HashMap<Integer, Integer> mPageInfo;
	private int mStartPage;

	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenu = new LinearLayout(context);
		mMenu.setOrientation(LinearLayout.VERTICAL);
		mMenu.setBackgroundColor(0xeeffffff);
		mText = new TextView(context);
		mText.setTextColor(0xff000000);
		mMenu.addView(mText);
		LinearLayout buttons = new LinearLayout(context);
		mEdit = new Button(context);
		mEdit.setText(Res.getResourceId(context, "string", "note_menu_edit"));
		Button delete = new Button(context);
		delete.setText(Res.getResourceId(context, "string", "note_menu_delete"));
		buttons.addView(mEdit);
		buttons.addView(delete);
		mMenu.addView(buttons);
		addView(mMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mMenu.setVisibility(View.GONE);
		mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoteXmlParser.Note n = mSelected;
				showNoteMenuPopup(0, 0, false);
				if (n != null && mOwner != null)
					mOwner.editNote(n);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoteXmlParser.Note n = mSelected;
				showNoteMenuPopup(0, 0, false);
				if (n != null && mOwner != null)
					mOwner.deleteNote(n);
			}
		});
	}

	public void setmNoteView(NoteView noteView) {
		mNoteView = noteView;
	}

	/** Page counts by page type, and the first text page. */
	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		mPageInfo = pageInfo;
		mStartPage = startPage;
	}

	public void setSelectedNote(NoteXmlParser.Note note) {
		mSelected = note;
		if (note == null)
			mMenu.setVisibility(View.GONE);
	}

	void select(NoteXmlParser.Note note, Owner owner) {
		mOwner = owner;
		setSelectedNote(note);
	}

	/** Shows the menu of the selected note at x, y, or hides it. */
	public void showNoteMenuPopup(int x, int y, boolean show) {
		if (!show || mSelected == null) {
			mMenu.setVisibility(View.GONE);
			return;
		}
		mText.setText(mSelected.text);
		mText.setVisibility(mSelected.text.length() > 0 ? View.VISIBLE : View.GONE);
		mEdit.setVisibility(mSelected.style == NoteDrawing.STYLE_TAG ? View.VISIBLE : View.GONE);
		LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
		lp.leftMargin = Math.max(0, Math.min(x, getWidth() - 200));
		lp.topMargin = Math.max(0, y);
		mMenu.setLayoutParams(lp);
		mMenu.setVisibility(View.VISIBLE);
	}
}
