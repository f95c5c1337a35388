package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/** The bookmark list of the reader: pick one to go to its page, add one for the current page, or clear them. */
public class BookmarkPopupWindow extends ReaderPopupWindow {
	private BookmarkAdapterEx mAdapter;

	public BookmarkPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setBookmarkAdapter(BookmarkAdapterEx adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		ListView list = (ListView) find("bookmark_list");
		TextView empty = (TextView) find("bookmark_empty");
		list.setEmptyView(empty);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> bm = mAdapter.getItem(position);
				if (mListener != null)
					mListener.onBookmarkSel((Integer) bm.get("pageType"), (Integer) bm.get("pageNo"), (String) bm.get("readRecord"));
				dismiss();
			}
		});
		((Button) find("bookmark_add")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onAddBookmark(""); // no typed title: the bookmark is named by its page
				mAdapter.refresh();
			}
		});
		((Button) find("bookmark_clear")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onDeleteAllBookmarks();
				dismiss();
			}
		});
	}
}
