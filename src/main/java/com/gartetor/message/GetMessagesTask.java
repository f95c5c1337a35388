/*
 * A MyAsyncTask subclass taking String parameters and reporting MessageInfo progress values, with
 * no result value.
 */
package com.gartetor.message;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

public class GetMessagesTask extends MyAsyncTask<String, MessageInfo, Void> {
	
	private AsyncTaskListener asyncTaskListener;

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

}
