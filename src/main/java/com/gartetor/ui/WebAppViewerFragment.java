/*
 * Hosts a web page in a WebView managed by a WebClient helper and lets that page ask the host app
 * for native features. Page script calls postNotification on the object registered as
 * "androidjsbridge". Each call is moved to the UI thread and reaches dealNotification only when
 * the current page's host matches appHost, which openUrlSelf records. Results from the scanner,
 * speech and book-path activities return through onActivityResult and are pushed back into the
 * page as jsBridge.trigger calls built by the postWebMessage overloads. WebViewerParams from the
 * arguments bundle drives the title bar, the back and home buttons and the first load, so
 * onCreateView must run before any other method touches views or webClient.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.rss.RssImageActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppViewerFragment extends DefaultFragment {
	protected static final String TAG = WebAppViewerFragment.class.getSimpleName();
	
	/**
	 * URLs with this prefix are consumed in onOverridUrlLoading and never loaded; only the ready
	 * handshake gets a reply.
	 */
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	/**
	 * Name under which JsInterfaceBridge is exposed to page script.
	 */
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";
	
	/**
	 * Event names are shared by both directions: the page sends them through postNotification, and
	 * the scanner, speech, login-status and shelf events are also sent back as the first argument
	 * of jsBridge.trigger.
	 */
	public static final String JSBRIDGE_READY = "NotificationReady";
	public static final String CLIENT_BARCODE_SCANNER = "CLIENT_BARCODE_SCANNER";
	public static final String CLIENT_SPEECH_RECOGNIZER = "CLIENT_SPEECH_RECOGNIZER";
	public static final String CLIENT_SHARE_ITEM = "CLIENT_SHARE_ITEM";
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";
	public static final String CLIENT_DOWNLOAD_BOOK = "CLIENT_DOWNLOAD_BOOK";
	public static final String CLIENT_READ_BOOK = "CLIENT_READ_BOOK";
	public static final String CLIENT_EXIT_WEBAPP = "CLIENT_EXIT_WEBAPP";
	public static final String CLIENT_LOGIN_STATUS = "CLIENT_LOGIN_STATUS";
	public static final String CLIENT_AUDIO_PLAYER = "CLIENT_AUDIO_PLAYER";
	public static final String CLIENT_BOOKS_ON_SHELF = "CLIENT_BOOKS_ON_SHELF";
	public static final String CLIENT_VIDEO_PLAYER = "CLIENT_VIDEO_PLAYER";
	
	public static final int OPEN_BOOK_ERROR = -1;
	public static final int OPEN_BOOK_READ = 1;
	public static final int OPEN_BOOK_DOWNLOAD = 2;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to route each
	 * result.
	 */
	public static final int FILECHOOSER_RESULTCODE = 12;
	public static final int CAPTURE_REQUEST_CODE = 1;
	public static final int SPEECH_REQUEST_CODE = 2;
	public static final int LOGIN_REQUEST_CODE = 3;
	public static final int PATH_REQUEST_CODE = 4;

	protected WebClient webClient;
	/**
	 * Replaced on every CLIENT_SHARE_ITEM; the share listener and showToWenXin read it only when
	 * the user shares, so they use the latest request.
	 */
	protected WebViewerParams shareParams;
	protected String title;
	protected BookDownloadProvider bookDownloadProvider;
	protected AsynPathRequestHelper pathRequestHelper;
	@SuppressWarnings("deprecation")
	protected Dialog dlg;
	/**
	 * Built on the first share request and reused afterwards.
	 */
	protected SharePopupWindow sharePopup;
	/**
	 * Read from the arguments in onCreateView; showClientTool and showWebHomeBtn write back into
	 * it so later checks see the current state.
	 */
	protected WebViewerParams webViewerParams;
	
	protected View mParentView;
	private View mViewWebContent;
	protected View vTitleBar;
    protected TextView tvTitle;
    protected ImageView ivTitle;
	protected Button btnBack;
	protected ImageButton ibtnWebHome;
	protected WebView mWebView;
	/**
	 * Stays null until openUrlSelf runs.
	 */
	private String appHost; // host of the page that the viewer opened: only its pages reach the bridge
	
	/**
	 * Created lazily on the first WeChat share.
	 */
	protected WxClientApi mClientApi = null;
	@Inject
	protected IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	public String uniqueId;
	@Inject
	public SharedPreferences preferences;
	
	public static WebAppViewerFragment newInstance(WebViewerParams params) {
		WebAppViewerFragment fragment = new WebAppViewerFragment();
		initFragment(fragment, params);
		return fragment;
	}

	/**
	 * Stores the params under "webViewerParams", the key onCreateView reads back; it is static and
	 * protected so subclasses can build their own instances the same way.
	 */
	protected static void initFragment(Fragment f, WebViewerParams params) {
		Bundle args = new Bundle();
		args.putParcelable("webViewerParams", params);
		f.setArguments(args);
	}
	
	/**
	 * @param isShow 标题栏是否显示
	 */
	public void showClientTool(boolean isShow) {
		// The flag is recorded as 1 or 0, so useClientTool reports what is now visible;
		// tempShowClientTool changes only the visibility.
		if (isShow) {
			vTitleBar.setVisibility(View.VISIBLE);
			webViewerParams.setUseClientTool(1);
		} else {
			vTitleBar.setVisibility(View.GONE);
			webViewerParams.setUseClientTool(0);
		}
	}
	
	/**
	 * @return 是否允许使用客户端工具
	 */
	public boolean useClientTool() {
		// Only the value 1 counts as enabled; any other value gives false.
		return webViewerParams.getUseClientTool() == 1 ? true : false;
	}
	
	/**
	 * @param isShow 标题栏是否显示
	 */
	public void tempShowClientTool(boolean isShow) {
		// Leaves the flag in webViewerParams unchanged, so useClientTool keeps reporting the
		// configured value.
		if (isShow) {
			vTitleBar.setVisibility(View.VISIBLE);
		} else {
			vTitleBar.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title) {
		// The null check lets callers set a title before onCreateView has injected the views.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}
	
	public void showWebHomeBtn(boolean isShow) {
		// The stored flag is what onPageLoadingFinished checks when it shows the home button on
		// later pages.
		if (isShow) {
			ibtnWebHome.setVisibility(View.VISIBLE);
			webViewerParams.setShowWebHomeBtn(1);
		} else {
			ibtnWebHome.setVisibility(View.GONE);
			webViewerParams.setShowWebHomeBtn(0);
		}
	}
	
	public boolean isShowWebHomeBtn() {
		return webViewerParams.getShowWebHomeBtn() == 1 ? true : false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The bundle must hold the params stored by initFragment; without them initView fails on
		// the null params.
		webViewerParams = (WebViewerParams) getArguments().get("webViewerParams");
        mParentView = inflater.inflate(getContentLayout(), container, false);
        // WebClient is built on the inflated layout so it works with the WebView inside it.
        webClient = new WebClient(getActivity(), mParentView);
        // A reload repeats the first-load choice: a non-blank URL goes through openUrl, otherwise
        // the stored HTML is loaded again.
        webClient.setOnReloadListener(new WebClient.OnReloadListener() {
			@Override
			public void reload() {
				if (webViewerParams != null && webViewerParams.getUrl() != null && !webViewerParams.getUrl().trim().equals("")) {
					openUrl(webViewerParams);
				} else {
					if (webViewerParams != null) {
						loadHtml(webViewerParams.getHtml());
					}
				}
			}
        });
        
        // Created on the UI thread so the image-download thread in showToWenXin can post its
        // result back here.
        mHandler = new Handler();
        
        // The order matters: views are injected, then the bridge and callback are registered, and
        // only then does initView load content, so the first page already has the bridge.
        injectViews(mParentView);
        setWebClient();
        initView();
        
        return mParentView;
	}
	
	protected int getContentLayout() {
		return R.layout.titled_webview_gccx;
	}
	
	protected void injectViews(View parentView) {
		parentView.findViewById(R.id.btnDone).setVisibility(View.GONE);
		mViewWebContent = parentView.findViewById(R.id.viewWebContent);
        vTitleBar = parentView.findViewById(R.id.title);
        tvTitle = (TextView) vTitleBar.findViewById(R.id.tvTitle);
        ivTitle = (ImageView) vTitleBar.findViewById(R.id.ivTitle);
        btnBack = (Button) vTitleBar.findViewById(R.id.btnBack);
        ibtnWebHome = (ImageButton) vTitleBar.findViewById(R.id.ibtnWebHome);
	}
	
	protected void initView() {
		boolean useClientTool = webViewerParams.getUseClientTool() == 1 ? true : false;
		if (useClientTool) {
			vTitleBar.setVisibility(View.VISIBLE);
		} else {
			vTitleBar.setVisibility(View.GONE);
		}
		
		title = webViewerParams.getTitle();
		if (title != null) {
			tvTitle.setText(title);
		}
		
		// The front-page flags are inverted: 0 shows the button on the first page and 1 hides it
		// there; onPageLoadingFinished hides it again whenever the history is back at the first
		// page.
		boolean showBackBtnOnFrontPage = webViewerParams.getShowBackBtnOnFrontPage() == 0 ? true : false;
		if (showBackBtnOnFrontPage) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
		
		boolean showWebHomeBtn = webViewerParams.getShowWebHomeBtn() == 1 ? true : false;
		// The home button starts visible only when getShowWebHomeBtn is 1 and
		// getShowWebHomeBtnOnFrontPage is 0.
		boolean showWebHomeBtnOnFrontPage = webViewerParams.getShowWebHomeBtnOnFrontPage() == 0 ? true : false;
		ibtnWebHome.setImageResource(R.drawable.ibtn_web_home);
		if (showWebHomeBtn && showWebHomeBtnOnFrontPage) {
			ibtnWebHome.setVisibility(View.VISIBLE);
		} else {
			ibtnWebHome.setVisibility(View.GONE);
		}
		
		initListener();
		
		webClient.setScaleable(webViewerParams.isScalability());
		// A URL that is blank after trimming falls back to the HTML; loadHtml turns null HTML into
		// an empty page.
		if (webViewerParams.getUrl() != null && !webViewerParams.getUrl().trim().equals("")) {
			openUrl(webViewerParams);
		} else {
			loadHtml(webViewerParams.getHtml());
		}
		
		// The provider is destroyed in onDestroy.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
		
		// The overridden response method is empty; the helper is used in onActivityResult only to
		// forward non-OK result codes through sendEmptyMessage, while OK results go to
		// proccesPathResponse0.
		pathRequestHelper = new AsynPathRequestHelper() {
			@Override
			protected void proccesPathResponse(String bookProtocol,
					PathResponse resData) {
			}
		}.setContext(getActivity());
	}
	
	protected void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through web history when possible; otherwise the activity handles
				// back.
				if (canGoBack()) {
					onBackPressed();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
		
		ibtnWebHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If either a home action or a home broadcast is set, each non-empty one is fired;
				// only when both are empty does the WebView return to its own home page.
				String action = webViewerParams.getHomeAction();
				String broadcastAction = webViewerParams.getHomeBroadcastAction();
				if (!StringUtil.isEmpty(action) || !StringUtil.isEmpty(broadcastAction)) {
					if (!StringUtil.isEmpty(action)) {
						Intent intent = new Intent(webViewerParams.getHomeAction());
						// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target
						// activity to the front and finishes the activities above it, instead of
						// stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					if (!StringUtil.isEmpty(broadcastAction)) {
						getActivity().sendBroadcast(new Intent(broadcastAction));
					}
				} else {
					webClient.goBackToHome();
				}
			}
		});
	}
	
	public void setWebClient() {
		webClient.addJavascriptInterface(new JsInterfaceBridge(), ANDROID_JS_BRIDGE);
		webClient.setWebClientCallback(new WebAppClientCallback());
		// Cached for the host check in DealNotificationRunnable.
		mWebView = webClient.getWebView();
	}

	

	public class WebAppClientCallback extends WebClientCallback {

		@Override
		public void onOverridUrlLoading(WebView view, String url) {
			// Only a bridge URL containing JSBRIDGE_READY is answered, by telling the page it runs
			// on Android; other bridge URLs are dropped.
			if (url.startsWith(JSBRIDGE_PROTOCOL)) {
				if (url.contains(JSBRIDGE_READY)) {
					view.loadUrl("javascript:jsBridge.setDevice('android')");
				}
			} else {
				// tel: URLs open the dialer and imgclick URLs open the image viewer; all other
				// URLs, mailto included, load in this same WebView.
				if (url.startsWith("tel:")) {
					startPhoneCall(url);
				} else if (!url.startsWith("mailto:") && url.startsWith("imgclick")) {
					openWebImage(url);
				} else {
					view.loadUrl(url);
				}
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Both page events are forwarded to overridable hooks on the fragment.
			onPageLoadingStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			onPageLoadingFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			L.e("received error errorCode=%d, decripiton=%s, failingUrl=%s",
					errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			L.e("received SSL erroe : " + error);
		}
	}
	
	@Override
	public void onDestroy() {
		if (bookDownloadProvider != null) {
			bookDownloadProvider.destroy();
		}
		if (webClient != null) {
			final WebView wv = webClient.getWebView();
			if (wv != null) {
				
				/**
				 * If zoom control is displayed, we need wait for zoom control dismiss. 
				 */
				wv.setVisibility(View.GONE);
				long zoomCtrlDismissTime = ViewConfiguration.getZoomControlsTimeout();
				wv.postDelayed(new Runnable() {
					public void run() {
						if (wv != null) {
							wv.destroy();
						}
					}
				}, 200 + zoomCtrlDismissTime);
			}

		}
		// The superclass runs after the WebView teardown has been scheduled.
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
            // The callback comes from WebClient; null means no file chooser is waiting, so there
            // is nothing to answer.
            ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled chooser or one without data gives a null result.
			Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
			
			// An OK result with no data intent is treated as a camera capture written to
			// WebClient's camera path; if that file exists its Uri is used and the media scanner
			// is told about it, otherwise null is delivered.
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(webClient.getCameraFilePath() == null ? "" : webClient.getCameraFilePath());
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Broadcast to the media scanner that we have a new photo
					// so it will be added into the gallery for the user.
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			L.i(TAG, "path:" + webClient.getCameraFilePath() + ", " + result);
			// The callback is answered even with null, then cleared so a later chooser does not
			// reuse it.
			mUploadMessage.onReceiveValue(result);
            webClient.setUploadMessage(null);
		} else if (requestCode == CAPTURE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The scanned number is sent to the page as {'message':'…'} under the
				// CLIENT_BARCODE_SCANNER event.
				String bookNumber = data.getStringExtra("CaptureIsbn");
				postBaseWebMessage(CLIENT_BARCODE_SCANNER, bookNumber);
			}
		} else if (requestCode == SPEECH_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, result);
			}
		} else if (requestCode == LOGIN_REQUEST_CODE) {
			
		} else if (requestCode == PATH_REQUEST_CODE) {
			// Non-OK codes are handed to pathRequestHelper; for an OK result only usestyle 2 does
			// anything here, adding a download through proccesPathResponse0 and then offering the
			// shelf dialog.
			if(resultCode != Activity.RESULT_OK) {
		        pathRequestHelper.sendEmptyMessage(resultCode);
		    } else if (resultCode == Activity.RESULT_OK) {
		    	int usestyle = data.getIntExtra("usestyle", -1);
		    	PathResponse resData = (PathResponse)data.getSerializableExtra("response");
		    	String bookProtocol = data.getStringExtra("bookProtocal");
		    	if (usestyle == 1) {
		    		
		    	} else if (usestyle == 2) {
		    		if (proccesPathResponse0(resData, bookProtocol)) {
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
		    	}
		    }
		}
	}

	/**
	 * @param name 事件名
	 * @param value 消息内容，以属性message传递
	 */
	public void postBaseWebMessage(String name, String value) {
		// Wraps the value as the "message" field of the event object.
		postWebMessage(name, "message", value);
	}
	
	/**
	 * @param name 事件名
	 * @param field 属性名
	 * @param value 属性值
	 */
	public void postWebMessage(String name, String field, String value) {
		// 转义属性值，避免破坏js字符串
		String safeValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Only the value is escaped; field and name are inserted as given. For field "status" and
		// value "1" this builds {'status':'1'}, and a value of O'Brien becomes 'O\'Brien'. A null
		// value is formatted as the text null, giving {'message':'null'}.
		String jsonStr = String.format("{'%s':'%s'}",field, safeValue);
		postWebMessage(name, jsonStr);
	}
	
	public void postWebMessage(String name, JSONObject jsonObject) {
		// The JSONObject text, which uses double quotes, is passed on as the object literal.
		postWebMessage(name, jsonObject.toString());
	}
	
	/**
	 * @param name 事件名
	 * @param jsonStr json字符串，作为jsBridge.trigger的参数
	 */
	public void postWebMessage(String name, String jsonStr) {
		// jsonStr is inserted unquoted, so it must already be a valid script expression; for
		// example ('CLIENT_LOGIN_STATUS', {'status':'1'}) becomes
		// jsBridge.trigger('CLIENT_LOGIN_STATUS', {'status':'1'}).
		String jsCode = String.format("jsBridge.trigger('%s', %s)", name, jsonStr);
		webClient.executeJavaScript(jsCode);
	}
	
    public class JsInterfaceBridge {
        
        @JavascriptInterface
        public void postNotification(String name, String value) {
        	getActivity().runOnUiThread(new DealNotificationRunnable(name, value));
        }
    }
    
    /**
     * Carries one notification from the bridge thread to the UI thread.
     */
    class DealNotificationRunnable implements Runnable {
    	
    	protected String name;
    	protected String value;
    	
    	public DealNotificationRunnable(String name, String value) {
    		this.name = name;
    		this.value = value;
    	}
    	
		@Override
		public void run() {
			// Notifications are acted on only when the host of the current URL equals appHost;
			// with appHost example.com, a call from a page on other.example.com is dropped.
			// String.valueOf keeps Uri.parse from receiving null when the WebView has no URL yet.
			if (TextUtils.equals(appHost, Uri.parse(String.valueOf(mWebView.getUrl())).getHost())) {
				dealNotification(name, value);
			}
		}
    }
    
    public void dealNotification(String name, String value) {
    	// Names that match none of the constants are ignored.
    	Log.v(TAG, "request action : " + name);
    	if (name.equals(CLIENT_BARCODE_SCANNER)) {
    		openScanner();
    	} else if (name.equals(CLIENT_SPEECH_RECOGNIZER)) {
    		openSpeechRecognizer();
    	} else if (name.equals(CLIENT_EXIT_WEBAPP)) {
    		getActivity().finish();
    	} else if (name.equals(CLIENT_OPEN_URL)) {
    		openUrl(value);
    	} else if (name.equals(CLIENT_READ_BOOK)) {
    		openReadBook(value);
    	} else if (name.equals(CLIENT_DOWNLOAD_BOOK)) {
    		if (openDownloadBook(value)) {
    			showBookShelfDialog(R.string.already_add_to_bookshelf);
    		}
    	}  else if (name.equals(CLIENT_CUSTOM_MENU)) {
    		showClientCustomMenu(value);
    	} else if (CLIENT_LOGIN_STATUS.equals(name)) {
    		// The page gets "1" only when the login mode is LOGIN_ONLINE and "0" otherwise.
    		boolean isLogin = SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.LOGIN_ONLINE;
    		postWebMessage(CLIENT_LOGIN_STATUS,"status", ! isLogin ? "0" : "1");
    	} else if (name.equals(CLIENT_SHARE_ITEM)) {
    		toShare(value);
		}else if (name.equals(CLIENT_BOOKS_ON_SHELF)) {
			// Replies with an object of the form {"ids":[…]} listing shelf book ids.
			JSONObject jsonObj = getBookIdsOnShelfInJson();
			postWebMessage(CLIENT_BOOKS_ON_SHELF, jsonObj);
		}else if (name.equals(CLIENT_VIDEO_PLAYER)) {
			openVideoPlayer(value);
		}
    }
    
	protected void toShare(String value) {
		// An empty value is ignored and opens no popup.
		if (!TextUtils.isEmpty(value)) {
			shareParams = JsonParser.parseWebViewShareParams(value);
			if(sharePopup == null) {
				sharePopup = new SharePopupWindow(getActivity(), new ShareListener() {
					
					// Sharing through this channel is not handled and reports false.
					@Override
					public boolean shareByYixin() {
						return false;
					}
					
					@Override
					public boolean shareByWeixinFriends() {
						return showToWenXin(true, true);
					}
					
					@Override
					public boolean shareByWeixinFriend() {
						return showToWenXin(true, false);
					}
					
					@Override
					public ShareBean getShareBean() {
						ShareBean shareBean = new ShareBean();
						shareBean.setType(5);
						shareBean.setUrl(shareParams.getUrl());
						shareBean.setSubject(shareParams.getTitle());
						shareBean.setContent(shareParams.getContent());
						shareBean.setImgPath(shareParams.getImgUrl());
						return shareBean;
					}
				});
			}
			sharePopup.show();
		}
	}
	
	/**
	 * Set in onCreateView.
	 */
	private Handler mHandler;

	protected boolean showToWenXin(boolean isAppInfo, boolean isFriends) {
		// Without share params the method reports true and sends nothing.
		if (shareParams == null) {
			return true;
		}
		
		// An image URL that fails isValidateUrl makes the method return false and send nothing.
		if (StringHelper.isValidateUrl(shareParams.getImgUrl())) {
			// The image is fetched on a background thread and the send is posted to mHandler; a
			// failed decode leaves the bitmap null, so the page is shared without a thumbnail, and
			// any exception is only printed, so nothing is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(shareParams.getImgUrl());
						final Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap reSizeBitmap = null;
								if (null != bitmap) {
									// 缩放为50x50的缩略图
									reSizeBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
									// The full-size bitmap is recycled once the 50x50 copy exists.
									bitmap.recycle();
								}
								if(isAppInfo) {
									if (mClientApi == null) {
										mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
									}
									mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), reSizeBitmap, shareParams.getContent(), isFriends);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Returns before the download finishes, so true does not mean the message was sent.
			return isAppInfo;
		}
		return false;
	}
	
	/**
	 * resId is passed straight to setVisibility, so callers give a visibility value such as
	 * View.VISIBLE.
	 */
	public void showImageTitle(final Drawable drawable, int resId) {
		tvTitle.setVisibility(View.GONE);
		ivTitle.setImageDrawable(drawable);
		ivTitle.setVisibility(resId);
	}

	/**
	 * Empty hook that subclasses can override to show a page-defined menu.
	 */
	public void showClientCustomMenu(String value) {
	}

	/**
	 * Empty hook that subclasses can override.
	 */
	public void onPageLoadingStarted(WebView view, String url, Bitmap favicon) {
		
	}
	
	public void onPageLoadingFinished(WebView view, String url) {
		// After each load, a page with history shows back, plus home when enabled; back on the
		// first page, a front-page flag of 1 hides the button, while 0 leaves its visibility as it
		// was.
		if (webClient.canGoBack()) {
			btnBack.setVisibility(View.VISIBLE);
			if (webViewerParams.getShowWebHomeBtn() == 1) {
				ibtnWebHome.setVisibility(View.VISIBLE);		
			}
		} else {
			if (webViewerParams.getShowBackBtnOnFrontPage() == 1) {
				btnBack.setVisibility(View.GONE);
			}
			if (webViewerParams.getShowWebHomeBtnOnFrontPage() == 1) {
				ibtnWebHome.setVisibility(View.GONE);
			}
		}
	}

	public void openSpeechRecognizer() {
		// The recognized text comes back under the "result" extra at SPEECH_REQUEST_CODE.
		Intent intent = new Intent(getActivity(), SpeechActivity.class);
		startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}

	public void openScanner() {
		Intent intent = new Intent(getActivity(), CaptureActivity2.class);
		// The scanned number comes back under "CaptureIsbn" at CAPTURE_REQUEST_CODE.
		intent.putExtra("use_defualt_isbn_activity", true);
		startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}
	
	public void openUrl(String jsonString) {
		// The JSON is parsed into params; when it asks for a login check, the page opens only if
		// checkLogin returns true, otherwise the user sees its prompt or toast.
		if (!TextUtils.isEmpty(jsonString)) {
			WebViewerParams wvParams = JsonParser.parseWebViewParams(jsonString);
			if (wvParams != null) {
				if (wvParams.getCheckLogin() == 1) {
					if (checkLogin()) {
						openUrl(wvParams);
					}
				} else {
					openUrl(wvParams);
				}
			}
		}
	}
	
	public void loadHtml(String data) {
        // A null base URL means relative links in the HTML have nothing to resolve against.
        if (data == null) {
            data = "";
        }
        webClient.getWebView().loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}
	
	/**
	 * baseUrl lets relative links and resources in the HTML resolve against a real location.
	 */
	public void loadHtmlWithBaseUrl(String baseUrl, String data) {
        if (data == null) {
        	data = "";
        }
        webClient.getWebView().loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
	}
	
	public void openUrl(WebViewerParams wvParams) {
		// Load type 0 loads in this view, 1 opens a new activity and 2 opens an external browser;
		// any other value does nothing.
		if (!TextUtils.isEmpty(wvParams.getUrl())) {
			if (wvParams.getLoadType() == 0) {
				openUrlSelf(wvParams.getUrl());
			} else if (wvParams.getLoadType() == 1) {
				openNewWebPage(wvParams.getUrl(), wvParams.getTitle());
			} else if (wvParams.getLoadType() == 2) {
				openWebBrowser(wvParams.getUrl());
			}
		}
	}
	
	public void openUrlSelf(String url) {
		appHost = Uri.parse(url).getHost();
		webClient.loadUrl(url);
	}
	
	public void openNewWebPage(String url, String title) {
		Intent intent = null;
		// When the host params name an action, the new page gets fresh params that copy the
		// favorites, home and source settings and turn the client tool off; otherwise the current
		// activity class is started again. In both cases useClientTool is 1 only when a title is
		// given.
		if (webViewerParams != null && webViewerParams.getAction() != null && webViewerParams.getAction().trim().length() > 0) {
			intent = new Intent(webViewerParams.getAction());
			WebViewerParams wvp = new WebViewerParams();
			wvp.setUrl(url);
			wvp.setTitle(title);
			wvp.setFavoritesType(webViewerParams.getFavoritesType());
			wvp.setHomeAction(webViewerParams.getHomeAction());
			wvp.setHomeBroadcastAction(webViewerParams.getHomeBroadcastAction());
			wvp.setUseClientTool(0);
			wvp.setFrom(webViewerParams.getFrom());
			intent.putExtra("webViewerParams", wvp);
		} else {
			intent = new Intent(getActivity(), getActivity().getClass());
		}
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("useClientTool", !TextUtils.isEmpty(title) ? 1 : 0);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}
	
	public void openWebBrowser(String url) {
		// The system picks the app that handles the URL's scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}
	
	public boolean checkLogin() {
		// There are three outcomes: not logged in shows the login prompt once, another non-online
		// mode shows a no-network toast, and online returns true. The prompt's yes button goes to
		// school selection when no school id is stored (-1) and to login otherwise, with the
		// configured actions taking priority over the built-in activities.
		if(SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.UNLOGIN) {
			if (dlg == null || !dlg.isShowing()) {
				dlg = new CustomerDialog(getActivity()).setMessage(R.string.please_login_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						if (SaveLoginInfo.getSchoolId(getActivity()) == -1) {
							if (ApplicationConfig.SelectSchoolAction != null) {
								intent.setAction(ApplicationConfig.SelectSchoolAction);
							} else {
							intent.setClass(getActivity(), SchoolDistrictActivity.class);
							}
						} else {
							if (ApplicationConfig.LoginAction != null) {
								intent.setAction(ApplicationConfig.LoginAction);
							} else {
								intent.setClass(getActivity(), LoginActivity.class);
							}
						}
						// The LOGIN_REQUEST_CODE result is ignored in onActivityResult.
						startActivityForResult(intent, LOGIN_REQUEST_CODE);
						getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
					}
				}).setNegativeButton(R.string.no, null); 
				dlg.show();
			}
		} else if(SaveLoginInfo.getMode(getActivity()) != SaveLoginInfo.LOGIN_ONLINE) {
			ToastManager.showNoNetWorkMessage(getActivity());
		} else {
			return true;
		}
		return false;
	}
	
	public boolean openReadBook(String json) {
		Book book = JsonParser.parseWebBook(json);
		if(book != null && book.getBookType() >= 0 && !TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
			book.bookProtocol = getDownloadUrl(book.bookProtocol);
			openPdzBook(book.bookProtocol, 0, 0);
			return true;
		}
		return false;
	}

	public boolean openDownloadBook(String json) {
		Book book = JsonParser.parseWebBook(json);
		boolean addToshelf = false;
		if(book != null && book.getBookType() >= 0) {
			if(!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
				book.bookProtocol = getDownloadUrl(book.bookProtocol);
				openPdzBook(book.bookProtocol, 0, 0);
			} else {
				book.pdzUrl = book.bookProtocol;
				if(book != null && !TextUtils.isEmpty(book.bookProtocol)) {
					bookDownloadProvider.addTask(book, shelfDao, null);
					bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, UtilBookFileCover.getCoverFile(book).getAbsolutePath());
					addToshelf = true;
				}
			}
		}
		return addToshelf;
	}
	
	protected String getDownloadUrl(String bookProtocol) {		
		int index = bookProtocol.lastIndexOf("coverurl=");
		if(index != -1){
			int httplength = bookProtocol.length(); 	
			String beforIndex = bookProtocol.substring(0,index + "coverurl=".length());
			String afterIndex = bookProtocol.substring(index + "coverurl=".length(),httplength);
			StringBuffer sBuffer = new StringBuffer(beforIndex); 
			String gb2312 = null; 
			try {
				gb2312 = URLEncoder.encode(afterIndex,"gb2312");
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			sBuffer.append(gb2312);
			bookProtocol = sBuffer.toString();
		}
		return bookProtocol;
	}
	
	public int openPdzBook(String bookUrl, int pageType, int pageNo) {
		// The method returns -1 when the URL cannot be parsed or has no ssid; otherwise it returns
		// the usestyle parameter, such as 2 for adding to the shelf.
		int openType = -1;
		String ssid = null;
		int usestyle = -1;
		List<NameValuePair> list;
		try {
			// Query values are decoded as GBK; any URI syntax error ends the method with -1.
			list = URLEncodedUtils.parse(new URI(bookUrl), "gbk");
		} catch (Exception e) {
			return openType;
		}
		for (NameValuePair p : list) {
			if (p.getName().equals("ssid")) {
				ssid = p.getValue();
			} else if (p.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(p.getValue());
			}
		}

		if (!TextUtils.isEmpty(ssid)) {
			// usestyle 2 adds the book to the shelf, so a book already stored under that ssid is
			// refused with an alert.
			if (usestyle == 2 && shelfDao.isExist(ssid)) {
				AlertDialogUtil.alert(getActivity(), "这本书已经存在!");
				return -1;
			}
			try {
				Log.v("dbg", "--------" + bookUrl);
				Intent intent = new Intent();
				// NO_HISTORY keeps PathRequestActivity out of the back stack after it finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(getActivity(), PathRequestActivity.class);
				intent.putExtra("bookProtocal", bookUrl);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				String username = ScholarshipManager.getInstance()
						.getUsername4BookReader();
				intent.putExtra("userName", username);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("page_type", pageType);
				intent.putExtra("page_no", pageNo);
				intent.putExtra("extra_user_name", username);
				intent.putExtra("extra_cloud_svr", "http://cloud.example/cloud_svr");
				// The response returns in onActivityResult under PATH_REQUEST_CODE.
				startActivityForResult(intent, PATH_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
			}
			openType = usestyle;
		}

		return openType;
	}
	
	/**
	 * Builds a shelf Book from the path response; the media type "book/epubpdg" gives type 5 and
	 * everything else gives type 0.
	 */
	protected boolean proccesPathResponse0(PathResponse resData, String bookProtocol){
		boolean addToshelf = false;
		Book book = new Book();
		book.title = resData.getBookName();
		book.author = resData.getAuthor();
		book.ssid = resData.getSSId();
		book.publisher = resData.getPublisher();
		book.publishdate = resData.getPublishDate();
		book.pageNum = resData.getPages();
		book.cover = NetUtil.getParam(bookProtocol, "coverurl");
		book.bookProtocol = bookProtocol;
		if(resData.getMediaType() != null && resData.getMediaType().equals("book/epubpdg")){
			book.bookType = 5;
		} else {
			book.bookType = 0;
		}

		String bookUrl = resData.getPdzUrl();
		if(bookUrl!=null && !TextUtils.isEmpty(book.ssid)){
			try{
				// Only the last path segment is encoded in UTF-8, so …/files/my book.pdz becomes
				// …/files/my+book.pdz.
				int index = bookUrl.lastIndexOf('/');
				if (index > -1){
					String path = bookUrl.substring(0, index+1);
					String bookName = bookUrl.substring(index+1);
					bookUrl = path + URLEncoder.encode(bookName, "utf-8");
				}
				
				book.pdzUrl = bookUrl;
				// The stored "classify" preference, null when unset, is copied onto the book.
				String classify = preferences.getString("classify", null);
				book.classify = classify;
				bookDownloadProvider.addTask(book, shelfDao, null);
				bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover,
						UtilBookFileCover.getCoverFile(book).getAbsolutePath());
				addToshelf = true;
			} catch(IOException io){
				Log.e(TAG,"",io);
			}
		}
		// True only when the response has a download URL, the ssid is non-empty and queuing
		// succeeded.
		return addToshelf;
	}
	
	protected void showBookShelfDialog(int stringId) {
		Context context = getActivity();
		// The positive button opens the shelf; the negative one only closes the dialog.
		new AlertDialog.Builder(context)
			.setTitle(R.string.prompt)
			.setMessage(stringId)
			.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoBookShelf();
				}
			})
			.setNegativeButton(R.string.i_know, null)
			.create()
			.show();
	}
	
	protected void gotoBookShelf() {
		Intent intent = new Intent(getActivity(), BookShelf.class);
		// CLEAR_TOP returns to an existing BookShelf instance instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	public boolean canGoBack() {
		return webClient.canGoBack();
	}
	
	@Override
	public void onBackPressed() {
		// Used both by the title-bar back button and by hardware back.
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			getActivity().onBackPressed();
		}
	}
	
	protected void startPhoneCall(String url) {
		// ACTION_DIAL only fills in the dialer and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}
	
	protected void openWebImage(String url) {
		if (NetUtil.checkNetwork(getActivity())) {
			int index = url.indexOf(":");
			boolean flag = index > -1? true : false;
			if (flag) {
				String imgUl = url.substring(index + 1, url.length());
				Intent intent = new Intent(getActivity(), RssImageActivity.class);
				intent.putExtra("imgUrl", imgUl);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
			}
		}
	}
	
	protected JSONObject getBookIdsOnShelfInJson() {
		// Each shelf book's ssid is sent as a string, for example {"ids":["123","456"]}; a null
		// list gives an empty array.
		List<Book> books = shelfDao.getAllshelfbooks();
		JSONArray bookIds = new JSONArray(); 
		if (books != null) {
			for (Book book : books) {
				bookIds.put(String.valueOf(book.getSsid()));
			}
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ids", bookIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 * The page's video-list JSON is passed on unparsed under "videoListString", together with
	 * fixed player settings.
	 */
	private void openVideoPlayer(String videoListJsonString) {
		Intent intent = new Intent(getActivity(),SsvideoPlayerActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 6);
		bundle.putString("from", "webapp");
		bundle.putString("videoListString", videoListJsonString);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public WebViewerParams getWebViewerParams() {
		return webViewerParams;
	}
    
}
