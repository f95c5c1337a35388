/*
 * Loads the bookmark rows for one book id from the manager into a list of maps, both when the
 * adapter is built and on each refresh. Each map is then bound to a row view showing the title and
 * a page label built by the manager. The list is a snapshot, so refresh must be called after the
 * table changes. A new read mode only shows when rows are next drawn.
 */
package com.elnoren.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows of the bookmark list: the named bookmarks of one book, read from the bookmark table. */
public class BookmarkAdapterEx extends BaseAdapter {
	private final Context mContext;
	private final int mLayout;
	private final String mSsid;
	private final BookmarkMgrEx mMgr;
	private final List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	private int mReadMode;

	public BookmarkAdapterEx(Context context, int layout, String ssid, BookmarkMgrEx mgr) {
		mContext = context;
		mLayout = layout;
		mSsid = ssid;
		mMgr = mgr;
		load();
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	public void refresh() {
		load();
		notifyDataSetChanged();
	}

	/**
	 * Clearing first makes a reload replace the rows rather than append to them, and a null cursor
	 * leaves the list empty. Each row becomes a map keyed title, pageType, pageNo and readRecord,
	 * which the bookmark popup reads back on a click.
	 */
	private void load() {
		mItems.clear();
		Cursor c = mMgr.getAllBookmark(mSsid);
		if (c == null)
			return;
		// The finally block closes the cursor even when a column read throws.
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("title", c.getString(c.getColumnIndex("title")));
					m.put("pageType", c.getInt(c.getColumnIndex("pageType")));
					m.put("pageNo", c.getInt(c.getColumnIndex("pageNo")));
					m.put("readRecord", c.getString(c.getColumnIndex("readRecord")));
					mItems.add(m);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; the child view ids are looked up by name
		// through Res on every bind.
		View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		Map<String, Object> m = mItems.get(position);
		TextView title = (TextView) v.findViewById(Res.getResourceId(mContext, "id", "bookmark_title"));
		TextView page = (TextView) v.findViewById(Res.getResourceId(mContext, "id", "bookmark_page"));
		title.setText((String) m.get("title"));
		// The label is the manager's text for the page type followed by its formatted page number;
		// the casts rely on load having stored both values as Integers.
		page.setText(mMgr.getPageType((Integer) m.get("pageType")) + mMgr.getFormatPage((Integer) m.get("pageNo")));
		// Read mode 1 draws the row in grey, and any other value draws it in black.
		int color = mReadMode == 1 ? 0xff787878 : Color.BLACK;
		title.setTextColor(color);
		page.setTextColor(color);
		return v;
	}
}
