/*
 * setPage records the page, drops the old bitmap and starts a loader thread. The thread gets the
 * bitmap from the BitmapManager while holding that manager's lock, then posts back to the UI
 * thread. The posted step keeps the bitmap only if its thread is still mLoader. clear and later
 * setPage calls replace mLoader, so a stale result is recycled instead of shown. onMeasure keeps
 * the bitmap's aspect ratio at the set width and then applies mScale.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BitmapManager;

/** One page of ReaderViewEx: loads the page's bitmap from the BitmapManager off the UI thread and draws it. */
public class PageView extends View {
	private final BitmapManager mBitmapManager;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();
	private int mPageType;
	private int mPageNo;
	private int mWidth;
	private int mHeight;
	private float mScale = 1f;
	private Bitmap mBitmap;
	private Thread mLoader;

	public PageView(Context context, BitmapManager bitmapManager, int width, int height) {
		super(context);
		mBitmapManager = bitmapManager;
		mWidth = width;
		mHeight = height;
	}

	public int getPageType() {
		return mPageType;
	}

	public int getPageNo() {
		return mPageNo;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** shows the page, loading its bitmap when it isn't the one shown already */
	public void setPage(int pageType, int pageNo) {
		// While a load is pending mBitmap is null, so a repeat call starts a second loader, and
		// the first loader's result is then recycled.
		if (mBitmap != null && pageType == mPageType && pageNo == mPageNo) {
			return;
		}
		clear();
		mPageType = pageType;
		mPageNo = pageNo;
		if (mBitmapManager == null) {
			return;
		}
		final PageInfo pi = new PageInfo(pageType, pageNo);
		mLoader = new Thread() {
			@Override
			public void run() {
				final Bitmap bmp;
				// Locking the manager lets only one getBitmap call run at a time among loaders
				// that share it.
				synchronized (mBitmapManager) {
					bmp = mBitmapManager.getBitmap(pi);
				}
				final Thread self = this;
				post(new Runnable() {
					@Override
					public void run() {
						// A loader that has been replaced or cleared recycles its bitmap instead
						// of showing it.
						if (mLoader != self) {
							if (bmp != null) {
								bmp.recycle();
							}
							return;
						}
						mLoader = null;
						mBitmap = bmp;
						requestLayout();
						invalidate();
					}
				});
			}
		};
		mLoader.start();
	}

	public void setScale(float scale) {
		// Takes effect at the next measure, since this call does not request a layout.
		mScale = scale;
	}

	/** the size of an empty page (before its bitmap is loaded) */
	public void setPageSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** drops the page's bitmap (and any load under way) */
	public void clear() {
		// Nulling mLoader is what makes a running loader's posted result be recycled.
		mLoader = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mWidth;
		int h = mHeight;
		if (mBitmap != null && mBitmap.getWidth() > 0) {
			// The height follows the bitmap's ratio in integer math. For example, a width of 600
			// with a 1000x1500 bitmap gives a height of 900.
			h = mBitmap.getHeight() * w / mBitmap.getWidth();
		}
		// Scale is applied last, so 600x900 at 1.5 measures 900x1350.
		setMeasuredDimension((int) (w * mScale), (int) (h * mScale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap is skipped, since drawing one throws.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mBitmap, null, mDst, mPaint);
		}
	}
}
