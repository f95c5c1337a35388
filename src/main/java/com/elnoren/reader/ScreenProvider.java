package com.elnoren.reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/** What the note views ask of the reader screen: its picture, its page mode and taps on it. */
public interface ScreenProvider {
	Bitmap getScreenBitmap();

	int getPageMode();

	boolean onScreenTapUp(MotionEvent e);
}
