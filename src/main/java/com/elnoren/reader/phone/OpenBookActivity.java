/*
 * Opens a book from the data URL of the starting intent. onCreate sets up an AsynPathRequestHelper
 * bound to this activity and then calls openBook for page type 0 and page 0. openBook reads the
 * ssid and usestyle query parameters and needs a non-empty ssid. It stops when usestyle is 2 and
 * the shelf already has that ssid. Otherwise it hands the URL, action, uniqueId and page position
 * to PathRequestActivity for a result. Any result other than RESULT_OK is forwarded to the helper.
 */
package com.elnoren.reader.phone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.util.AlertDialogUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.activity.RoboActivity;

public class OpenBookActivity extends RoboActivity {
	protected static final int PATH_REQUEST = 1;
	@Inject
	public IShelfDao shelfDao;
	
	@Inject
	@Named(value="uniqueId")
	public String uniqueId;
	
	private AsynPathRequestHelper pathRequestHelper;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// RoboActivity injects shelfDao and uniqueId during super.onCreate, so this call must come
		// before openBook reads them.
		super.onCreate(savedInstanceState);
		Log.d("OpenBookActivity", "onCreate...");
		
		final Intent intent = getIntent();
		String url = intent.getDataString();
		
		pathRequestHelper = new AsynPathRequestHelper(){
				@Override
				protected void proccesPathResponse(String url, PathResponse pr) {
				}
			};
		pathRequestHelper.setContext(this);
		
		openBook(url, 0, 0);

	}
	
	/**
	 * Returns false when the URL can't be parsed, has no ssid, or names a book already on the
	 * shelf; otherwise returns true after trying to launch the path request.
	 */
	public boolean openBook(String url, int page_type, int page_no){
		URI uri = null;
		boolean result = false;
		List<NameValuePair> list = null;
		try {
			// A malformed URL throws URISyntaxException and a null URL throws
			// NullPointerException; both land in the catch below and give false.
			uri = new URI(url);
			list = URLEncodedUtils.parse(uri, "gbk");
		}
		catch (Exception e) {
			Log.e("OpenBookActivity", "url parse error", e);
			return result;
		}
		
		int usestyle = -1;
		String ssid = null;
		// When a name repeats, the last value wins; usestyle stays -1 when absent, so the shelf
		// check below is skipped.
		for (NameValuePair pairs : list) {
			if (pairs.getName().equals("ssid")) {
				ssid = pairs.getValue();
				continue;
			}
			
			if (pairs.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(pairs.getValue());
			}
		}

		if (StringUtil.isEmpty(ssid))
			return result;
		
		// Only usestyle 2 checks the shelf; it shows an alert and stops when the ssid is already
		// stored.
		if(usestyle == 2){
			if(shelfDao.isExist(ssid)){
				AlertDialogUtil.alert(this, "这本书已经存在!");
				return result;
			}
		}
		
		try {
			Log.v("zyl","--------"+url);
			Intent intent = new Intent();
			// NO_HISTORY keeps PathRequestActivity off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this,PathRequestActivity.class);
			intent.putExtra("bookProtocal", url);
			intent.putExtra("readerAction",
					ConstantModule.ReaderExAction);
			intent.putExtra("uniqueId", uniqueId);
			
			intent.putExtra("page_type", page_type);
			intent.putExtra("page_no", page_no);
			
			// The PATH_REQUEST code ties this launch to the check in onActivityResult.
			startActivityForResult(intent, PATH_REQUEST);
		} catch (ActivityNotFoundException e) {
			Log.e("OpenBookActivity", "ActivityNotFound", e);
		}
		result = true;

		return result;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == PATH_REQUEST) {
			if (resultCode != Activity.RESULT_OK) {
				// The failing result code becomes the message's what value for the helper.
				pathRequestHelper.sendEmptyMessage(resultCode);
			}
		}
	}
	
	}
