/*
 * Turns the extInfo string carried by the launching intent into navigation. The string is parsed
 * as a URI, its shareMediaType query parameter picks the target screen, and the other query
 * parameters are copied into that screen's extras. Types 1 and 4 build an action intent carrying
 * the id. Type 0 opens a book through the loading screen, type 2 opens a journal detail, and type
 * 3 opens a book detail built from decoded JSON. When no target can be built, a toast is shown and
 * the activity finishes; coming back to it later redirects to the main screen.
 */
package com.gartetor.gdzhongshan.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoren.core.DefaultActivity;
import com.elnoren.share.Constants;
import com.gartetor.document.BookInfo;
import com.gartetor.gdzhongshan.R;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.WeiXinLoadingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WxDataGetActivity extends DefaultActivity {
	public static final String key_p = "&&_&&";
	public static final String RSS_UUID = "id";
	/**
	 * Lets onStart tell the first start, which follows onCreate's navigation, apart from later
	 * returns.
	 */
	private boolean firstOpen = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
	}

	/**
	 * 再次进入时跳转到主界面
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// On any start after the first, such as coming back from the opened detail screen, the
		// activity forwards to the main screen and closes itself.
		if (!this.firstOpen) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			this.startActivity(i);
			this.finish();
		} else {
			this.firstOpen = false;
		}
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		// Without extras nothing is started and the activity stays open.
		if (data != null) {
			String extInfo = data.getString("extInfo");
			Bundle sendBundle = new Bundle();
			Intent sendIntent = null;
			// 解析
			Uri uri = Uri.parse(extInfo);
			String sShareMediaType = uri.getQueryParameter("shareMediaType");
			// A missing parameter maps to -1, which matches no branch and ends in the failure
			// toast; a non-numeric value makes parseInt throw.
			int shareMediaType = sShareMediaType == null ? -1 : Integer.parseInt(sShareMediaType);
			if (shareMediaType == 1 || shareMediaType == 4) {
				sendIntent = new Intent(Constants.WxAction.WxGoRssAction);
				sendBundle.putString(WxDataGetActivity.RSS_UUID,
						uri.getQueryParameter(WxDataGetActivity.RSS_UUID));
				sendIntent.putExtras(sendBundle);

			} else if (shareMediaType == 0) {
				// 图书
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String languageType = uri.getQueryParameter("languageType");

				Bundle bundle = new Bundle();
				bundle.putCharSequence(BookDetailActivity.D, d);
				bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
				// The language flag is true only when languageType is exactly "0"; null or any
				// other value gives false.
				bundle.putBoolean(BookDetailActivity.LANGUAGE,
						"0".equals(languageType));
				bundle.putInt("_key_WeiXinLoading_type", 1);// 标记从微信登陆
				sendIntent = new Intent();
				sendIntent.putExtras(bundle);
				sendIntent.setClass(this, WeiXinLoadingActivity.class);
			} else if (shareMediaType == 2) {
				// 期刊
				String d = uri.getQueryParameter("d");
				String dxNumber = uri.getQueryParameter("dxNumber");
				String languageType = uri.getQueryParameter("languageType");

				Bundle bundle = new Bundle();
				bundle.putCharSequence(JournalDetailActivity.D, d);
				bundle.putCharSequence(JournalDetailActivity.DX_NUMBER,
						dxNumber);
				bundle.putBoolean(
						"JournalDetailActivity_lanuage_chinese",
						"0".equals(languageType));
				bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE,
						3);//标记从微信登陆
				sendIntent = new Intent();
				sendIntent.putExtras(bundle);
				sendIntent.setClass(this, JournalDetailActivity.class);
			} else if (shareMediaType == 3) {
				String jsonStr = null;
				String sJson = uri.getQueryParameter("json");
				try {
					jsonStr = sJson == null ? null : URLDecoder.decode(sJson, "utf-8");
					// A result that still starts with % is treated as encoded twice and is decoded
					// once more, so %257B becomes %7B and then {.
					if(jsonStr != null && jsonStr.startsWith("%")) {
						jsonStr = URLDecoder.decode(jsonStr, "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// When no BookInfo is produced, sendIntent stays null and the failure toast
				// follows.
				BookInfo bookInfo = BookInfo.getObjectByJson(jsonStr);
				if (bookInfo != null) {
					sendIntent = new Intent(this, OpdsBookDetailActivity.class);
					sendIntent.putExtra("type", 2);
					sendIntent.putExtra("bookInfo", bookInfo);
				}
			}		
			
			// On success the activity is not finished, so it stays behind the target and its next
			// onStart sends the user to the main screen.
			if (sendIntent != null) {
				this.startActivity(sendIntent);
			} else {
				Toast.makeText(this,R.string.loading_failed, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

}
