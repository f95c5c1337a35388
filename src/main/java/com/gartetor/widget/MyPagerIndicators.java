/*
 * Adds nothing to PagerIndicators but its two constructors and a listener interface that extends
 * PagerIndicatorsListener without new methods.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片轮播的页码指示点
 */
public class MyPagerIndicators extends PagerIndicators {

	public MyPagerIndicators(Context context) {
		super(context);
	}

	public MyPagerIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MyPagerIndicatorsListener extends PagerIndicatorsListener {
	}
}
