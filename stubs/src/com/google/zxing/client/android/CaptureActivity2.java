/* Stand-in for the zxing barcode scanner activity CaptureActivity2 (the real one can't be had here): only what this
 * app calls. There is no camera scanning: it returns at once (RESULT_OK) the text given by its starting Intent's
 * "CaptureIsbn" extra or by setNextResult(), under the extra "CaptureIsbn" its callers read; an "inputIsbn" extra
 * (the user chose to type the ISBN) is passed back as given. With neither it finishes with RESULT_CANCELED. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity2 extends Activity {

	public static final String RESULT_EXTRA = "CaptureIsbn";
	public static final String INPUT_ISBN_EXTRA = "inputIsbn";

	private static String nextResult;

	/** The text the next started scanner returns. */
	public static synchronized void setNextResult(String text) {
		nextResult = text;
	}

	private static synchronized String takeNextResult() {
		String text = nextResult;
		nextResult = null;
		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent start = getIntent();
		String text = start.getStringExtra(RESULT_EXTRA);
		if (text == null) {
			text = takeNextResult();
		}
		boolean inputIsbn = start.getBooleanExtra(INPUT_ISBN_EXTRA, false);
		if (text != null || inputIsbn) {
			Intent data = new Intent();
			if (text != null) {
				data.putExtra(RESULT_EXTRA, text);
			}
			data.putExtra(INPUT_ISBN_EXTRA, inputIsbn);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
