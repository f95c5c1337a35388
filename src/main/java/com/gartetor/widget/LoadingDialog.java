package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnoren.core.Res;

/**
 * A small dialog with a spinning progress and a line of text ("opening the book, please wait").
 */
public class LoadingDialog extends Dialog {

	private TextView tvLoading;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(Res.getResourceId(context, "layout", "loading_dialog"));
		tvLoading = (TextView) findViewById(Res.getResourceId(context, "id", "tvLoading"));
	}

	public void setLoadingText(int resId) {
		tvLoading.setText(resId);
	}
}
