/*
 * Calls the address in params[0] in the background and passes the integer that
 * JsonParser.visitForResult returns to the listener held by the base task.
 */
package com.gartetor.logic;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

/**
 * 访问一个接口地址，把返回json中的result值（Integer）交给监听者。
 */
public class VisitNetForResultTask extends MyAsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		return JsonParser.visitForResult(params[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
