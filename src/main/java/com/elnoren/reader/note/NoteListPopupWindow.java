/*
 * Builds the popup's views on the first showNoteList, then reuses them, so the setters may be
 * called before or after the popup exists. Each show rebuilds the user bar and the list, and
 * refreshNoteList fills mNotes and the adapter in the same order, so a row's position indexes its
 * note map. The share toggle, the jump to a page and the choice of a user's notes go out as
 * messages to the handler given at construction. The show/hide toggle goes to the listener
 * instead.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list of the book's notes: a note goes to its page; buttons show or hide the notes, share the user's notes, and
 * switch to the notes another user shared (or back to the user's own).
 * Messages to the reader's note handler: 0 share (arg1 1/0), 1 go to page (arg1 type, arg2 page), 2 a user's notes (obj name), 3 own notes.
 */
public class NoteListPopupWindow {
	private final Context mContext;
	private final Handler mHandler;
	private NoteXmlParser mNoteXmlParser;
	private NoteXmlParserPdf mPdfNoteXmlParser;
	private ReaderViewActionListener mListener;
	private PdfNoteView mPdfNoteView;
	private boolean mNoteShared;
	private boolean mHasOldNote;
	private boolean mViewNote = true;
	private int mBookType;
	private int mReadMode;
	private String mUserName = "";
	/**
	 * Other users who shared notes; setUserList leaves out the current user.
	 */
	private final List<String> mUsers = new ArrayList<String>();
	private final List<Map<String, Object>> mNotes = new ArrayList<Map<String, Object>>();

	private PopupWindow mPopup;
	private LinearLayout mRoot;
	private TextView mTitle;
	private ListView mList;
	private ArrayAdapter<String> mAdapter;
	private Button mViewButton;
	private Button mShareButton;
	private LinearLayout mUserBar;
	/**
	 * Kept so that a visibility set before build() still reaches the share button when
	 * updateButtons runs.
	 */
	private int mShareVisibility = View.GONE;

	public NoteListPopupWindow(Context context, Handler noteHandler, NoteXmlParser parser) {
		mContext = context;
		mHandler = noteHandler;
		mNoteXmlParser = parser;
	}

	public void setmNoteXmlParser(NoteXmlParser parser) {
		mNoteXmlParser = parser;
	}

	public void setPdfNoteXmlParser(NoteXmlParserPdf parser) {
		mPdfNoteXmlParser = parser;
	}

	public void setPdfNoteView(PdfNoteView view) {
		mPdfNoteView = view;
	}

	public void setNoteShared(boolean shared) {
		mNoteShared = shared;
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	/** For PDF books: whether the page notes of the old kind exist beside the text notes (they are listed too). */
	public void setHasOldNote(boolean hasOldNote) {
		mHasOldNote = hasOldNote;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setViewNote(boolean viewNote) {
		mViewNote = viewNote;
	}

	public void setUserName(String userName) {
		// A null name is stored as "", so setUserList's comparison and the title format never see
		// null.
		mUserName = userName == null ? "" : userName;
	}

	/** The users who shared notes of this book, separated by commas. */
	public void setUserList(String shareList) {
		// Splits on commas or semicolons, trims each name and drops empty names and the current
		// user's name, so setUserName must come first. For "ann, bob;;me" with user "me" the list
		// is ann, bob. shareList must not be null.
		mUsers.clear();
		for (String u : shareList.split("[,;]")) {
			u = u.trim();
			if (u.length() > 0 && !u.equals(mUserName))
				mUsers.add(u);
		}
		// Before build() the bar does not exist yet; showNoteList fills it then.
		if (mUserBar != null)
			fillUsers();
	}

	public void showShareMyNoteButton(int visibility) {
		mShareVisibility = visibility;
		if (mShareButton != null)
			mShareButton.setVisibility(visibility);
	}

	private boolean isPdf() {
		// Book types 51, 2 and 100 take the PDF note parser in refreshNoteList.
		return mBookType == 51 || mBookType == 2 || mBookType == 100;
	}

	private String str(String name) {
		// Looks the string resource up by name through Res at run time.
		return mContext.getString(Res.getResourceId(mContext, "string", name));
	}

	private void build() {
		mRoot = new LinearLayout(mContext);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(mContext);
		mRoot.addView(mTitle);
		LinearLayout bar = new LinearLayout(mContext);
		mViewButton = new Button(mContext);
		mShareButton = new Button(mContext);
		Button mine = new Button(mContext);
		mine.setText(str("note_list_mine"));
		bar.addView(mViewButton);
		bar.addView(mShareButton);
		bar.addView(mine);
		mRoot.addView(bar);
		HorizontalScrollView users = new HorizontalScrollView(mContext);
		mUserBar = new LinearLayout(mContext);
		users.addView(mUserBar);
		mRoot.addView(users);
		mList = new ListView(mContext);
		mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mList.setAdapter(mAdapter);
		TextView empty = new TextView(mContext);
		empty.setText(str("note_list_empty"));
		// The ListView shows this view in its own place while the adapter is empty and hides it
		// otherwise.
		mRoot.addView(empty);
		mList.setEmptyView(empty);
		// The list gets half the screen height, for example 960 px on a 1920 px tall screen.
		mRoot.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDisplayMetrics().heightPixels / 2));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on mNotes and the adapter sharing order, which refreshNoteList keeps by
				// adding both in one loop.
				Map<String, Object> m = mNotes.get(position);
				// Message 1 carries the page type in arg1 and the page number in arg2; the popup
				// closes afterwards.
				Message.obtain(mHandler, 1, (Integer) m.get("pageType"), (Integer) m.get("pageNo")).sendToTarget();
				mPopup.dismiss();
			}
		});
		mViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener only the flag and the button label change.
				mViewNote = !mViewNote;
				if (mListener != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = mViewNote ? 1 : 0;
					mListener.onNotifyMessage(msg);
				}
				updateButtons();
			}
		});
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoteShared = !mNoteShared;
				// Message 0 carries the new share state in arg1: 1 shared, 0 not.
				Message.obtain(mHandler, 0, mNoteShared ? 1 : 0, 0).sendToTarget();
				updateButtons();
			}
		});
		mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(3);
			}
		});
		// A focusable popup together with a background drawable and outside touches lets a tap
		// outside dismiss it; the zero colour is fully transparent.
		mPopup = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.setOutsideTouchable(true);
	}

	private void fillUsers() {
		// Cleared first so that repeated shows or user-list updates do not add duplicate buttons.
		mUserBar.removeAllViews();
		for (final String u : mUsers) {
			Button b = new Button(mContext);
			b.setText(u);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message 2 carries the chosen user's name as obj.
					Message.obtain(mHandler, 2, u).sendToTarget();
				}
			});
			mUserBar.addView(b);
		}
	}

	private void updateButtons() {
		mViewButton.setText(str(mViewNote ? "note_list_hide" : "note_list_show"));
		mShareButton.setText(str(mNoteShared ? "note_list_unshare" : "note_list_share"));
		mShareButton.setVisibility(mShareVisibility);
	}

	/** Lists the notes again from the parsers. */
	public void refreshNoteList() {
		mNotes.clear();
		// For PDF books the PDF parser's notes come first in the list.
		if (isPdf() && mPdfNoteXmlParser != null)
			mPdfNoteXmlParser.getNoteList(mNotes, null);
		// Old-style notes are listed for books that are not PDF, and for PDF books only when
		// setHasOldNote(true) was set.
		if ((!isPdf() || mHasOldNote) && mNoteXmlParser != null)
			mNoteXmlParser.getNoteList(mNotes, null);
		// Before build() there is no adapter, so only mNotes is refreshed.
		if (mAdapter == null)
			return;
		mAdapter.clear();
		String[] styles = mContext.getResources().getStringArray(Res.getResourceId(mContext, "array", "note_styles"));
		for (Map<String, Object> m : mNotes) {
			int style = (Integer) m.get("style");
			String text = (String) m.get("text");
			String page = mContext.getString(Res.getResourceId(mContext, "string", "page_index"), (Integer) m.get("pageNo"));
			// A row shows the page, then the note's text, or the style's name when the text is
			// empty. The style is clamped into the array, so with 6 names style 9 uses index 5 and
			// style -1 uses index 0.
			mAdapter.add(page + "  " + (text.length() > 0 ? text : styles[Math.max(0, Math.min(style, styles.length - 1))]));
		}
		if (mPdfNoteView != null)
			mPdfNoteView.updateScreen();
	}

	public void showNoteList(View anchor) {
		if (mPopup == null)
			build();
		// Read mode 1 uses grey text on a near-black background; other modes use black on white.
		int fg = mReadMode == 1 ? 0xff787878 : Color.BLACK;
		mRoot.setBackgroundColor(mReadMode == 1 ? 0xff101010 : Color.WHITE);
		mTitle.setTextColor(fg);
		mTitle.setText(mContext.getString(Res.getResourceId(mContext, "string", "note_list_title"), mUserName));
		// Buttons, user bar and notes are refreshed on every show, so state changed while the
		// popup was hidden shows up.
		updateButtons();
		fillUsers();
		refreshNoteList();
		// Places the popup at the top of the window, moved down by the anchor's height.
		mPopup.showAtLocation(anchor, Gravity.TOP, 0, anchor.getHeight());
	}
}
