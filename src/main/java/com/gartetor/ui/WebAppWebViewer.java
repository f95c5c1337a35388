/*
 * Hosts a web app in a WebView and lets its pages ask the native app for work through a JavaScript
 * bridge. A page calls postNotification on the object registered under ANDROID_JS_BRIDGE. The call
 * moves to the UI thread and is checked against the host recorded by the last in-place load. It is
 * then dispatched by name to scanning, speech input, opening URLs, book downloads, login status or
 * sharing. Answers go back to the page as jsBridge.trigger calls, either at once or from
 * onActivityResult when a started activity returns. Sharing fetches a preview image on a
 * background thread and hands a thumbnail to WxClientApi.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class WebAppWebViewer extends TitledWebViewer {
	
	/**
	 * Name under which setWebClient exposes JsInterfaceBridge to page scripts, so pages reach it
	 * as a global object of that name.
	 */
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";
	
	private SharePopupWindow sharePopup;
	//更换微信用户分享时候的参数 
	private WebViewerParams shareParams;
	private String appHost; // host of the page that the viewer opened: only its pages reach the bridge
	protected Button btnBack;
	

	/**
	 * URLs with this scheme are intercepted in onOverridUrlLoading and never loaded; one that
	 * contains JSBRIDGE_READY makes the viewer call jsBridge.setDevice('android') in the page.
	 */
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	public static final String JSBRIDGE_READY = "NotificationReady";
	/**
	 * Request codes that onActivityResult matches to route each returning activity to its handler;
	 * they must not collide with FILECHOOSER_RESULTCODE from the superclass.
	 */
	public static final int CAPTURE_REQUEST_CODE = 1;
	public static final int SPEECH_REQUEST_CODE = 2;
	public static final int LOGIN_REQUEST_CODE = 3;

	/**
	 * Notification names a page may post; dealNotification compares them exactly, and results are
	 * sent back to the page under the same name.
	 */
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";
	public static final String CLIENT_DOWNLOAD_BOOK = "CLIENT_DOWNLOAD_BOOK";
	public static final String CLIENT_BARCODE_SCANNER = "CLIENT_BARCODE_SCANNER";
	public static final String CLIENT_SPEECH_RECOGNIZER = "CLIENT_SPEECH_RECOGNIZER";
	public static final String CLIENT_EXIT_WEBAPP = "CLIENT_EXIT_WEBAPP";
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";
	public static final String CLIENT_LOGIN_STATUS = "CLIENT_LOGIN_STATUS";
	public static final String CLIENT_SHARE_ITEM = "CLIENT_SHARE_ITEM";

	private BookDownloadProvider bookDownloadProvider;

	@Inject
	public SharedPreferences preferences;

	@Inject
	protected IShelfDao shelfDao;
	protected ImageButton ibtnWebHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
		// The initial page comes only from this extra; without it nothing is loaded here and the
		// title text is left untouched.
		WebViewerParams webViewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
		if (webViewerParams != null) {
			openUrl(webViewerParams);
			title = webViewerParams.getTitle();
			tvTitle.setText(title);
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.titled_webview_gccx);
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		// The title bar stays hidden unless the caller passed a nonzero useClientTool;
		// openNewWebPage passes 1 only when a title is given.
		int useClientTool = getIntent().getIntExtra("useClientTool", 0);
		if (useClientTool == 0) {
			vTitleBar.setVisibility(View.GONE);
		} else {
			vTitleBar.setVisibility(View.VISIBLE);
		}

		boolean isShowWebHomeBtn = getIntent().getBooleanExtra(
				"isShowWebHomeBtn", false);
		if (isShowWebHomeBtn) {
			ibtnWebHome = (ImageButton) findViewById(R.id.ibtnWebHome);
			ibtnWebHome.setVisibility(View.VISIBLE);
			ibtnWebHome.setImageResource(R.drawable.ibtn_web_home);
			ibtnWebHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webClient.goBackToHome();
				}
			});
		}
		initListener();
	}

	protected void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setWebClient() {
		// Exposes JsInterfaceBridge to scripts and routes navigation and error events through
		// WebAppClientCallback.
		webClient.addJavascriptInterface(new JsInterfaceBridge(),
				ANDROID_JS_BRIDGE);
		webClient
				.setWebClientCallback(new WebAppClientCallback());
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}	

	@Override
	protected void onDestroy() {
		// Releases the download provider that onCreate bridged to this activity.
		bookDownloadProvider.destroy();
		super.onDestroy();
	}

	@Override
	public void setGestureDetector() {
		gestureDetector = new GestureDetector(this,
				new MyGestureListener(this));
	}

	private static final String TAG = WebAppWebViewer.class.getSimpleName();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending chooser callback gets exactly one value, null on cancel, and is then cleared
		// so a later chooser starts fresh.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			// A camera capture returns OK with no intent, so the photo is taken from the path the
			// client recorded. A null path becomes an empty File whose exists() is false, leaving
			// result null. A found file is announced to the media scanner.
			if (result == null && data == null && resultCode == RESULT_OK) {
				File cameraFile = new File(webClient
						.getCameraFilePath() == null ? "" : webClient
						.getCameraFilePath());
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					Intent b = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					this.sendBroadcast(b);
				}
			}
			L.i(TAG, "path:" + webClient.getCameraFilePath()
					+ ", " + result);
			mUploadMessage.onReceiveValue(result);
			webClient.setUploadMessage(null);
		} else if (requestCode == CAPTURE_REQUEST_CODE) {
			// The scanner returns its code under CaptureIsbn, which is forwarded to the page as
			// {"message": code}.
			if (resultCode == RESULT_OK && data != null) {
				String isbn = data.getStringExtra("CaptureIsbn");
				postBaseWebMessage(CLIENT_BARCODE_SCANNER, isbn);
			}
		} else if (requestCode == SPEECH_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, result);
			}
		}
	}

	private WxClientApi mClientApi = null;

	/**
	 * Wraps a single string as the message field of the payload.
	 */
	private void postBaseWebMessage(String name, String message) {
		postWebMessage(name, "message", message);
	}

	private void postWebMessage(String name, String parmName, String parmValue) {
		// JSONObject.quote escapes key and value, so parmName status with parmValue 1 becomes
		// {"status":"1"}, a literal object in the generated script.
		String jsonStr = String.format("{%s:%s}", JSONObject.quote(parmName), JSONObject.quote(parmValue));
		postWebMessage(name, jsonStr);
	}

	private void postWebMessage(String name, JSONObject jsonObject) {
		postWebMessage(name, jsonObject.toString());
	}

	private void postWebMessage(String name, String jsonStr) {
		// For example, jsBridge.trigger('CLIENT_LOGIN_STATUS', {"status":"1"}); the name is placed
		// inside single quotes as is.
		String jsCode = String.format(
				"jsBridge.trigger('%s', %s)", name, jsonStr);
		executeJavaScript(jsCode);
	}

	public class JsInterfaceBridge {
		/**
		 * JavascriptInterface methods run on a WebView background thread, so the work is posted to
		 * the UI thread, where views and activities may be touched.
		 */
		@JavascriptInterface
		public void postNotification(String name, String value) {
			runOnUiThread(new DealNotificationRunnable(name, value));
		}
	}

	public class WebAppClientCallback extends WebClientCallback {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onOverridUrlLoading(WebView webView, String url) {
			if (url.startsWith(JSBRIDGE_PROTOCOL)) {
				if (url.contains(JSBRIDGE_READY)) {
					webView.loadUrl("javascript:jsBridge.setDevice('android')");
				}
			} else if (url.startsWith("tel:")) {
				startPhoneCall(url);
			} else {
				webView.loadUrl(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error makes the title bar visible, even when useClientTool had hidden it.
			vTitleBar.setVisibility(View.VISIBLE);
			L.e("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			L.e("received SSL erroe : " + error);
		}
	}

	/**
	 * Names that match no constant are ignored. name must not be null, since most branches call
	 * equals on it.
	 */
	public void dealNotification(String name, String value) {
		Log.v(TAG, "request action : " + name);
		if (name.equals(CLIENT_BARCODE_SCANNER)) {
			openScanner();
		} else if (name.equals(CLIENT_SPEECH_RECOGNIZER)) {
			openSpeechRecognizer();
		} else if (name.equals(CLIENT_EXIT_WEBAPP)) {
			finish();
		} else if (name.equals(CLIENT_OPEN_URL)) {
			openUrl(value);
		} else if (name.equals(CLIENT_DOWNLOAD_BOOK)) {
			// The bookshelf dialog appears only when a download task was actually queued.
			if (openDownloadBook(value)) {
				showBookShelfDialog(R.string.already_add_to_bookshelf);
			}
		} else if (name.equals(CLIENT_CUSTOM_MENU)) {
			showClientCustomMenu(value);
		} else if (CLIENT_LOGIN_STATUS.equals(name)) {
			// Status 1 means an online login; both the unlogged and the offline modes report 0.
			boolean isLogin = SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE;
			postWebMessage(CLIENT_LOGIN_STATUS, "status", (isLogin ? 1 : 0) + "");
		} else if (name.equals(CLIENT_SHARE_ITEM)) {
			toShare(value);
		}
	}

	/**
	 * Shared by toShare, the fetch thread and shareToWenXin; isFinish true means the image fetch
	 * ended, failed or was not needed.
	 */
	private Bitmap bitmap;
	private boolean isFinish = false;

	private void toShare(String value) {
		if (!TextUtils.isEmpty(value)) {
			shareParams = JsonParser.parseWebViewShareParams(value);
			// The image is fetched only when no bitmap is held and the URL is valid; otherwise
			// isFinish is set at once so sharing proceeds without waiting.
			if(bitmap == null && StringHelper.isValidateUrl(shareParams.getImgUrl())){
				getBitmap(shareParams.getImgUrl());
			}else{
				isFinish = true;
			}
			// The popup is created once and reused. Its listener reads shareParams when sharing,
			// so a later call with new JSON shares the latest values.
			if (sharePopup == null) {
				sharePopup = new SharePopupWindow(this, new ShareListener() {

					@Override
					public boolean shareByYixin() {
						return false;
					}

					@Override
					public boolean shareByWeixinFriends() {
						return shareToWenXin(true, true);
					}

					@Override
					public boolean shareByWeixinFriend() {
						return shareToWenXin(true, false);
					}

					@Override
					public ShareBean getShareBean() {
						ShareBean sb = new ShareBean();
						sb.setType(5);
						sb.setUrl(shareParams.getUrl());
						sb.setSubject(shareParams.getTitle());
						sb.setContent(shareParams.getContent());
						sb.setImgPath(shareParams.getImgUrl());
						return sb;
					}
				});
			}
			sharePopup.show();
		}
	}

	/**
	 * Returns true when there is nothing to share or the page was sent, and false only when
	 * isAppInfo is false. If the image is not ready it waits 3000 ms once, then attaches it only
	 * if the fetch has finished. The bitmap is scaled to 50 by 50 for the thumbnail, and the
	 * original is recycled and cleared so the next toShare fetches again.
	 */
	private boolean shareToWenXin(boolean isAppInfo, boolean isFriends) {
		if(shareParams == null){
			return true;
		}
		if( !isFinish){
			SystemClock.sleep(3000);
		}
		Bitmap reSizeBitmap = null;
		if(isFinish && bitmap != null){
			reSizeBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			bitmap.recycle();
			bitmap = null;
		}
		if (isAppInfo) {
			if (mClientApi == null) {
				mClientApi = WxClientApi.getInstance(this.getApplicationContext());
			}
			mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), reSizeBitmap, shareParams.getContent(), isFriends);
			return true;
		}
		return false;
	}

	private void getBitmap(String url) {
		new GetBitmapThrad(url).start();
	}

	class GetBitmapThrad extends Thread {
		private String url;

		public GetBitmapThrad(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Success and both failures all set isFinish so shareToWenXin stops waiting; a
				// stream that does not decode leaves bitmap null, and the share goes without an
				// image.
				bitmap = BitmapFactory.decodeStream(new URL(url)
						.openStream());
				isFinish = true;
			} catch (MalformedURLException e) {
				isFinish = true;
				e.printStackTrace();
			} catch (IOException e) {
				isFinish = true;
				e.printStackTrace();
			}
		}
	}

	public void showClientCustomMenu(String value) {

	}

	public void openSpeechRecognizer() {
		Intent intent = new Intent(this, SpeechActivity.class);
		startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}

	public void openScanner() {
		Intent intent = new Intent(this, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		// The scan result arrives in onActivityResult under CAPTURE_REQUEST_CODE.
		startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	/**
	 * Parses the page's JSON. When its checkLogin is 1, nothing opens unless checkLogin() reports
	 * an online login, and a login prompt may appear instead.
	 */
	public void openUrl(String jsonString) {
		if (TextUtils.isEmpty(jsonString))
			return;

		WebViewerParams webViewerParams = JsonParser
				.parseWebViewParams(jsonString);

		if (webViewerParams != null) {
			if (webViewerParams.getCheckLogin() == 1) {
				if (checkLogin()) {
					openUrl(webViewerParams);
				}
			} else {
				openUrl(webViewerParams);
			}
		}
	}

	public void openUrl(WebViewerParams params) {
		if (TextUtils.isEmpty(params.getUrl())) {
			return;
		}
		// loadType 0 loads in this viewer, 1 starts a new instance of this activity class, and 2
		// hands the URL to an external ACTION_VIEW handler; other values do nothing.
		if (params.getLoadType() == 0) {
			openUrlSelf(params.getUrl());
		} else if (params.getLoadType() == 1) {
			openNewWebPage(params.getUrl(), params.getTitle());
		} else if (params.getLoadType() == 2) {
			openWebBrowser(params.getUrl());
		}
	}

	public void openUrlSelf(String url) {
		// The host recorded here is what DealNotificationRunnable compares against; only in-place
		// loads update it.
		appHost = Uri.parse(url).getHost();
		loadUrl(url);
	}

	public void openNewWebPage(String url, String title) {
		// getClass() makes a subclass open another instance of itself. useClientTool is 1 only
		// when a title is given, so untitled pages open without a title bar.
		Intent intent = new Intent(this, getClass());
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("useClientTool", TextUtils.isEmpty(title) ? 0 : 1);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	public void openWebBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	private Dialog dlg;

	/**
	 * Returns true only for an online login. When unlogged it shows a login prompt, without
	 * stacking a second one while one is showing, and returns false. Any other mode shows a
	 * no-network toast and returns false.
	 */
	public boolean checkLogin() {
		boolean result = false;
		if (SaveLoginInfo.getMode(this) == SaveLoginInfo.UNLOGIN) {
			if (dlg == null || !dlg.isShowing()) {
				dlg = new CustomerDialog(this)
						.setMessage(R.string.please_login_msg)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										// A stored school id of -1 sends the user to school
										// selection first, otherwise to login; configured actions
										// in ApplicationConfig take precedence over the default
										// activities.
										if (SaveLoginInfo
												.getSchoolId(WebAppWebViewer.this) == -1) {
											if (ApplicationConfig.SelectSchoolAction != null) {
												intent.setAction(ApplicationConfig.SelectSchoolAction);
											} else {
												intent.setClass(
														WebAppWebViewer.this,
														SchoolDistrictActivity.class);
											}
										} else {
											if (ApplicationConfig.LoginAction != null) {
												intent.setAction(ApplicationConfig.LoginAction);
											} else {
												intent.setClass(
														WebAppWebViewer.this,
														LoginActivity.class);
											}
										}
										startActivityForResult(intent,
												LOGIN_REQUEST_CODE);
										overridePendingTransition(
												R.anim.slide_in_bottom,
												R.anim.alpha_out);
									}
								}).setNegativeButton(R.string.no, null);
				dlg.show();
			}
		} else if (SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE) {
			result = true;
		} else {
			ToastManager.showNoNetWorkMessage(this);
		}
		return result;
	}

	public boolean openDownloadBook(String jsonString) {
		boolean result = false;
		Book book = JsonParser.parseWebBook(jsonString);
		if (book != null) {
			// For a nonzero book type the download URL is taken from bookProtocol. The book is
			// queued only when bookProtocol is non-empty. Its cover is then fetched into the cover
			// file path and the download is recorded in statistics.
			book.book_source = 4;
			if (book.getBookType() != 0) {
				book.pdzUrl = book.bookProtocol;
			}
			if (book != null && !TextUtils.isEmpty(book.bookProtocol)) {
				bookDownloadProvider.addTask(book, shelfDao, null);
				bookDownloadProvider.downloadCover(this, String.valueOf(book.ssid), book.cover,
						UtilBookFileCover.getCoverFile(book).getAbsolutePath());

				StatWrapper.onDownloadBook(this, NetUtil.encodeParams(book
						.toNameValuePairs()));
				result = true;
			}
		}
		return result;
	}

	private void showBookShelfDialog(int message) {
		// When this activity runs inside a parent activity the dialog uses the parent's context;
		// otherwise it uses this one.
		Context context = getParent();
		if (context == null) {
			context = this;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.prompt)
				.setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoBookShelf();
							}
						}).setNegativeButton(R.string.i_know, null).create()
				.show();
	}

	private void gotoBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		// CLEAR_TOP reuses a shelf already in the task and closes the activities above it, this
		// viewer included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	private void startPhoneCall(String url) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(callIntent);
	}

	class DealNotificationRunnable implements Runnable {
		private String name;
		private String value;

		public DealNotificationRunnable(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public void run() {
			// The current page's host must equal appHost for the request to run; String.valueOf
			// turns a null URL into the text null, and requests from any other host are dropped
			// without notice.
			if (TextUtils.equals(appHost, Uri.parse(String.valueOf(webClient.getWebView().getUrl())).getHost())) {
				dealNotification(name, value);
			}
		}
	}

}
