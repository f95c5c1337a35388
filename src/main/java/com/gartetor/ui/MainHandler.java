package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gartetor.util.StringUtil;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.BookInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.superlib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainHandler {
	private Activity mActivity;
	private Bundle bookData = null;
	private ActivityIntent tempIntent = null;
	
	public static final int LOADING_BORROWING_INFORMATION = 500;
	public static final int CAPTURE_REQUEST_CODE = 991;
	public static final int LOGIN_REQUEST_CODE = 992;
	public static final int CAPTURE_LOADING_CODE = 993;
	public static final int LOADING_FROM_SHARE = 1001;

	public static final int LOGIN_REQUEST_FROM_SHARE_CODE = 995;
	
	public MainHandler(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 有来自外界uri时用于获取uri中的数据
	 */
	public void getIntentData() {
		String action = mActivity.getIntent().getAction();
		if(StringUtil.isEmpty(action)) {
			return;
		}
		if (action.equals(Intent.ACTION_VIEW)) {
			//根据uri判断是不是他人分享
			getShareData();
		}
	}
	
	@SuppressLint("NewApi")
	private void getShareData() {
		Uri uri = mActivity.getIntent().getData();
		String sShareNewsType = uri.getQueryParameter("shareMediaType");
		if (StringUtil.isEmpty(sShareNewsType)) {
			return;
		}
		String source = uri.getQueryParameter("source");
		if (StringUtil.isEmpty(source)) {
			source = "";
		}
		int shareNewsType = Integer.parseInt(sShareNewsType);
		Intent intent = null;
		if (shareNewsType == 8) {// 我的专栏,
			String uuid = uri.getQueryParameter("id");
			String sharenewsurl = uri.getQueryParameter("sharenewsurl");
			if (sharenewsurl == null) {
				return;
			}
			if (sharenewsurl.contains("?")) {
				sharenewsurl += "&id=" + uuid;
			} else {
				sharenewsurl += "?id=" + uuid;
			}
			intent = new Intent();
			intent.putExtra("zsRssShare", 1);
			intent.putExtra("sharenewsurl", sharenewsurl);
			intent.putExtra("id", uuid);
			intent.putExtra("type", 16);
			intent.putExtra("source", source);
			intent.setClass(mActivity, ShareCallBackRssActivity.class);
		} else if (shareNewsType == 1) {// 视频界面
			String cataId = uri.getQueryParameter("cataId");
			String siteId = uri.getQueryParameter("siteID");
			String id = uri.getQueryParameter("id");
			intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("type", 5);
			intent.putExtra("chnlUuid", siteId);
			intent.putExtra("cataId", cataId);
			intent.putExtra("source", source);
			intent.setClass(mActivity, ShareCallBackRssActivity.class);
		} else if (shareNewsType == 4) { // 报纸
			String id = uri.getQueryParameter("id");
			String chnlUuid = uri.getQueryParameter("dxid");
			intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("type", 2);
			intent.putExtra("chnlUuid", chnlUuid);
			intent.setClass(mActivity, ShareCallBackRssActivity.class);
		}
		// 图书
		else if (shareNewsType == 0) {
			String dxNumber = uri.getQueryParameter("dxNumber");
			String d = uri.getQueryParameter("d");

			String sLangguage = uri.getQueryParameter("languageType");
			boolean bChinese = "0".equals(sLangguage);
			bookData = new Bundle();
			bookData.putCharSequence(BookDetailActivity.D, d);
			bookData.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
			bookData.putBoolean(BookDetailActivity.LANGUAGE, bChinese);
			bookData.putInt("_key_WeiXinLoading_type", 1);
			intent = new Intent();
			intent.putExtras(bookData);
			intent.setClass(mActivity, WeiXinLoadingActivity.class);
		} else if (shareNewsType == 2) {
			// 期刊
			String dxNumber = uri.getQueryParameter("dxNumber");
			String d = uri.getQueryParameter("d");

			String sLangguage = uri.getQueryParameter("languageType");
			boolean bChinese = "0".equals(sLangguage);
			Bundle data = new Bundle();
			data.putCharSequence(JournalDetailActivity.D, d);
			data.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
			data.putBoolean("JournalDetailActivity_lanuage_chinese", bChinese);
			data.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
			intent = new Intent();
			intent.putExtras(data);
			intent.setClass(mActivity, JournalDetailActivity.class);
		} else if (shareNewsType == 3) { // 学库
			String json = null;
			String sJson = uri.getQueryParameter("json");
			try {
				json = sJson == null ? null : URLDecoder.decode(
						sJson, "utf-8");
				if (json != null && json.startsWith("%")) {
					json = URLDecoder.decode(json, "utf-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (json == null || json.isEmpty()) {
				intent = null;
			} else {
				BookInfo bookInfo = BookInfo.getObjectByJson(json);
				intent = new Intent(mActivity, OpdsBookDetailActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("bookInfo", bookInfo);
			}
		} else if (shareNewsType == 6) { // 超星报刊
			String dxid = uri.getQueryParameter("dxNumber");
			String d = uri.getQueryParameter("d");
			String jsonurl = String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP,
					dxid, d);
			intent = new Intent(mActivity, NewsPaperWebViewer.class);
			intent.putExtra("jsonurl", jsonurl);
			intent.putExtra("dxid", dxid);
		}
		if (intent != null) {
			if(needShowLogin(shareNewsType)) {
				tempIntent = new ActivityIntent(intent, R.anim.slide_in_bottom, R.anim.hold);
				tempIntent.setRequestCode(LOADING_FROM_SHARE);
			} else {
				mActivity.startActivityForResult(intent, LOADING_FROM_SHARE);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		}
	}

	private boolean needShowLogin(int shareNewsType) {
		if ((shareNewsType == 0 || shareNewsType == 2
				|| shareNewsType == 6 || shareNewsType == 4)
				&& SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			boolean needLogin = true;
			if (shareNewsType == 4) {
				int schoolId = SaveLoginInfo.getSchoolId(mActivity);
				if (schoolId >= 0) {
					SqliteCollectionsDao collectionsDao = SqliteCollectionsDao
							.getInstance(mActivity.getApplicationContext());
					RssCollectionsInfo rci = collectionsDao.getSiteInfo(
							mActivity.getString(R.string.site_id_my_newspaper), schoolId,
							"guest");
					if (rci != null && rci.getNeedLogin() != 1)
					{
						needLogin = false;
					}
				}
			}
			if(needLogin){
				showLogin();
				return true;
			}
		}
		return false;
	}
	
	private void showLogin() {
		Intent intent = new Intent();
		if(SaveLoginInfo.getSchoolId(mActivity) == -1){
			if(ApplicationConfig.SelectSchoolAction != null){
				intent.setAction(ApplicationConfig.SelectSchoolAction);
			} else {
				intent.setClass(mActivity, SchoolDistrictActivity.class);
			}
		} else {
			if(ApplicationConfig.LoginAction != null){
				intent.setAction(ApplicationConfig.LoginAction);
			} else {
				intent.setClass(mActivity, LoginActivity.class);
			}
		}
		mActivity.startActivityForResult(intent, LOGIN_REQUEST_FROM_SHARE_CODE);
		mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean toDo = false;
		if(requestCode == LOADING_BORROWING_INFORMATION) {
			toDo = true;
			if(resultCode == 1) {
				Intent intent = new Intent(mActivity, BorrowingInformationWebViewer.class);
				intent.putExtra("url", data.getStringExtra("url"));
				intent.putExtra("title", data.getStringExtra("title"));
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);	
			} else if(resultCode == 2) {
				Intent intent = new Intent(mActivity, PersonalCenter.class);
				intent.putExtra("pcInfo", data.getParcelableArrayListExtra("pcInfo"));				
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		} else if(requestCode == LOADING_FROM_SHARE) {
			toDo = true;
		} else if(requestCode == LOGIN_REQUEST_FROM_SHARE_CODE) {
			toDo = true;
			if(tempIntent != null && resultCode == Activity.RESULT_OK) {
				int rCode = tempIntent.getRequestCode();
				// Integer.MIN_VALUE marks an intent without a request code
				if(rCode != Integer.MIN_VALUE) {
					mActivity.startActivityForResult(tempIntent.getIntent(), rCode);
				} else {
					mActivity.startActivity(tempIntent.getIntent());
				}
			}
		}
		return toDo;
	}
}
