package com.elnoren.reader.document;

/**
 * The two sides of a sheet in two-page curl mode: as a BitmapInfo it is the front page; getBack()
 * is the page on its back.
 */
public class BitmapInfos extends BitmapInfo {
	private final BitmapInfo back;

	public BitmapInfos(BitmapInfo front, BitmapInfo back) {
		super(front == null ? null : front.getBitmap(), front == null ? null : front.getPageWordInfo(),
				front == null ? 0 : front.getIndex());
		this.back = back;
		if (front != null) {
			setPageType(front.getPageType());
			setEndRecord(front.endRecord());
		}
	}

	public BitmapInfo getBack() {
		return back;
	}
}
