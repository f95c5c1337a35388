package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.reader.note.BookNoteLineSizeAdapter;

/** The pen widths of the note tools: picking one sets the width (its index in the reader's sizes) of the lines drawn next. */
public class NoteLineSizePopupWindow extends ReaderPopupWindow {
	private BookNoteLineSizeAdapter mAdapter;

	public NoteLineSizePopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setNoteLineSizeAdapter(BookNoteLineSizeAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		ListView list = (ListView) find("note_line_size_list");
		mAdapter.setReadMode(mReadMode);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null)
					mListener.onNoteAttrChange(2, position);
				dismiss();
			}
		});
	}
}
