package com.elnoren.reader.document;

import android.graphics.Rect;

/**
 * A link on an epub page (to another page of the book, an image or a web address): where it sits on
 * the page and what it points at.
 */
public class MultimediaPage {
	public Rect rect = new Rect();
	public String url;

	@Override
	public String toString() {
		return "MultimediaPage[" + rect.toShortString() + " " + url + "]";
	}
}
