package com.elnoren.reader.curl;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Helpers of the two-page curl view: the reader uses its bitmap mirroring for the left page's background. */
public final class CurlView2 {
	private CurlView2() {
	}

	/** a mirrored copy of bmp: flag 0 left-right, otherwise upside down */
	public static Bitmap reverseBitmap(Bitmap bmp, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	}
}
