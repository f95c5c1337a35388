/*
 * Adds a bottom action bar to the web viewer. The bar is hidden when a page starts loading and
 * slides back in when loading finishes, but only if a launch URL is set. The share and favourite
 * buttons call scripts in the loaded page. The page answers with CLIENT_COLLECTION_STATUS and
 * CLIENT_ADD_COLLECTION notifications, which read and change ScholarshipManager favourites keyed
 * by a hash of the URL. The isFavorite field carries the last known state between these
 * notifications and the icon.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.superlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class WebAppViewerWithBarFragment extends WebAppViewerFragment implements OnClickListener{
	protected static final String TAG = WebAppViewerWithBarFragment.class.getSimpleName();
	public static final String CLIENT_COLLECTION_STATUS = "CLIENT_COLLECTION_STATUS";
	public static final String CLIENT_ADD_COLLECTION = "CLIENT_ADD_COLLECTION";
	
	protected View mViewBottomBar;
	protected ImageView ivTextSize;
	protected ImageView ivShare;
	protected ImageView ivFavourites;
	protected ImageView ivBarBack;
	protected ImageView ivBarHome;
	protected boolean isFavorite;
	protected ScholarshipManager scholarshipManager;

	/**
	 * Delegates to newInstance_2, so callers of the base-typed factory still get the bar variant.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams params) {
		return newInstance_2(params);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_web_app_viewer_with_bar;
	}
	
	/**
	 * initFragment stores the params; the home button, showBottomBar and the favourite code read
	 * them later through webViewerParams.
	 */
	public static WebAppViewerWithBarFragment newInstance_2(WebViewerParams webViewerParams){
		WebAppViewerWithBarFragment fragment = new WebAppViewerWithBarFragment();
		initFragment(fragment, webViewerParams);
		return fragment;
	}
	
	@Override
	protected void injectViews(View view) {
		super.injectViews(view);
		
		// The bar views are looked up only once, while the back and home listeners are attached
		// again on every call. If the layout has no bottom_bar, the method returns before any
		// listener is wired and the bar fields stay null.
		if (mParentView != null) {
			if (mViewBottomBar == null) {
				mViewBottomBar = mParentView.findViewById(R.id.bottom_bar);
				if (mViewBottomBar == null) {
					return;
				}
				ivTextSize = (ImageView) mViewBottomBar.findViewById(R.id.ivTextSize);
				ivTextSize.setOnClickListener(this);
				
				ivShare = (ImageView)mViewBottomBar.findViewById(R.id.ivShare);
				ivShare.setOnClickListener(this);
				
				ivFavourites = (ImageView) mViewBottomBar.findViewById(R.id.ivFavourites);
				ivFavourites.setOnClickListener(this);
				
				ivBarBack = (ImageView) mViewBottomBar.findViewById(R.id.ivBarBack);
				ivBarHome = (ImageView) mViewBottomBar.findViewById(R.id.ivBarHome);
			}
			
			ivBarBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			ivBarHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP together with SINGLE_TOP brings an existing home activity forward
					// and finishes the activities above it, instead of stacking a new instance.
					Intent intent = new Intent(webViewerParams.getHomeAction());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
					String broadcastAction = webViewerParams.getHomeBroadcastAction();
					if (!StringUtil.isEmpty(broadcastAction)) {
						getActivity().sendBroadcast(new Intent(broadcastAction));
					}
				}
			});
		}
	}

	@Override
	protected boolean showToWenXin(boolean appInfoExist, boolean isFriend) {
		// Returns true when there is nothing to share or the page was sent. It returns false only
		// when shareParams is set but appInfoExist is false.
		boolean flag = false;
		if (shareParams == null) {
			flag = true;
		} else if (appInfoExist) {
			if (mClientApi == null) {
				mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
			}
			
			mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), null, shareParams.getContent(), isFriend);
			flag = true;
		}
		
		return flag;
	}
	
	@Override
	public void onPageLoadingStarted(WebView view, String url, Bitmap favicon) {
		super.onPageLoadingStarted(view, url, favicon);

		// Hiding at load start and showing at load finish keeps the bar off screen while a page is
		// still loading.
		hideBottomBar();
	}

	@Override
	public void onPageLoadingFinished(WebView view, String url) {
		super.onPageLoadingFinished(view, url);
		
		showBottomBar();
	}
	
	protected void showBottomBar() {
		// A null or blank launch URL, such as "  ", keeps the bar hidden even after a page
		// finishes loading.
		if (webViewerParams != null && webViewerParams.getUrl() != null
				&& !webViewerParams.getUrl().trim().equals("")
				&& mViewBottomBar != null) {
			mViewBottomBar.setVisibility(View.VISIBLE);
			mViewBottomBar.startAnimation(AnimationUtils.loadAnimation(mViewBottomBar.getContext(), R.anim.slide_in_bottom));
		}
	}
	
	protected void hideBottomBar() {
		// The visibility check stops repeated load-start callbacks, such as those from redirects,
		// from replaying the slide-out animation.
		if (mViewBottomBar != null && mViewBottomBar.getVisibility() == View.VISIBLE) {
			mViewBottomBar.setVisibility(View.INVISIBLE);
			mViewBottomBar.startAnimation(AnimationUtils.loadAnimation(mViewBottomBar.getContext(), R.anim.slide_out_bottom));
		}
	}
	
	@Override
	public void dealNotification(String notifyName, String jsonText) {
		super.dealNotification(notifyName, jsonText);
		
		// Status query: the icon and isFavorite are set from storage without a toast. A missing
		// info object or an empty url leaves both unchanged.
		if(CLIENT_COLLECTION_STATUS.equals(notifyName)) {
			try {
				if (!StringUtil.isEmpty(jsonText)) {
					JSONObject joResult = new JSONObject(jsonText);
					JSONObject joInfo = joResult.optJSONObject("info");
					if(joInfo == null) return;
					String url = joInfo.optString("url");
					if (StringUtil.isEmpty(url)) {
						return;
					}
					// The id is the absolute value of the URL's String hash. getFavoriteInfo uses
					// the same formula, so the status check and the add or delete refer to the
					// same stored entry.
					String id = String.valueOf(Math.abs(url.hashCode()));
					scholarshipManager = ScholarshipManager.getInstance();
					if(scholarshipManager.isInFavorite(id)){
						isFavorite = true;
						ivFavourites.setImageResource(R.drawable.rss_collected);
					}else{
						isFavorite = false;
						ivFavourites.setImageResource(R.drawable.rss_uncollected);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} 
		else if(CLIENT_ADD_COLLECTION.equals(notifyName)){
			// When jsonText is empty, url stays null and getFavoriteInfo returns null. If the page
			// is already a favourite, nothing happens; otherwise the "empty content" toast is
			// shown.
			int type = 0;
			String url = null,title = null,from = null;
			try {
				if (!StringUtil.isEmpty(jsonText)) {
					JSONObject joResult = new JSONObject(jsonText);
					type = joResult.optInt("type");
					JSONObject joInfo = joResult.optJSONObject("info");
					
					if(joInfo == null) return;
					
					title = joInfo.optString("title");
					url = joInfo.optString("url");
					from = joInfo.optString("source");
				}
				
				scholarshipManager = ScholarshipManager.getInstance();
				RssFavoriteInfo favItem = getFavoriteInfo(type, title, url);
				// Whether this removes or adds depends on isFavorite, as left by the last status
				// notification or by setCollectView.
				if(isFavorite){
					if(favItem != null){
						scholarshipManager.deleteFromFavorite(getFavoriteInfo(type, title, url));
						setCollectView(false);
					}
					
				}else{//收藏
					if(favItem == null){
						ToastManager.showTextToast(getActivity(), "内容为空，暂不支持收藏");
					}else{
						// 页面未提供来源时使用启动参数中的来源
						if (StringUtil.isEmpty(from)) {
							// The resource type from getFavoriteInfo is replaced here by the type
							// in the launch parameters.
							favItem.setSource(webViewerParams.getFrom());
						} else {
							favItem.setSource(from);
						}
						favItem.setResourceType(webViewerParams.getFavoritesType());
						
						// The publish date is today's date in the yyyy-MM-dd pattern, formatted
						// with the device's default locale.
						favItem.setPubData(new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(new Date(System.currentTimeMillis())));
						
						scholarshipManager.add2Favorite(favItem);
						setCollectView(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onClick(View v) {

		// Each button is told apart by its view id; the back and home buttons have their own
		// listeners.
		if(v.getId()== R.id.ivTextSize){
			// 字体大小按钮暂无操作
		}
		else if(v.getId()== R.id.ivShare){
			// 调用页面的分享脚本
			String jsUrl = String.format("javascript:shareItem()");
			// The result comes back through the page's notifications, which are handled in
			// dealNotification.
			webClient.loadUrl(jsUrl);
		}
		else if(v.getId()== R.id.ivFavourites){
			// 调用页面的收藏脚本
			String jsUrl = String.format("javascript:collectItem()");
			webClient.loadUrl(jsUrl);
		}
	}
	
	/**
	 * Returns null for a null or empty URL, and callers treat that as "no content to collect".
	 */
	protected RssFavoriteInfo getFavoriteInfo(int type, String title, String defaultUrl) {
		String url = defaultUrl;

		if (StringUtil.isEmpty(url)) {
			return null;
		}

		RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();

		String newsId = String.valueOf(Math.abs(url.hashCode()));
		favoriteInfo.setNewsId(newsId);
		favoriteInfo.setTitle(title);
		favoriteInfo.setDetailUrl(url);
		favoriteInfo.setResourceType(type);

		return favoriteInfo;
	}
	
	/**
	 * Updates the flag and the icon together and shows a toast, unlike the silent update made for
	 * a status notification.
	 */
	protected void setCollectView(boolean isFavorite) {
		if (isFavorite) {
			this.isFavorite = true;
			ivFavourites.setImageResource(R.drawable.rss_collected);
			ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
		} else {
			this.isFavorite = false;
			ivFavourites.setImageResource(R.drawable.rss_uncollected);
			ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
		}
	}
}
