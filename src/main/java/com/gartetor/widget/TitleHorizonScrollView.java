/*
 * A section header with a book row, built from inflated children. onFinishInflate looks up the
 * title, icon and container views by id and makes this class the click listener of the "more"
 * view. Callers fill those views through the getters, and a "more" click passes the stored
 * HotBookInfo to the listener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.HotBookInfo;
import com.superlib.R;

/**
 * 书城热门图书的一栏：栏目图标、栏目名、"更多"，下面是一排可横向滚动的图书(llcontainer)。
 */
public class TitleHorizonScrollView extends LinearLayout implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView book_icon;
	private LinearLayout llcontainer;
	/**
	 * Set by setHotBookInfo; while it or the listener is null, the "more" click is ignored.
	 */
	private HotBookInfo hotBookInfo;
	private HotBookMoreListener listener;

	public interface HotBookMoreListener {
		void onOpenMore(HotBookInfo hotBookInfo);
	}

	public TitleHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleHorizonScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups run after inflation, so the getters return null before onFinishInflate and
		// for any id absent from the layout.
		tvTitle = (TextView) findViewById(R.id.tvHotBookTitle);
		book_icon = (ImageView) findViewById(R.id.ivHotBookIcon);
		llcontainer = (LinearLayout) findViewById(R.id.llHotBookContainer);
		// The layout must contain a view with id tvHotBookMore for this call to succeed.
		findViewById(R.id.tvHotBookMore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null && hotBookInfo != null) {
			listener.onOpenMore(hotBookInfo);
		}
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public ImageView getBook_icon() {
		return book_icon;
	}

	public LinearLayout getLlcontainer() {
		return llcontainer;
	}

	/**
	 * Set it again when the view is reused for another section, or "more" reports the earlier one.
	 */
	public void setHotBookInfo(HotBookInfo hotBookInfo) {
		this.hotBookInfo = hotBookInfo;
	}

	public void setListener(HotBookMoreListener listener) {
		this.listener = listener;
	}
}
