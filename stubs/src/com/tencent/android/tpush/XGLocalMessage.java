/* Stand-in for the XG push SDK's XGLocalMessage (the real SDK can't be had here): only what this app calls. */
package com.tencent.android.tpush;

import java.util.HashMap;

import org.json.JSONObject;

public class XGLocalMessage {

	private String title;
	private String content;
	private String customContent;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCustomContent(HashMap<String, Object> customContent) {
		this.customContent = customContent == null ? null : new JSONObject(customContent).toString();
	}

	/** The custom content as a JSON object text. */
	public String getCustomContent() {
		return customContent;
	}
}
