package com.elnoren.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the shelf screens (books, audios, videos, newspapers), declared in their
 * grid layouts.
 */
public class GridView extends android.widget.GridView {

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
