package com.gartetor.ui;

/**
 * Told by a tabbed fragment which page (tab) is now shown, so that its activity can
 * change its title bar to match.
 */
public interface OpenCourseChangeItemCallback {

	void changeItem(int item);
}
