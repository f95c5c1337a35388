package com.gartetor.ui.settings;

import com.gartetor.document.FeedbackMessage;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the feedback conversation's new messages from the server (LOAD_FEEDBACK_URL), oldest first.
 * Answer: {"result":1,"msg":[{"id":7,"type":2,"content":"...","image":"http://...","imageName":"x.png",
 * "inserttime":1700000000000,"sign":0,"info":"..."}]}; type 1 is the reader's own message, 2 a reply;
 * a message with an image is an image message, otherwise a text one.
 */
public class FeedbackMsgLoader {

	/**
	 * @param isLogin a signed-in reader's request carries the login cookie
	 * @throws IOException when the server cannot be reached
	 */
	public static List<FeedbackMessage> loadFeedbackMessage(String url, boolean isLogin) throws Exception {
		String json = isLogin ? NetUtil.getString(url) : NetUtil.getStringNoCookie(url);
		if (json == null) {
			throw new IOException("no answer from " + url);
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		JSONObject joResult = new JSONObject(json);
		if (joResult.optInt("result") != 1) {
			return list;
		}
		JSONArray jaMsg = joResult.optJSONArray("msg");
		if (jaMsg == null) {
			return list;
		}
		for (int i = 0; i < jaMsg.length(); i++) {
			JSONObject jo = jaMsg.optJSONObject(i);
			if (jo == null) {
				continue;
			}
			FeedbackMessage msg = new FeedbackMessage();
			msg.set_id(-1);
			msg.setId(jo.optInt("id"));
			msg.setMessageType(jo.optInt("type", 2));
			msg.setContent(optString(jo, "content"));
			msg.setImageUrl(optString(jo, "image"));
			msg.setImageName(optString(jo, "imageName"));
			msg.setMediaType(msg.getImageUrl() != null ? 0 : 1);
			msg.setTime(jo.optLong("inserttime", System.currentTimeMillis()));
			msg.setSign(jo.optInt("sign"));
			msg.setInfo(optString(jo, "info"));
			msg.setState(FeedbackActivity.SEND_STATE_SUCCESS);
			list.add(msg);
		}
		Collections.sort(list, new Comparator<FeedbackMessage>() {
			@Override
			public int compare(FeedbackMessage a, FeedbackMessage b) {
				return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
			}
		});
		return list;
	}

	private static String optString(JSONObject jo, String key) {
		if (jo.isNull(key)) {
			return null;
		}
		String value = jo.optString(key, null);
		return value == null || value.trim().length() == 0 ? null : value;
	}
}
