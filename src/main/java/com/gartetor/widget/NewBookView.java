/*
 * Shows one book's cover and title inside a layout inflated from XML, and reports cover taps to a
 * listener after flashing a highlight overlay. The cover bitmap is read from a local path derived
 * by hashing the book's cover URL. onPostExecute reloads that same path, so a cover saved by a
 * background task appears once the task ends. setImageCache must be called before setBookInfo, and
 * the view must be inflated so its child views exist.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.util.Md5Util;
import com.gartetor.document.BookInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.superlib.R;

/**
 * 新书园地显示图书view
 * 
 */

public class NewBookView extends LinearLayout implements View.OnClickListener, AsyncTaskListener {

	private ImageCache imageCache;
	private OnBookViewClickListener onBookViewClickListener;
	public BookInfo bookInfo;
	/**
	 * This 116 dp default never survives. Both constructors go through the two-argument one, which
	 * replaces it with 86 dp.
	 */
	private int COVER_WIDTH = DisplayUtil.dp2px(getContext(), 116);
	private int COVER_HEIGHT;
	private ImageView coverView;
	private TextView tvtitle;
	private ImageView selectbg;

	public NewBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		COVER_WIDTH = DisplayUtil.dp2px(getContext(), 86);
	}

	public NewBookView(Context context) {
		this(context, null);
	}

	/**
	 * Child views are found by id here, so the getters and setBookInfo need an XML-inflated
	 * layout.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = (ImageView) findViewById(R.id.book_cover);
		tvtitle = (TextView) findViewById(R.id.hot_book_title);
		selectbg = (ImageView) findViewById(R.id.selectbg);
		coverView.setOnClickListener(this);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	};

	public ImageView getCoverView() {
		return coverView;
	}
	
	public TextView getTvtitle(){
		return tvtitle;
	}

	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
		tvtitle.setText(bookInfo.getTitle());
		// The cover is looked up by a hash of its URL. onPostExecute repeats the same derivation
		// so both reach the same file.
		int ssid = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
		String cover = PathUtil.getLocalOpdsCoverPath(String.valueOf(ssid));
		coverView.setImageBitmap(imageCache.getLocalImgByPath(cover, COVER_WIDTH, COVER_HEIGHT));
	}

	@Override
	public void onClick(View v) {
		// The highlight shows for 200 ms. The listener is called straight away, not after the
		// delay.
		selectbg.setVisibility(View.VISIBLE);
		selectbg.postDelayed(new Runnable() {
			public void run() {
				selectbg.setVisibility(View.INVISIBLE);
			}
		}, 200);
		if(onBookViewClickListener != null) onBookViewClickListener.goDetail(bookInfo);
	}

	/**
	 * 图片被点击监听器
	 * 
	 */
	public interface OnBookViewClickListener {
		public void goDetail(BookInfo bookInfo);
	}

	public void setOnBookViewClickListener(OnBookViewClickListener onBookViewClickListener) {
		this.onBookViewClickListener = onBookViewClickListener;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object obj) {
		// The task result is ignored and the cover is reread from disk. bookInfo must already be
		// set.
		int ssid = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
		String cover = PathUtil.getLocalOpdsCoverPath(String.valueOf(ssid));
		coverView.setImageBitmap(imageCache.getLocalImgByPath(cover, COVER_WIDTH, COVER_HEIGHT));
	}

	@Override
	public void onUpdateProgress(Object obj) {
	}
}
