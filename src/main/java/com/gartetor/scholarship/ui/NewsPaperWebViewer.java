/*
 * Shows one newspaper article in a WebView with footer buttons for favorites, sharing, back and
 * home. The page address comes either from the base viewer's getUrl() or, when the intent carries
 * a "jsonurl" extra, from ScholarShipNpTask, which fetches and parses that JSON and then
 * overwrites url, dUrl and title before loading the reader URL. The favorite and share buttons
 * stay disabled until a page finishes loading. A load error shows the reload view, and its
 * listener repeats whichever loading path applies. Favorite records and share data are both built
 * from the dxid, title and URL fields, so they reflect the last loaded result.
 */
package com.gartetor.scholarship.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.ui.WebClient;
import com.gartetor.ui.WebClientCallback;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;

public class NewsPaperWebViewer extends WebViewer implements View.OnClickListener{

	private TextView tvTitle;
	private ImageView ivFavorite, ivShare, ivBack, ivHome;
	private String title, dxid,dUrl;
	private ScholarshipManager scholarshipManager;
	private WxClientApi mClieWxClientApi;
	private SharePopupWindow sharePopup;
	private String mJsonurl;
	private SearchResultInfo mResult;
	private ScholarShipNpTask scholarShipNpTask;
	// 是否在收藏夹中
	private boolean isFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class
		// runs its own creation.
		cancelLoad4Create = true;
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		dxid = getIntent().getStringExtra("dxid");
		dUrl = getIntent().getStringExtra("durl");
		// The views used from here on are assigned in injectViews, which must already have run for
		// these calls to succeed.
		tvTitle.setText(title);
		webClient.setWebClientCallback(webClientCallback);
		// On reload, a cached fetch result is reused directly; otherwise the JSON is fetched
		// again, after cancelling any task still running. With neither a result nor a JSON
		// address, reload does nothing.
		webClient.setOnReloadListener(new WebClient.OnReloadListener() {
			@Override
			public void reload() {
				if(mResult==null){
					if(mJsonurl!=null){
						if(scholarShipNpTask==null||scholarShipNpTask.isFinished()){
						}else{
							scholarShipNpTask.cancel(true);
						}
						scholarShipNpTask=new ScholarShipNpTask();
						scholarShipNpTask.execute(mJsonurl);
					}
				}else {
					url=mResult.getReaderUrl();
					dUrl=mResult.getUrl();
					title=mResult.getTitle();
					tvTitle.setText(title);
					loadUrl(url);
				}
			}
		});
		ivFavorite.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivHome.setOnClickListener(this);
		
		scholarshipManager = ScholarshipManager.getInstance();
		// The initial icon and isFavorite flag come from whether this dxid is already stored as a
		// favorite.
		if (scholarshipManager.isInFavorite(dxid)) {
			isFavorite = true;
			ivFavorite.setImageResource(R.drawable.rss_collected);
		} else {
			isFavorite = false;
			ivFavorite.setImageResource(R.drawable.rss_uncollected);
		}
		mClieWxClientApi = WxClientApi.getInstance(this);
		mClieWxClientApi.registerApp();
		
		sharePopup = new SharePopupWindow(this, shareListener);
		
		// A JSON address takes priority; only without one does the page load through getUrl().
		mJsonurl=getIntent().getStringExtra("jsonurl");
		if(mJsonurl!=null){
			if(scholarShipNpTask==null||scholarShipNpTask.isFinished()){
			}else{
				scholarShipNpTask.cancel(true);
			}
			scholarShipNpTask=new ScholarShipNpTask();
			scholarShipNpTask.execute(mJsonurl);
		}else{
			getUrl();
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// 允许收藏资源时显示底部的“收藏”“分享”按钮
		if(ScholarshipConfig.isAddResourceToFavorite){
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		}
		ivFavorite = (ImageView) findViewById(R.id.rss_read_collect);
		// Favorite and share stay disabled until onPageFinished enables them, so neither acts
		// before a page has loaded.
		ivFavorite.setEnabled(false);
		ivShare = (ImageView) findViewById(R.id.rss_read_share);
		ivShare.setEnabled(false);
		ivBack = (ImageView) findViewById(R.id.ivRssBack);
		ivHome = (ImageView) findViewById(R.id.ivRssHome);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
	}

	/**
	 * Only steps back in web history; on the first page it does nothing, unlike onBackPressed,
	 * which closes the screen.
	 */
	protected void onBackBtnPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		}
	}

	public WebClientCallback webClientCallback = new WebClientCallback() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ivFavorite.setEnabled(true);
			ivShare.setEnabled(true);
			webClient.hidePbWait();
		}

		@Override
		public void onOverridUrlLoading(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the reload view; tapping it runs the reload listener registered in onCreate.
			webClient.showReloadView();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			webClient.showReloadView();
		}
	};

	/**
	 * Walks back through web history first and closes the screen with the exit animation only when
	 * no history remains.
	 */
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.rss_read_collect) {
			// 取消收藏
			if (isFavorite) {
				// Removal needs no URL check, but adding requires a non-empty url, because that
				// url is stored as the record's cover.
				scholarshipManager.deleteFromFavorite(getFavoriteInfo());
				setCollectView(false);
			} else {
				// 加入收藏
				if (!StringUtil.isEmpty(url)) {
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				} else {
					ToastManager.showTextToast(getApplicationContext(),
							"内容为空，暂不支持收藏");
				}
			}
		} else if (v.getId() == R.id.rss_read_share) {
			sharePopup.show();
		} else if (v.getId() == R.id.ivRssBack) {
			onBackPressed();
		} else if (v.getId() == R.id.ivRssHome) {
			String homeAction = ProductConfig.homeAction;
			if (!StringUtil.isEmpty(homeAction)) {
				// CLEAR_TOP together with SINGLE_TOP brings an existing home activity to the front
				// and drops the screens above it, rather than stacking a new copy. The broadcast
				// is sent only when a home action is configured.
				Intent intent = new Intent(homeAction);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
				String homeBroadcastAction = ProductConfig.homeBroadcastAction;
				if (!StringUtil.isEmpty(homeBroadcastAction)) {
					sendBroadcast(new Intent(homeBroadcastAction));
				}
			}
		}

	}

	/**
	 * Fields are read at click time, so after a JSON fetch the record holds the fetched title and
	 * URLs instead of the intent extras.
	 */
	private RssFavoriteInfo getFavoriteInfo() {
		RssFavoriteInfo info = new RssFavoriteInfo();
		info.setNewsId(dxid);
		info.setTitle(title);

		info.setDetailUrl(dUrl);

		info.setCover(url);
		info.setResourceType(13);
		info.setInsertTime(System.currentTimeMillis());
		// 报刊来源
		info.setAuthor(getIntent().getStringExtra("from"));
		return info;
	}

	/**
	 * The parameter shadows the field, so the field is written through this.
	 */
	private void setCollectView(boolean isFavorite) {
		if (isFavorite) {
			this.isFavorite = true;
			ivFavorite.setImageResource(R.drawable.rss_collected);
			ToastManager.showTextToast(getApplicationContext(),
					getApplicationContext().getString(
							R.string.message_add_to_favorite));
		} else {
			this.isFavorite = false;
			ivFavorite.setImageResource(R.drawable.rss_uncollected);
			ToastManager.showTextToast(getApplicationContext(),
					getApplicationContext().getString(
							R.string.message_remove_from_favorite));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class ScholarShipNpTask extends
			MyAsyncTask<String, Void, SearchResultInfo> {

		@Override
		protected SearchResultInfo doInBackground(String... params) {
			// A null address skips the network call and yields null, which onPostExecute treats as
			// a failure.
			String url = params[0];
			if (url != null) {
				String jsonStr = NetUtil.getString(url);
				SearchResultInfo result = JsonParser
						.getScholarShipNp(jsonStr);
				return result;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The progress indicator started here is hidden either by onPageFinished or by the
			// failure branch of onPostExecute.
			webClient.showPbWait();
		}

		@Override
		protected void onPostExecute(SearchResultInfo result) {
			// A null result is stored too, so a later reload fetches again instead of reusing
			// stale data.
			mResult = result;
			if (result != null) {
				url = result.getReaderUrl();
				dUrl = result.getUrl();
				title = result.getTitle();
				tvTitle.setText(title);
				loadUrl(url);
			}else{
				webClient.hidePbWait();
				webClient.showReloadView();
			}
		}
	}

	/**
	 * 分享到微信，只有 isShareAppInfo 为 true 时才发送
	 */
	private boolean share2WeiXin(boolean isShareAppInfo, boolean isFriends) {
		// Without a dxid it reports true and sends nothing. Otherwise it sends only when
		// isShareAppInfo is set and returns false when nothing is sent. shareByWeixinFriends
		// passes false, so that path sends nothing.
		if (dxid == null)
			return true;

		ShareBean bean = getTheShareBean();
		if (isShareAppInfo) {
			mClieWxClientApi
					.sendAppData(null, bean.getUrl(), bean.getSubject(),
							bean.getImage(), bean.getContent(), isFriends);
			return true;
		}
		return false;
	}

	/**
	 * The lint check is suppressed because the %d values are formatted with the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private String getShareParm() {
		// With dxid "123" and a dUrl carrying d=abc, the result is
		// "shareMediaType=6&dxNumber=123&d=abc&languageType=0".
		return String.format("shareMediaType=%d&dxNumber=%s&d=%s&languageType=%d", 6,
				dxid, NetUtil.getParam(NetUtil.parseUrl(dUrl), "d"), 0);
	}

	/**
	 * Returns null without a dxid; share2WeiXin checks dxid first, so the bean it uses is never
	 * null.
	 */
	private ShareBean getTheShareBean() {
		if (dxid == null) {
			return null;
		}
		final ShareBean bean = new ShareBean();
		bean.setType(6);
		// The bean's URL holds only the query string built by getShareParm, not a full address.
		bean.setUrl(getShareParm());
		bean.setSubject(title);
		bean.setContent("");
		return bean;
	}

	private ShareListener shareListener = new ShareListener() {

		@Override
		public boolean shareByYixin() {
			return false;
		}

		@Override
		public boolean shareByWeixinFriends() {
			return share2WeiXin(false, true);
		}

		@Override
		public boolean shareByWeixinFriend() {
			return share2WeiXin(true, false);
		}

		@Override
		public ShareBean getShareBean() {
			return getTheShareBean();
		}

	};
}
