/*
 * Settings-list row: inflates settings_item_view into itself and exposes setters for a title,
 * message count, right-hand title, arrow and Switch, each forwarding to one cached child view.
 * Every constructor runs init, so the children are found before any setter can be called.
 */
package com.gartetor.gdzhongshan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.gdzhongshan.R;
import com.gartetor.widget.Switch;

public class SettingsItemView extends RelativeLayout {
	
	/**
	 * Instance field initializers run as soon as the super constructor returns, so init already
	 * sees this layout id.
	 */
	private int layoutResId = R.layout.settings_item_view;

	private TextView tvTitle, tvMsgCount;
	private TextView tvRightTitle;
	private ImageView ivRightArrow;
	private Switch switcher;

	public SettingsItemView(Context context) {
		super(context);
		init();
	}
	
	public SettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(layoutResId, this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
		tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
		ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
		switcher = (Switch) findViewById(R.id.switcher);
	}
	
	public void setTitle(CharSequence text) {
		tvTitle.setText(text);
	}
	
	/**
	 * The int overloads take string resource ids, not numbers to display.
	 */
	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}
	
	public void setTitleVisibility(int visibility) {
		tvTitle.setVisibility(visibility);
	}
	
	public void setMsgCount(CharSequence text) {
		tvMsgCount.setText(text);
	}
	
	/**
	 * Passing a count such as 5 here looks up resource 5; to show a number pass a CharSequence
	 * such as String.valueOf(5).
	 */
	public void setMsgCount(int resId) {
		tvMsgCount.setText(resId);
	}
	
	/**
	 * Visibility arguments are View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setMsgCountVisibility(int visibility) {
		tvMsgCount.setVisibility(visibility);
	}
	
	public void setRightTitle(CharSequence text) {
		tvRightTitle.setText(text);
	}
	
	public void setRightTitle(int resId) {
		tvRightTitle.setText(resId);
	}
	
	public void setRightTitleVisibility(int visibility) {
		tvRightTitle.setVisibility(visibility);
	}
	
	public void setRightArrowVisibility(int visibility) {
		ivRightArrow.setVisibility(visibility);
	}
	
	public void setSwitchVisibility(int visibility) {
		switcher.setVisibility(visibility);
	}
	
	public void setSwitchCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
		switcher.setOnCheckedChangeListener(listener);
	}
	
	public void setSwitchChecked(boolean checked) {
		switcher.setChecked(checked);
	}
	
}
