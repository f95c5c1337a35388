/*
 * Turns each map of the list into a row that previews a pen width by drawing a horizontal line
 * that thick, greyed in read mode 1.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/** Rows of the pen-width list: each row draws a line as wide as its "lineSize". */
public class BookNoteLineSizeAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Map<String, Object>> mSizes;
	private int mReadMode;

	public BookNoteLineSizeAdapter(Context context, List<Map<String, Object>> sizes) {
		mContext = context;
		mSizes = sizes;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	@Override
	public int getCount() {
		return mSizes.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mSizes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every map must hold an Integer under "lineSize"; a missing key fails when the null is
		// unboxed.
		final int size = (Integer) getItem(position).get("lineSize");
		// Read mode 1 draws the line grey instead of black.
		final int color = mReadMode == 1 ? 0xff787878 : Color.BLACK;
		View v = new View(mContext) {
			private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				p.setColor(color);
				p.setStrokeWidth(size);
				float y = getHeight() / 2f;
				// The line spans the middle two-thirds of the row: a 600 px wide row draws from x
				// 100 to x 500 at half the row's height.
				canvas.drawLine(getWidth() / 6f, y, getWidth() * 5 / 6f, y, p);
			}
		};
		// Each row is 40 dp tall, which comes to 80 px at density 2.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (40 * mContext.getResources().getDisplayMetrics().density)));
		return v;
	}
}
