/*
 * Base fragment holding an edit-mode flag; subclasses set it through setEditMode, and callers read
 * it with isEditMode.
 */
package com.gartetor.messagecenter;

import roboguice.fragment.RoboFragment;

/**
 * 
 * 所有消息列表类都应继承该类
 * 
 **/
public abstract class AbsMessageListFragment extends RoboFragment {

	protected boolean mEditMode;

	/**
	 * 判断是否为编辑模式
	 * 
	 */
	public boolean isEditMode() {
		return mEditMode;
	}

	/**
	 * 设置是否为编辑模式
	 * 
	 */
	public abstract void setEditMode(boolean edit);

}
