/*
 * Composite tab-like button: inflates radio_button_ext into itself, caches its image, title and
 * hint button, and shows either a default or a checked image and title color. initRadioButton
 * supplies the images, colors and title text and applies the current checked state; setChecked
 * then switches between the two sets. Until initRadioButton runs, the stored resource ids and
 * colors are 0.
 */
package com.gartetor.gdzhongshan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.gdzhongshan.R;

public class RadioButtonExt extends RelativeLayout {
	private static final int LAYOUT_ID = R.layout.radio_button_ext;

	private boolean mChecked = false;
	/**
	 * Drawable resource ids that setChecked puts into the image view.
	 */
	private int mDefaultBgResId, mCheckedBgResId;
	/**
	 * Passed straight to setTextColor, so they hold packed color values such as 0xFF333333, not
	 * color resource ids.
	 */
	private int mDefaultTextColorId, mCheckedTextColorId;

	private ImageView mIvImage;
	private TextView mTvTitle;
	private Button mBtnHint;
	
	public RadioButtonExt(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(LAYOUT_ID, this);
		findViews();
	}
	
	public RadioButtonExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(LAYOUT_ID, this);
		findViews();
	}
	
	public RadioButtonExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(LAYOUT_ID, this);
		findViews();
	}
	
	private void findViews() {
		mIvImage = (ImageView) findViewById(R.id.ivImage);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnHint = (Button) findViewById(R.id.btnHint);
	}
	
	public void initRadioButton(int defaultBgResId, int checkedBgResId, int defaultTextColor, int checkedTextColor, int textId) {
		mDefaultBgResId = defaultBgResId;
		mCheckedBgResId = checkedBgResId;
		mDefaultTextColorId = defaultTextColor;
		mCheckedTextColorId = checkedTextColor;
		// Reapplies the existing checked state with the new resources, so calling initRadioButton
		// again does not reset checked to false.
		setChecked(mChecked);
		// textId is a string resource id.
		mTvTitle.setText(textId);
	}
	
	/**
	 * Changes only this view's look; nothing here unchecks other buttons.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (checked) {
			mIvImage.setImageResource(mCheckedBgResId);
			mTvTitle.setTextColor(mCheckedTextColorId);
		} else {
			mIvImage.setImageResource(mDefaultBgResId);
			mTvTitle.setTextColor(mDefaultTextColorId);
		}
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public void setBtnHintText(String text) {
		mBtnHint.setText(text);
	}
	
	public void setBtnHintVisibility(int visibility) {
		mBtnHint.setVisibility(visibility);
	}
	
}
