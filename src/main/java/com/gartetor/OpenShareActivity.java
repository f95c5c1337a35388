/*
 * Handles a VIEW intent carrying an id query parameter. A worker thread asks the server for the
 * real parameter string, rebuilds it under the custom share scheme, and re-dispatches it as
 * ACTION_VIEW limited to this app. The activity finishes in every case.
 */
package com.gartetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShareActivity extends Activity {
	/**
	 * The share id is appended directly after "id=".
	 */
	public static final String GET_REAL_PARM_URL = "http://api.example/apis/other/getUrlParas.jspx?id=";// 获取传递的真实参数路径
	/**
	 * Used to post the error toast from the worker thread.
	 */
	private static final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Intent intent = getIntent();
		 final Uri uri = intent.getData();
		 if(uri==null) {
			 finish();
			 return;
		 }
		 new Thread(){
			 public void run() {
					String id = uri.getQueryParameter("id");
					if(!StringUtil.isEmpty(id)){
						String parm = getRealParm(id);
						if(!StringUtil.isEmpty(parm)){
							String str_url = "chaoxingshare://info?"+parm;
							Uri  uri = Uri.parse(str_url);
							toMainActivity(uri);
						}
					}
					// Called from the worker thread once dispatch is done or skipped.
					finish();
			 };
		 }.start();
		
	}
	
	/**
	 * 获取重新切割后的参数
	 * 
	 * @param id
	 *            分享id
	 * @return
	 */
	private String getRealParm(String id) {
		// Returns the trimmed msg.paras only when result is the string "1". Otherwise it shows an
		// error toast and returns null.
		String content = NetUtil
				.getString(GET_REAL_PARM_URL + id);
		if (content != null) {
			try {
				JSONObject jo = new JSONObject(content);
				String result = jo.getString("result");
				if ("1".equals(result)) {
					String paras = jo.getJSONObject("msg").getString("paras");
					if (!StringUtil.isEmpty(id))
						 return paras.trim();
				}
			} catch (JSONException e) {
				Log.w("OpenShareActivity", "getRealParm error!", e);
			}
		}
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(OpenShareActivity.this,
						com.superlib.R.string.parse_parms_error, Toast.LENGTH_SHORT).show();
			}
		});
		return null;
	}
	/**
	 * 在本应用内打开分享链接
	 * 
	 * @param uri
	 */
	private void toMainActivity(final Uri uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// setPackage restricts resolution to this app's own activities.
			intent.setPackage(getPackageName());
			intent.setData(uri);
			startActivity(intent);
	}
	
}
