/*
 * Contract letting a draggable grid hide, reorder and notify its adapter's items.
 */
package com.gartetor.gdzhongshan.widget;

public interface DragGridAdapter {
	void setHideItem(int hidePosition);
	void onDragingStarted();
	void onDragingComplete();
	void reorderItems(int originalPosition, int newPosition);
}
