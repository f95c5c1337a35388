package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.superlib.R;

/**
 * Opens what a link from outside the app (WeChat share, message, shared URI) names; the extra
 * "_key_WeiXinLoading_type" says what: 1 a book, whose detail screen gets the other extras
 * (BookDetailActivity.D, DX_NUMBER, LANGUAGE).
 */
public class WeiXinLoadingActivity extends DefaultActivity {

	public static final String KEY_TYPE = "_key_WeiXinLoading_type";
	public static final int TYPE_BOOK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getInt(KEY_TYPE) == TYPE_BOOK) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
		finish();
	}
}
