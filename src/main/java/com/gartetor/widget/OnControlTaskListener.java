package com.gartetor.widget;

/**
 * Lets a view start or cancel the loading task that its owner has prepared.
 */
public interface OnControlTaskListener {

	/**
	 * The view only signals here; whether a task runs or stops is up to the implementer.
	 */
	void onExecuteTask();

	void onCancelTask();
}
