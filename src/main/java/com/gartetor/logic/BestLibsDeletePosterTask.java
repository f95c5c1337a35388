/*
 * Calls a delete address and turns the server's JSON reply into one string for the listener, where
 * a leading "$" marks success and any other text is an error message to show.
 */
package com.gartetor.logic;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除自己的一个作品（execute(删除地址)）：成功时结果为 "$" 加服务器的提示，失败时为错误信息
 */
public class BestLibsDeletePosterTask extends MyAsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPreExecute();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String json = NetUtil.getString(params[0]);
		if (json == null) {
			return "连接服务器失败";
		}
		try {
			JSONObject jo = new JSONObject(json);
			// Only result 1 counts as success; a missing or different result falls through to
			// errorMsg. Each branch has a fixed default for when msg or errorMsg is absent.
			if (jo.optInt("result") == 1) {
				return "$" + jo.optString("msg", "删除成功");
			}
			return jo.optString("errorMsg", "删除失败");
		} catch (JSONException e) {
			return "删除失败";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
