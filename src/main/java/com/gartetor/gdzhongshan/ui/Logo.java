/*
 * Launch screen that records this app's fixed school and area in local storage and picks where to
 * go after a short pause. delayStart uses a push-notification intent, then a "goethe:" or
 * "mobilelib:" view link, and otherwise fetches splash image URLs on a worker thread. In that last
 * case it warms or downloads the images before forwarding. forwardSplash always opens MainActivity
 * first and puts the chosen screen on top. The shared isExit flag, set by the back key, stops any
 * pending forward.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.gartetor.WebInterfaces;
import com.gartetor.gdzhongshan.LoginActivity;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.gdzhongshan.util.Utils;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Logo extends com.gartetor.ui.Logo {

	/**
	 * Main-thread handler used both for delayed forwarding and for posting image work back from
	 * the worker thread.
	 */
	private Handler mHandler;
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	private String LOGO = "/images/logos/schools/2921/logo_phmbl.png";
	private String OPACURL = "http://203.0.113.10:8080/sms/opac/search/showiphoneSearch.action";
	private String DOMAIN = "203.0.113.10:8080";
	/**
	 * Filled on the worker thread from the splash response and passed to SplashActivity2; it stays
	 * empty when the fetch fails.
	 */
	private ArrayList<String> mImgUrlList;
	private boolean isExit = false;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Intent mIntent;

	/**
	 * The handler and list are created before super.onCreate, so any hook the base class calls
	 * from there finds them non-null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mHandler = new Handler();
		mImgUrlList = new ArrayList<String>();
		super.onCreate(savedInstanceState);
	};

	/**
	 * Requires updateSchools to have set both DAOs first, or the insert calls fail on null fields.
	 */
	private void insertSchoolInfo() {
		
		String domainString = null;
		try {
			// If encoding throws, domainString stays null and is stored as null.
			domainString = URLEncoder.encode(DOMAIN, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The school_id and area_id strings must parse as integers, or parseInt throws. The school
		// gets a full logo URL, while the area below stores only the path.
		SchoolInfo school = new SchoolInfo(
				Integer.parseInt(getResources().getString(R.string.school_id)),
				getResources().getString(R.string.app_title),
				"http://" + WebInterfaces.DOMAIN + LOGO, OPACURL, domainString,
				Integer.parseInt(getResources().getString(R.string.area_id)),
				0, "", "", "", "");
		
		schoolsDao.insertOrUpdate(school);
		
		AreaInfo area = new AreaInfo(
				Integer.parseInt(getResources().getString(R.string.area_id)),
				LOGO,
				getResources().getString(R.string.app_title),
				WebInterfaces.DOMAIN, 
				WebInterfaces.BOOK_DOMAIN, 
				WebInterfaces.ENG_DOMAIN, 
				WebInterfaces.JOUR_DOMAIN, 
				WebInterfaces.NP_DOMAIN, 
				WebInterfaces.QW_DOMAIN, 
				WebInterfaces.WAP_DOMAIN);

		areaDao.insertOrUpdate(area);
	}
	
	protected void updateSchools() {

		schoolsDao = SqliteSchoolsDao.getInstance(Logo.this);
		areaDao = SqliteAreaDao.getInstance(Logo.this);
		insertSchoolInfo();
	}
	
	/**
	 * Worked order: a push intent wins, then a parsed link, then the network splash path. A
	 * non-null bundle always yields an intent unless it holds "login" and the user already
	 * matches.
	 */
	protected void delayStart() {
		mIntent = getPushNotificationIntent();
		if (mIntent == null) {
			Bundle bundle = parseProtocal();
			if (bundle != null) {
				if (bundle.containsKey("login")) {
					if (checkNeedLogin(bundle.getString("username"))) {
						// 需要登录
						mIntent = new Intent(this, LoginActivity.class);
						mIntent.putExtras(bundle);
					}
				} else {
					// 无需登录
					mIntent = new Intent(this, MainActivity.class);
					mIntent.putExtras(bundle);
				}
			}
		}
		// A target is already known, so it waits one second; isExit is checked before posting and
		// again when the delay ends.
		if (mIntent != null) {
			if (!isExit) {
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isExit) {
								forwardSplash();
							}
						}
					}, 1000);
				}
			}
		} else {
			new Thread(new Runnable() {
				
				public void run() {
					try {
						// get splash images
						String resultSplash = NetUtil
								.getString(WebInterfacesZS.SPLASH);
						
						if (resultSplash != null
								&& !resultSplash.trim().equals("")) {
							JSONObject joResult = new JSONObject(resultSplash);
							
							// Images are used only when "result" is 1 and "list" is a non-empty
							// array; anything else leaves mImgUrlList empty.
							if (joResult.optInt("result") == 1) {
								JSONArray jaImage = joResult.optJSONArray("list");
								
								if (jaImage != null && jaImage.length() != 0) {
									for (int i = 0; i < jaImage.length(); i++) {
										mImgUrlList.add(jaImage.optString(i));
									}
									
									for (final String imgUrl : mImgUrlList) {
										if (imgUrl != null
												&& !imgUrl.trim().equals("")) {
											
											// Image loading is posted to the main thread. The
											// cache file name is the absolute hash of the URL, so
											// a later launch finds the file this download saves.
											mHandler.post(new Runnable() {
												
												public void run() {
													String imgPath = Utils.getAppHomeImagePath(Logo.this)
															+ File.separator
															+ Math.abs(imgUrl.hashCode())
															+ ".jpg";
													File imgFile = new File(imgPath);
													
													if (imgFile.exists()) {
														// A cached file is only loaded to warm the loader's
														// cache; no listener is needed.
														mImageLoader.loadImage(
														        Uri.fromFile(imgFile).toString(), null);
													} else {
														mImageLoader.loadImage(imgUrl, new ImageLoadingListenerImpl(){
															@Override
															public void onLoadingComplete(String imageUri,
																	View view, Bitmap loadedImage) {
																// Saving happens only with external storage and a
																// decoded bitmap; otherwise the image is shown this
																// time but fetched again next launch.
																if (Utils.supportExternalStorage()) {
																	if (loadedImage != null) {
																		String imagePath = Utils.getAppHomeImagePath(Logo.this);
																		File imageDir = new File(imagePath);
																		if (!imageDir.exists()) {
																			imageDir.mkdirs();
																		}
																		
																		File imageFile = new File(imageDir, new StringBuilder().append(Math.abs(imageUri.hashCode())).append(".jpg").toString());
																		Utils.saveJPEGToSD(Logo.this, loadedImage, imageFile);
																	}
																}
															}
														});
													}
												}
											});
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs whether the fetch succeeded or threw, so the app always moves on
						// after three seconds unless back was pressed.
						if (!isExit) {
							if (mHandler != null) {
								mHandler.postDelayed(new Runnable() {
									public void run() {
										if (!isExit) {
											forwardSplash();
										}
									}
								}, 3000);
							}
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * MainActivity is started before the target so it sits underneath when the target closes.
	 */
	protected void forwardSplash() {
		startActivity(new Intent(this, MainActivity.class));
		if (mIntent != null) {
			startActivity(mIntent);
		} else {
			startActivity(new Intent(this, SplashActivity2.class).putStringArrayListExtra("imgList", mImgUrlList));
		}
		finish();
	}
	
	public void onBackPressed() {
		// Setting isExit first makes any pending delayed forward do nothing.
		isExit = true;
		finish();
	}
	
	public void finish() {
		super.finish();
		// Applied on every finish, including the one in forwardSplash.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Example: a link naming user "a" while the saved login is "b" returns true, as do an empty
	 * name or an unlogged state.
	 */
	private boolean checkNeedLogin(String username) {
    	if (TextUtils.isEmpty(username)
    	        || (SaveLoginInfo.getMode(getApplicationContext()) == SaveLoginInfo.UNLOGIN)
    	        || (!username.equals(SaveLoginInfo.getUsername(getApplicationContext())))) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Returns null unless the intent is a VIEW with data and a known scheme; null sends delayStart
	 * to the splash fetch.
	 */
	private Bundle parseProtocal() {
    	Bundle bundle = null;
    	
    	String action = getIntent().getAction();
    	if (action != null && action.equals(Intent.ACTION_VIEW)) {
    		Uri uri = getIntent().getData();
    		if (uri != null) {
    			String scheme = uri.getScheme();
    			if (!TextUtils.isEmpty(scheme)) {
    				if ("goethe".equals(scheme)) {
    					bundle = parseGeotheProtocal(uri);
    				} else if (!StringUtil.isEmpty(scheme) && "mobilelib".equals(scheme)) {
    					bundle = parseMobilelibProtocal(uri);
    				}
    			}
    		}
    	}
    	
    	return bundle;
    }
	
	private Bundle parseGeotheProtocal(Uri uri) {
    	String urlPath;
    	
    	Bundle bundle = new Bundle();
    	
    	// url路径
    	String UrlInformation = uri.toString();
    	int index = UrlInformation.indexOf("goethe://");
    	if (index > -1 && UrlInformation.length() > (index+9)) {
    		urlPath = UrlInformation.substring(index+9);
    		bundle.putString("CaptureIsbn", urlPath);
    	}
    	return bundle;
    }
	
	private Bundle parseMobilelibProtocal(Uri uri) {
    	Bundle bundle = new Bundle();
    	
    	List<String> params = uri.getPathSegments();
    	if (params != null) {
    		// Only a path segment equal to "login" copies the query pairs and sets the flag;
    		// without it the bundle stays empty.
    		for (String param : params) {
    			// 是否需要登录
    			if (param.equals("login")) {
    				List<NameValuePair> kvs = NetUtil.parseParams(uri.getQuery());
    				for (NameValuePair kv : kvs) {
    					bundle.putString(kv.getName(), kv.getValue());
    				}
    				bundle.putBoolean("login", true);
    			}
    		}
    	}
    	
    	return bundle;
	}
}
