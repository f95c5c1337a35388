package com.gartetor.ui;

import android.content.Intent;

/**
 * An Intent to start later together with the enter and exit animations of the change
 * and, when it is started for a result, its request code.
 */
public class ActivityIntent {

	private Intent intent;
	private int enterAnim;
	private int exitAnim;
	// Integer.MIN_VALUE: started without asking for a result
	private int requestCode = Integer.MIN_VALUE;

	public ActivityIntent(Intent intent, int enterAnim, int exitAnim) {
		this.intent = intent;
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
