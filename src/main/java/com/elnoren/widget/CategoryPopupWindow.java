/*
 * Shows the table of contents scrolled to the entry for the current page. Tapping an entry with
 * children opens or closes them in place and keeps the panel up. Tapping any other entry reports
 * its page type and page number, then closes the panel.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.document.MuluElement;

/** The table of contents of the reader: a parent entry opens or closes its children, an entry goes to its page. */
public class CategoryPopupWindow extends ReaderPopupWindow {
	private MuluAdapter mAdapter;

	public CategoryPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	public void setMuluAdapter(MuluAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void initViews() {
		final ListView list = (ListView) find("catalog_list");
		list.setEmptyView(find("catalog_empty"));
		list.setAdapter(mAdapter);
		// getCurPosition gives -1 when no entry matches, so it is clamped to the top row.
		list.setSelection(Math.max(0, mAdapter.getCurPosition()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.toggle(position))
					return;
				MuluElement e = mAdapter.getItem(position);
				if (mListener != null)
					mListener.onCategoryChange(e.getPageType(), e.getPageNo());
				dismiss();
			}
		});
	}
}
