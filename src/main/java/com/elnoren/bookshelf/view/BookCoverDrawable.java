/*
 * Draws a book's cover bitmap stretched to a grid item's size, followed by optional translucent
 * overlays. When a Context is set, the size comes from the grid_item_width and grid_item_height
 * dimensions less 2 pixels; otherwise it comes from the drawable's bounds. A half-transparent
 * black layer covers the cover while downloading or paused, and a lighter dark layer is added when
 * the foreground flag is set. The download, pause and foreground setters call invalidateSelf so
 * the change is redrawn; the cover and shelf setters do not.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnoren.core.Res;
import com.gartetor.util.BitmapUtil;

public class BookCoverDrawable extends Drawable {

	private static final String TAG_NEW_BOOK = "tag_new_book";

	private static final String TAG = BookCoverDrawable.class.getSimpleName();
	private Bitmap mCover;

	// default drawable size
	private int mIntrinsicHeight = 140;
	private int mIntrinsicWidth = 100;
	/**
	 * isDownloading and isPaused both trigger the same overlay in draw.
	 */
	private boolean isDownloading;
	private boolean isPaused;
	private boolean onLastReadedShelf;
	

	/**
	 * This constructor leaves mContext null, so draw sizes the cover from getBounds().
	 */
	public BookCoverDrawable(boolean isOnRecentReadedShelfTmp, Bitmap cover) {
		onLastReadedShelf = isOnRecentReadedShelfTmp;
		mCover = cover;
	}

	public void setIsOnRecentReadedShelf(boolean isOnRecentReadedShelf) {
		onLastReadedShelf = isOnRecentReadedShelf;
	}

	public void setCoverBitMap(Bitmap cover) {
		mCover = cover;
	}

	/**
	 * This constructor leaves mCover null; the cover comes later through setCoverBitMap.
	 */
	public BookCoverDrawable(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public void draw(Canvas canvas) {
		 // one item's width without padding
		 int mViewWidth = mContext != null ? mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_width")) - 2 : getBounds().width();
		 // Both sizes use the dimension resources when a Context exists, regardless of the bounds
		 // the drawable was given.
		 int mViewHeight = mContext != null ? mContext.getResources().getDimensionPixelSize(Res.getResourceId(mContext, "dimen", "grid_item_height")) - 2 : getBounds().height();

		int mCoverWidth = mViewWidth;
		int mCoverHeight = mViewHeight;

		// draw cover
		drawCover(canvas, mCoverWidth, mCoverHeight, 0, 0);
		
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The overlay is drawn after the cover so it darkens it, and before the foreground layer
		// so both can stack.
		if (isDownloading || isPaused) {
			drawDownloadingShadow(canvas, 0, 0, mViewWidth, mViewHeight, mPaint);
		}

		drawForegroundShadow(canvas, 0, 0, mViewWidth, mViewHeight, mPaint);
	}

	/**
	 * Fills an 8-pixel-tall grey oval whose bottom edge lies on bottom.
	 */
	private void drawBottomOval(Canvas canvas, int left, int right, int bottom, Paint mPaint) {
		mPaint.setColor(0xdd808080);
		canvas.drawOval(new RectF(left, bottom - 8, right, bottom), mPaint);
	}

	/**
	 * The last two arguments are the bitmap's left and top positions on the canvas.
	 */
	private void drawCover(Canvas canvas, int coverWidth, int coverHeight, 
			int paddingLeft, int paddingRight) {

		Bitmap tmpBm = BitmapUtil.scaleBitmap(mCover, coverWidth, coverHeight);

		if (tmpBm != null) {
			canvas.drawBitmap(tmpBm, paddingLeft, paddingRight, null);
		} else {
			// With no scaled bitmap, only a fully transparent colour is drawn, so the cover area
			// stays as it was.
			canvas.drawARGB(0, 0, 0, 0);
		}
	}

	/**
	 * Black at alpha 128 darkens the rectangle to about half brightness.
	 */
	private void drawDownloadingShadow(Canvas canvas, int left, int paddingRight, int right, int bottom, Paint mPaint) {
		mPaint.setColor(Color.rgb(0, 0, 0));
		mPaint.setAlpha(128);
		Rect blueCover = new Rect(left, paddingRight, right, bottom);
		canvas.drawRect(blueCover, mPaint);
	}

	private boolean isForeground= false;
	
	/**
	 * Invalidates so the 0x48000000 layer appears or disappears on the next draw.
	 */
	public void setForeground(boolean isForeground) {
		this.isForeground = isForeground ;
		invalidateSelf();
	}
	
	private void drawForegroundShadow(Canvas canvas, int left, int paddingRight, int right, int bottom, Paint mPaint) {
		if(isForeground) {
			mPaint.setColor(0x48000000);
			Rect foreground = new Rect(left, paddingRight, right, bottom);
			canvas.drawRect(foreground, mPaint);
		}
	}
	
	/**
	 * Draws a 6-pixel bevel above top in alternating greys and 5 dark lines left of left, each
	 * line offset one more pixel outward and ending 6 pixels shorter than viewHeight.
	 */
	private void drawTopLeftPadding(Canvas canvas, int left, int top, 
			int viewWidth, int viewHeight, Paint mPaint) {
		/* draw top margin */
		mPaint.setColor(0xff9f9f9f);
		canvas.drawLine(left - 5, top - 6, viewWidth - 1, top - 6, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(left - 4, top - 5, viewWidth - 2, top - 5, mPaint);
		mPaint.setColor(0xffc1c1c1);
		canvas.drawLine(left - 3, top - 4, viewWidth - 2, top - 4, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(left - 2, top - 3, viewWidth - 2, top - 3, mPaint);
		mPaint.setColor(0xffc1c1c1);
		canvas.drawLine(left - 1, top - 2, viewWidth - 1, top - 2, mPaint);
		mPaint.setColor(0xffe7e7e7);
		canvas.drawLine(left, top - 1, viewWidth, top - 1, mPaint);

		/* draw left margin */
		mPaint.setColor(0xff212121);
		canvas.drawLine(left - 5, top - 6, left - 5, viewHeight - 6 - 6, mPaint);
		canvas.drawLine(left - 4, top - 5, left - 4, viewHeight - 5 - 6, mPaint);
		canvas.drawLine(left - 3, top - 4, left - 3, viewHeight - 4 - 6, mPaint);
		canvas.drawLine(left - 2, top - 3, left - 2, viewHeight - 3 - 6, mPaint);
		canvas.drawLine(left - 1, top - 2, left - 1, viewHeight - 2 - 6, mPaint);
	}

	@Override
	public int getOpacity() {
		// UNKNOWN makes no promise about transparency, which suits a cover that may be missing or
		// drawn under translucent layers.
		return PixelFormat.UNKNOWN;
	}

	/**
	 * The body is empty, so calls have no effect on drawing; setColorFilter below works the same
	 * way.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getIntrinsicHeight() {
		// Reports the fixed default of 140 by 100 pixels rather than the cover bitmap's size.
		return mIntrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicWidth;
	}

	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
		invalidateSelf();
	}

	public boolean isDownloading() {
		return this.isDownloading;
	}

	public boolean isPaused() {
		return this.isPaused;
	}

	public void setIsPaused(boolean b) {
		this.isPaused = b;
		invalidateSelf();
	}

	private Context mContext;
}
