/*
 * Keeps a shown list of table of contents entries drawn from a full list, inserting or removing an
 * entry's children when it is toggled. The row for the current page is drawn in blue. Both lists
 * belong to the caller and are changed in place, clear included. setCurPage must be called before
 * the highlight and the scroll position mean anything.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;

import java.util.ArrayList;

/** Rows of the table of contents: the top entries, with the children of the entries the reader opened. */
public class MuluAdapter extends BaseAdapter {
	private final Context mContext;
	private final int mLayout;
	private final ArrayList<MuluElement> mShown;
	private final ArrayList<MuluElement> mAll;
	private int mReadMode;
	private int mCurPageType;
	private int mCurPage;

	public MuluAdapter(Context context, int layout, ArrayList<MuluElement> topElements, ArrayList<MuluElement> allElements) {
		mContext = context;
		mLayout = layout;
		mShown = topElements;
		mAll = allElements;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	public void setCurPage(int pageType, int page) {
		mCurPageType = pageType;
		mCurPage = page;
	}

	/** Position of the last shown entry at or before the current page, or -1. */
	public int getCurPosition() {
		int pos = -1;
		for (int i = 0; i < mShown.size(); i++) {
			MuluElement e = mShown.get(i);
			// A catalogue index that is not negative takes the place of the page number in the
			// comparison.
			int page = e.getCatelogIndex() >= 0 ? e.getCatelogIndex() : e.getPageNo();
			// The last match wins: with shown entries at pages 1, 5 and 9 of the current type, in
			// that order, and current page 7, the result is the position of the page-5 entry.
			if (e.getPageType() == mCurPageType && page <= mCurPage)
				pos = i;
		}
		return pos;
	}

	/** Opens or closes the children of the entry at position; false when it has none. */
	public boolean toggle(int position) {
		MuluElement e = mShown.get(position);
		if (!e.isMhasChild())
			return false;
		// Closing removes every following row deeper than this entry, so open grandchildren go
		// too; each removed row is marked closed so it starts closed when shown again.
		if (e.isExpanded()) {
			e.setExpanded(false);
			int i = position + 1;
			while (i < mShown.size() && mShown.get(i).getLevel() > e.getLevel()) {
				mShown.get(i).setExpanded(false);
				mShown.remove(i);
			}
		} else {
			e.setExpanded(true);
			// Opening inserts the direct children from the full list right after this entry, in
			// the full list's order, while grandchildren stay hidden until their own parent opens.
			// The c != e test stops an entry from being inserted as its own child.
			int at = position + 1;
			for (MuluElement c : mAll) {
				if (e.getId().equals(c.getParent()) && c != e)
					mShown.add(at++, c);
			}
		}
		notifyDataSetChanged();
		return true;
	}

	public void clear() {
		mShown.clear();
		mAll.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public MuluElement getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		MuluElement e = mShown.get(position);
		TextView title = (TextView) v.findViewById(Res.getResourceId(mContext, "id", "catalog_title"));
		TextView page = (TextView) v.findViewById(Res.getResourceId(mContext, "id", "catalog_page"));
		ImageView arrow = (ImageView) v.findViewById(Res.getResourceId(mContext, "id", "catalog_arrow"));
		title.setText(e.getOutlineTitle());
		// Each level indents the title by 30 pixels.
		title.setPadding(e.getLevel() * 30, 0, 0, 0);
		// No page number is shown for page 0 or below, or for the entry whose id is "-1".
		page.setText(e.getPageNo() > 0 && !"-1".equals(e.getId()) ? String.valueOf(e.getPageNo()) : "");
		arrow.setVisibility(e.isMhasChild() ? View.VISIBLE : View.INVISIBLE);
		arrow.setImageResource(Res.getResourceId(mContext, "drawable", mReadMode == 1 ? "arrow_down_night" : "arrow_down"));
		int color = mReadMode == 1 ? 0xff787878 : Color.BLACK;
		// getCurPosition scans the whole shown list again for every row bound.
		if (position == getCurPosition())
			color = Color.BLUE;
		title.setTextColor(color);
		page.setTextColor(color);
		return v;
	}
}
