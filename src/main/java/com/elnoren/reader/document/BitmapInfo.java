package com.elnoren.reader.document;

import android.graphics.Bitmap;

/**
 * A rendered page: its bitmap, page number and type, the header and footer drawn with it and, for
 * epub/txt pages, its words and the records of its first and last word.
 */
public class BitmapInfo {
	private Bitmap bitmap;
	private PageWordInfo pageWordInfo;
	private int index;
	private int pageType = 6;
	private String header = "";
	private String footer = "";
	private String endRecord = "";

	public BitmapInfo(Bitmap bitmap, PageWordInfo pageWordInfo, int index) {
		this.bitmap = bitmap;
		this.pageWordInfo = pageWordInfo;
		this.index = index;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public PageWordInfo getPageWordInfo() {
		return pageWordInfo;
	}

	public int getIndex() {
		return index;
	}

	public int getPageType() {
		return pageType;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/** @return the record of the page's first word; "" when the page has no words */
	public String startRecord() {
		return pageWordInfo == null ? "" : pageWordInfo.getFirstWordRecord();
	}

	/** @return the record where the next page starts */
	public String endRecord() {
		return endRecord;
	}

	public void setEndRecord(String endRecord) {
		this.endRecord = endRecord;
	}
}
