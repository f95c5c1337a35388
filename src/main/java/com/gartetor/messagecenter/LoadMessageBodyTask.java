/*
 * Fetches the full text of one message-center message in the background. doInBackground builds the
 * detail URL from the profile's id, the profile's uid and the signed-in uid, then parses the JSON
 * reply. It returns a MessageBody on success, a String error text on failure, or null when the
 * reply has no msg object. onPostExecute passes whichever came back to the listener, which must
 * check its type.
 */
package com.gartetor.messagecenter;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 从服务器加载一条消息的正文，结果为 MessageBody，失败时为错误提示(String)
 */
public class LoadMessageBodyTask extends MyAsyncTask<Void, Void, Object> {

	private Context context;
	private MessageProfile messageProfile;

	public LoadMessageBodyTask(Context context, MessageProfile messageProfile) {
		// Only the application context is kept, so a running task holds no activity.
		this.context = context.getApplicationContext();
		this.messageProfile = messageProfile;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// A missing login uid becomes an empty string, and that same value stands in for the
		// profile's uid when the profile's uid is null.
		String uid = SaveLoginInfo.getUid(context) == null ? "" : SaveLoginInfo.getUid(context);
		String url = String.format(Locale.getDefault(), WebInterfaces.MESSAGE_CENTER_MESSAGE_DETAIL,
				messageProfile.getId(), NetUtil.encodeParamter(messageProfile.getUid() == null ? uid : messageProfile.getUid()),
				NetUtil.encodeParamter(uid));
		String result = NetUtil.getString(url);
		if (result == null || result.trim().length() == 0) {
			return "加载消息失败";
		}
		try {
			JSONObject joResult = new JSONObject(result);
			// Any result other than 1, a missing one included, counts as failure and yields the
			// server's errorMsg or the default text.
			if (joResult.optInt("result", 0) != 1) {
				return joResult.optString("errorMsg", "加载消息失败");
			}
			JSONObject joMsg = joResult.optJSONObject("msg");
			if (joMsg == null) {
				// null here means a successful reply without a message, which differs from the
				// String returned for errors.
				return null;
			}
			MessageBody messageBody = new MessageBody();
			// Fields missing from the reply fall back to the profile's values; for example, a
			// reply without cataid keeps the profile's cataid.
			messageBody.setMsgId(joMsg.optInt("id", messageProfile.getId()));
			messageBody.setCateId(joMsg.optInt("cataid", messageProfile.getCataid()));
			messageBody.setTypeId(joMsg.optInt("typeid", messageProfile.getTypeid()));
			// body may arrive as a JSON object or as a string; toString keeps either one as text.
			Object body = joMsg.opt("body");
			messageBody.setBody(body == null ? null : body.toString());
			return messageBody;
		} catch (Exception e) {
			e.printStackTrace();
			return "加载消息失败";
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
