package com.gartetor.ui.rss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.AddFavoriteTask;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.RSSDetailInfoLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.WebAppWebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.superlib.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, long-click, task and reload listener, so every callback shares
 * the fields below.
 */
public class NewRssArticleFragment extends Fragment implements
		View.OnLongClickListener, View.OnClickListener, AsyncTaskListener, LoadStateFragment.OnReloadClickListener {

	private static final String TAG = NewRssArticleFragment.class.getSimpleName();
	public static final String CLIENT_SUBSCRIPTION_STATUS = "CLIENT_SUBSCRIPTION_STATUS";// 原生->web订阅状态
	public static final String CLIENT_ADD_SUBSCRIPTION = "CLIENT_ADD_SUBSCRIPTION";// web->原生
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";// web->原生
	public static final String CLIENT_WEB_TEXT_FONT = "CLIENT_WEB_TEXT_FONT";// 原生->web
	/**
	 * URLs with this prefix are caught in shouldOverrideUrlLoading and never loaded; one that
	 * contains JSBRIDGE_READY means the page script can now take trigger calls.
	 */
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	public static final String JSBRIDGE_READY = "NotificationReady";

	private RssNewsDetailInfo newsDetailInfo;
	/**
	 * Derived by calcFontSize as MIN_FONT_SIZE + curFontLevel * fontLevelChange, so level 2 gives
	 * 14 + 2*2 = 18.
	 */
	private int curFontSize;// 单位sp
	private int curFontLevel = 2;
	private int fontLevelChange = 2;// 每个grade的字号相差
	/**
	 * MIN_FONT_SIZE is the size at level 0, and MAX_FONT_SIZE is the point at which a click on the
	 * font button wraps back to level 1.
	 */
	private static final int MIN_FONT_SIZE = 14;
	private static final int MAX_FONT_SIZE = 20;
	/**
	 * Width and height in pixels of the square share thumbnail.
	 */
	private static final int THUMB_SIZE = 50;

	/**
	 * Argument bundle keys, written by newInstance and read back in onActivityCreated and
	 * loadRSSArticle.
	 */
	private static String UUID_KEY = "curUUID";
	private static String POSITION_KEY = "position";
	private static String CATA_ID_KEY = "cataId";
	private static String ITEM_INFO_KEY = "rssChannelItemInfo";

	private SqliteSiteDao siteDao;
	private SqliteUserSettingDao userSettingDao;
	private UserSettingInfo userSettingInfo;
	private RSSDetailInfoLoadTask newsDetailTask;

	private WebView wvRssContent;
	private ImageView btnReadText;
	private ImageView btnCollect;
	private ImageView btnShare;

	private View pbWait;// 加载wait

	private ImageView mIvRssBack;
	private ImageView mIvRssHome;

	private SharePopupWindow sharePopup;

	private WxClientApi mClieWxClientApi;

	/**
	 * pageLoaded and loadSuccess become true only after loaded article HTML has been handed to the
	 * WebView; onPreExecute clears both.
	 */
	private boolean pageLoaded = false;// 界面是否加载完成
	/**
	 * Set only to true, in setUserVisibleHint; onPostExecute hides the spinner itself only when it
	 * is true.
	 */
	private boolean isVisible = false;
	/**
	 * True while the detail task runs, so onReloadClick does not start a second load.
	 */
	private boolean isLoading = false;
	private boolean loadSuccess = false;

	private SqliteFavoriteDao favoriteDao;

	private RssChannelItemInfo itemInfo;

	private LoadSateCallback loadSateCallback;
	private View loadStateContainer;

	/**
	 * onActivityCreated reads the arguments without a null check, so the fragment must be built
	 * through this method.
	 */
	static NewRssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo info, String cataId) {
		NewRssArticleFragment fragment = new NewRssArticleFragment();
        Bundle args = new Bundle();
        args.putString(UUID_KEY, uuid);
        args.putInt(POSITION_KEY, position);
        args.putParcelable(ITEM_INFO_KEY, info);
        args.putString(CATA_ID_KEY, cataId);
        fragment.setArguments(args);
        return fragment;
    }

	/*
	 * 章节内容
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the views are looked up here; WebView settings and listeners are set later in
		// initViews, after the arguments and DAOs are ready.
		View readLayout = inflater.inflate(
				R.layout.rss_channel_content_scrollview, null);

		wvRssContent = (WebView) readLayout.findViewById(R.id.rss_read_txt);
		pbWait = readLayout.findViewById(R.id.pbRssReadWait);

		View bottom = readLayout.findViewById(R.id.bottom_bar);
		btnReadText = (ImageView) bottom.findViewById(R.id.rss_read_text);
		btnCollect = (ImageView) bottom.findViewById(R.id.rss_read_collect);
		mIvRssBack = (ImageView) bottom.findViewById(R.id.ivRssBack);
		mIvRssHome = (ImageView) bottom.findViewById(R.id.ivRssHome);
		btnShare = (ImageView) bottom.findViewById(R.id.rss_read_share);
		

		// Kept hidden until a load fails; the LoadStateFragment is committed into this container
		// in onActivityCreated.
		loadStateContainer = readLayout.findViewById(R.id.loadStateContainer);
		loadStateContainer.setVisibility(View.GONE);
		
		return readLayout;
	}

	public interface RssImgOnClickListener {
		void onClick(String imgUrl);
	}
	/**
	 * Set only when the host activity implements the interface; it supplies the pager position
	 * that was clicked and is told about new subscriptions.
	 */
	private OnAddRssSubscriptionListener addListener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The WeChat client is registered here so that share2WeiXin can send later without any
		// setup.
		mClieWxClientApi = WxClientApi.getInstance(activity);
		mClieWxClientApi.registerApp();
		if(activity instanceof OnAddRssSubscriptionListener){
			addListener = (OnAddRssSubscriptionListener) activity;
		}
		imageCache = ImageCache.getInstance();
	}
	
	/**
	 * Site uuid from the arguments; it selects the site DAO and is the first key checked for a
	 * subscription.
	 */
	String uuid;
	private boolean isAdded = false;
	private SqliteCollectionsDao collectionsDao;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The literal "position" equals POSITION_KEY, so this reads the value that newInstance
		// stored.
		position = getArguments().getInt("position");
		// Favorites are scoped to the logged-in username.
		favoriteDao = SqliteFavoriteDao.getInstance(getActivity().getApplicationContext(), SaveLoginInfo.getUsername(getActivity()));
		uuid = getArguments().getString(UUID_KEY);
		cataId = getArguments().getString(CATA_ID_KEY);
		siteDao = SqliteSiteDao.getInstance(getActivity().getApplicationContext(), uuid);
		collectionsDao = SqliteCollectionsDao.getInstance(getActivity());
		itemInfo = (RssChannelItemInfo) getArguments().getParcelable(ITEM_INFO_KEY);
		// For resource types 16 and 17 the detail link is built from the channel URL by cutting at
		// the template parameter and appending the item id. For example, "h/p?a=1&template=x" with
		// id 42 gives "h/p?a=1&id=42". A "?template=" match is checked second and overwrites the
		// first. If neither appears, detailUrl stays null and the link is set to null.
		if(itemInfo.getResourceType() == 16 || itemInfo.getResourceType() == 17){
			try {
				if(itemInfo.getRssChannelInfo() != null && !StringUtil.isEmpty(itemInfo.getRssChannelInfo().getUrl())){
					String detailUrl = null;
					String pLink = itemInfo.getRssChannelInfo().getUrl();
					if(pLink.contains("&template=") || pLink.contains("?template=")){
						if(pLink.indexOf("&template=") > 0){
							detailUrl = pLink.substring(0, pLink.indexOf("&template=") + 1) + "id=" +
									itemInfo.getId();
						}
						if(pLink.indexOf("?template=") > 0){
							detailUrl = pLink.substring(0, pLink.indexOf("?template=") + 1) + "id=" +
									itemInfo.getId();
						}
					}
					itemInfo.setId(itemInfo.getId());
					itemInfo.setLink(detailUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs while isAdded is still false, so the channel uuid of the item is checked as well as
		// the site uuid.
		isAdded = initAddState();
		// The null check stops a second LoadStateFragment from being committed if this method runs
		// again.
		if(loadSateCallback == null){
			loadSateCallback = (LoadSateCallback) LoadStateFragment
					.getInstanceAndCommit(this, getFragmentManager(),
							R.id.loadStateContainer, 0, 0);
		}
		// initFontSize must run before initViews and the load, because onPageFinished and
		// onPreExecute already use curFontSize and the WebView setup.
		initFontSize();
		initViews();
		sharePopup = new SharePopupWindow(getActivity(), shareListener);
		collectionsDao = SqliteCollectionsDao.getInstance(getActivity());
		loadRSSArticle();
	}

	// 初始化字体大小
	private void initFontSize() {
		// On first use a row with level 2 is saved for the user, so that updateUserSettingDao
		// always has a userSettingInfo to update. getLocalUserSettingInfo also creates
		// userSettingDao, which the insert below needs.
		UserSettingInfo info = getLocalUserSettingInfo();
		if (info == null) {// 没有设置过
			info = new UserSettingInfo();
			info.setRssFontLevel(2);
			info.setUsername(SaveLoginInfo.getUsername(getActivity()));
			userSettingDao.insertOrUpdate(info);
			curFontLevel = 2;
		} else {
			curFontLevel = info.getRssFontLevel();
		}
		userSettingInfo = info;
		Log.i(TAG, "curFontLevel=" + curFontLevel);
		calcFontSize();
	}

	/**
	 * 本地用户设置
	 */
	protected UserSettingInfo getLocalUserSettingInfo() {
		// Created lazily on first call; initFontSize depends on this call having been made before
		// it writes.
		if (userSettingDao == null) {
			userSettingDao = SqliteUserSettingDao.getInstance(getActivity()
					.getApplicationContext());
		}
		UserSettingInfo info = userSettingDao.get(SaveLoginInfo
				.getUsername(getActivity()));
		return info;
	}

	/**
	 * 计算当前的字号
	 */
	private void calcFontSize() {
		// Level 1 gives 16, level 2 gives 18 and level 3 gives 20.
		curFontSize = MIN_FONT_SIZE + curFontLevel * fontLevelChange;
	}

	/**
	 * With no item it builds a stub that carries only the UUID argument as its id. The collect
	 * icon is set from the favorite DAO before the task returns. Any task still running is
	 * cancelled so that only the newest one delivers callbacks. setLoadLocal(false) is passed only
	 * when the version is 0; otherwise the task keeps its default.
	 */
	private void loadRSSArticle() {
		RssChannelItemInfo info = null;
		if(itemInfo == null){
			String id = getArguments().getString(UUID_KEY);
			info = new RssChannelItemInfo();
			info.setId(id);
		}else{
			info = itemInfo;
		}
		if (info.getId() != null) {
			if (favoriteDao.exist(info.getId())) {
				btnCollect.setImageResource(R.drawable.rss_collected);
			} else {
				btnCollect.setImageResource(R.drawable.rss_uncollected);
			}
		}
		if (newsDetailTask != null && !newsDetailTask.isFinished()) {
			newsDetailTask.cancel(true);
		}
		newsDetailTask = new RSSDetailInfoLoadTask(getActivity());
		newsDetailTask.setSiteDao(siteDao);
		newsDetailTask.setFavoriteDao(favoriteDao);
		newsDetailTask.setAsyncTaskListener(this);
		if (info.getVersion() == 0) {
			newsDetailTask.setLoadLocal(false);
		}
		newsDetailTask.execute(info);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"}) @SuppressWarnings("deprecation")
	private void initViews() {
		WebSettings settings = wvRssContent.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 可以自适应手机尺寸
		wvRssContent.addJavascriptInterface(new JsBridge(), "androidjsbridge");
		
		wvRssContent.setWebChromeClient(new WebChromeClient());
		wvRssContent.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateFontSize();
				if (pageLoaded && position == addListener.getOnItemClickPosition()) {
					pbWait.postDelayed(new Runnable() {
						@Override
						public void run() {
							pbWait.setVisibility(View.GONE);
						}
					}, 500);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 处理jsbridge消息和图片点击事件
				if (url.startsWith(JSBRIDGE_PROTOCOL)){
					if(url.contains(JSBRIDGE_READY)){
						// The device type is sent first; a known subscription is pushed only once
						// the page reports ready, since earlier triggers would have nothing to
						// receive them.
						wvRssContent.loadUrl("javascript:jsBridge.setDevice('android')");
						if(isAdded){
							updateAddState();
						}
					}
				} else if (url.startsWith("imgclick")) {
					if (NetUtil.checkNetwork(getActivity())) {
						int colonIndex = url.indexOf(":");
						if (colonIndex > -1) {
							String s = url.substring(colonIndex + 1, url.length());
							Intent intent = new Intent(getActivity(), RssImageActivity.class);
							intent.putExtra("imgUrl", s);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
						}
					}
				} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(NetUtil.getHostUrl(itemInfo.getLink()))).getHost())) {
					// a page of another site opens in the browser, away from the bridge
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});

		wvRssContent.setFocusable(true);
		wvRssContent.setOnLongClickListener(this);// 长按屏蔽

		btnReadText.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		mIvRssBack.setOnClickListener(this);
		mIvRssHome.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	// 屏蔽会弹出选字对话框的长按事件
	@Override
	public boolean onLongClick(View v) {
		try {
			if (Build.VERSION.SDK_INT <= 5) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { boolean.class });
				m.invoke(v, false);
			} else if (Build.VERSION.SDK_INT >= 13) {
                return false;
			} else {
				Method m = WebView.class
						.getMethod("emulateShiftHeld", new Class[] {});
				m.invoke(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Public hook for the host that recomputes curFontSize from the stored level; it does not post
	 * the new size to the page.
	 */
	public void resetFontSize() {
		if(getActivity() != null && wvRssContent != null){
			initFontSize();
		}
	}
	
	/**
	 * Returns early once detached, because initAddState needs the activity for the login lookups.
	 */
	public void resetAddState() {
		if (getActivity() == null) {
			return;
		}
		boolean addState = initAddState();
		if(addState){// 仅在已订阅时更新网页中的状态
			isAdded = addState;
			updateAddState();
		}
	}

	/**
	 * True if the site uuid is subscribed for this user and school. Otherwise, while isAdded is
	 * still false, it checks the channel uuid of the item.
	 */
	private boolean initAddState() {
		String username = SaveLoginInfo.getUsername(getActivity());
		int schoolId = SaveLoginInfo.getSchoolId(getActivity());
		return (uuid != null && collectionsDao.exist(uuid, schoolId, username))
				|| (itemInfo != null && itemInfo.getChnlUuid() != null && !isAdded && collectionsDao
						.exist(itemInfo.getChnlUuid(), schoolId, username));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rss_read_text) {// 修改字号
			if(loadSuccess){
				// The font button cycles through the levels: level 2 (18) goes to 3 (20), and at
				// 20 the next click sets level 1 (16). Level 0 is reached only from a stored
				// value.
				if (curFontSize < MAX_FONT_SIZE) {
					curFontLevel++;
				} else {
					curFontLevel = 1;
				}
				calcFontSize();
				updateUserSettingDao();
				updateFontSize();
			}
		} else if (id == R.id.rss_read_collect) {// 收藏
			// Removing a favorite only needs loaded details, but adding one also needs the last
			// load to have succeeded.
			if (newsDetailInfo != null) {
				if (newsDetailInfo.isFavorite()) {
					deleteFromFavorite();
				} else {
					if(loadSuccess){
						addToFavorite();
					}
				}
			}
		} else if (id == R.id.rss_read_share) {// 分享
			sharePopup.show();
		} else if (id == R.id.ivRssBack) {// 返回按钮
			getActivity().onBackPressed();
		} else if (id == R.id.ivRssHome) {// 首页
			final String homeAction = ProductConfig.homeAction;
			if (!StringUtil.isEmpty(homeAction)) {
				Intent it = new Intent(homeAction);
				// CLEAR_TOP together with SINGLE_TOP brings back an existing home activity instead
				// of stacking a new one; the broadcast is sent only when a broadcast action is
				// configured.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				final String homeBroadcastAction = ProductConfig.homeBroadcastAction;
				if (!StringUtil.isEmpty(homeBroadcastAction)) {
					getActivity().sendBroadcast(new Intent(homeBroadcastAction));
				}
			}
		}

	}
	
	/**
	 * Wraps one key and value as a single-quoted object literal; for example font 18 becomes
	 * {'font':'18'}.
	 */
	private void postWebMessage(String name, String parmName, String parmValue){
		String jsonStr = String.format("{'%s':'%s'}", parmName, parmValue);
		postWebMessage(name, jsonStr);
	}
	
	private void postWebMessage(String name, String parmName1, String parmValue1, 
			String parmName2, String parmValue2){
		String jsonStr = String.format("{'%s':'%s','%s':'%s'}", 
				parmName1, parmValue1, parmName2, parmValue2);
		postWebMessage(name, jsonStr);
	}
	
	/**
	 * The message is sent as javascript:jsBridge.trigger('NAME', {...}) through loadUrl, so it
	 * reaches only the page currently loaded.
	 */
	private void postWebMessage(String name, String jsonStr){
		String strJavascript = String.format("javascript:jsBridge.trigger('%s', %s)", 
				name, jsonStr);
		wvRssContent.loadUrl(strJavascript);
	}

	/**
	 * Only self-closing tags of the form <img ... /> match. Each match adds exactly one entry,
	 * which is either the local cache path of its src or an empty string, so the entries keep the
	 * order of the images in the article.
	 */
	protected String[] getAllImageUriByPosition() {
		List<String> list = new ArrayList<String>();
		String regex = "<img[^>]*/>";
		String s = null;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(newsDetailInfo.getArticle());
		while (m.find()) {
			s = m.group();
			int i1 = s.indexOf("src=\"") + 5;
			int i2 = s.indexOf("\"", i1);
			if (i2 > i1 && i1 > 0) {
				String scrUrl = s.substring(i1, i2);
				list.add(PathUtil.getImageLocalPathFromUrlWithChinese(scrUrl));
			} else {
				list.add("");
			}
		}
		String[] tmpStrs = new String[list.size()];
		for (int i = 0; i < tmpStrs.length; i++) {
			tmpStrs[i] = list.get(i);
		}
		return tmpStrs;
	}

	/**
	 * Yixin sharing always reports false. Each WeChat entry passes a different pair of app and
	 * timeline flags.
	 */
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

	/**
	 * Returns true when details are not loaded yet. Once they are loaded, it sends and returns
	 * true only when app is true; with app false it sends nothing and returns false.
	 */
	private boolean share2WeiXin(boolean app, boolean isTimeLine) {
		boolean succeed = true;

		if (newsDetailInfo == null) {
			succeed = true;
		} else {
			final ShareBean bean = getTheShareBean();
			if (app) {
				mClieWxClientApi.sendAppData(null, bean.getUrl(), bean.getSubject(), bean.getImage(),
						bean.getContent(), isTimeLine);
				succeed = true;
			} else {
				succeed = false;
			}
		}
		return succeed;
	}

	@SuppressLint("DefaultLocale")
	private String getShareParm() {
		String parm = null;
		if (newsDetailInfo.getResourceType() == 2) {
			parm = String.format("shareMediaType=%d&dxid=%s&id=%s&source=%s", 
					4, newsDetailInfo.getChnlUuid(), newsDetailInfo.getId(), newsDetailInfo.getSource());
		} else if(newsDetailInfo.getResourceType() == 16 || newsDetailInfo.getResourceType() == 17){
			parm = "shareMediaType=8&sharenewsurl=" + newsDetailInfo.getLink() + "&source=" + newsDetailInfo.getSource();
		} else {
			parm = String.format("shareMediaType=%d&siteID=%s&cataId=%s&id=%s&source=%s", 
					1, newsDetailInfo.getChnlUuid(), cataId, newsDetailInfo.getId(), 
					newsDetailInfo.getSource());
		}
		return parm;
	}
	
	/**
	 * The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable){   
		BitmapDrawable bd = (BitmapDrawable) drawable;   
		return bd.getBitmap();  
	}

	/**
	 * Returns null before details load. The thumbnail comes from the cached local file of the
	 * first article image; if that file is missing or cannot be decoded, the bean has no image.
	 */
	private ShareBean getTheShareBean() {
		if (newsDetailInfo == null) {
			return null;
		}
		ShareBean bean = new ShareBean();
		bean.setType(1);
		String serInfo = getShareParm();
		bean.setUrl(serInfo);
		bean.setSubject(newsDetailInfo.getTitle());
		bean.setContent(newsDetailInfo.getDescription());

		// 取文章中第一张图片生成缩略图
		Bitmap thumb = null;
        String[] allImagePath = getAllImageUriByPosition();
        String imgUrl = null;
        if(allImagePath != null && allImagePath.length > 0){
            imgUrl = allImagePath[0];
        }

        if(!StringUtil.isEmpty(imgUrl)){
            Bitmap bmp = BitmapFactory.decodeFile(imgUrl);
            if(bmp != null){
				// The full-size decode is recycled right after scaling, so only the 50 by 50 copy
				// stays in memory.
				thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
            }
        }
        bean.setImage(thumb);

		return bean;
	}

	private void updateFontSize() {
		if(getActivity() != null && wvRssContent != null){
			// Skipped when detached or before the view exists, because postWebMessage needs the
			// WebView.
			postWebMessage(CLIENT_WEB_TEXT_FONT, "font", "" + curFontSize);
		}
	}
	
	private void updateAddState() {
		if(getActivity() != null && wvRssContent != null){
			// Always sends status 1, so the page is only ever told that it is subscribed.
			postWebMessage(CLIENT_SUBSCRIPTION_STATUS, 
					"siteUUID", uuid, "status", "1");
		}
	}

	private void updateUserSettingDao() {
		// Writes only when the level actually changed.
		if (userSettingInfo.getRssFontLevel() != curFontLevel) {
			userSettingInfo.setRssFontLevel(curFontLevel);
			userSettingDao.insertOrUpdate(userSettingInfo);
		}
	}

	/**
	 * The icon changes at once and is set back if the task reports failure. On success the
	 * favorite version timestamp is saved and the cached detail flag is updated.
	 */
	private void deleteFromFavorite() {
		// 界面先显示 然后在后台执行
		btnCollect.setImageResource(R.drawable.rss_uncollected);
		AddFavoriteTask task = new AddFavoriteTask(favoriteDao, false);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				boolean succeed = (Boolean) obj;
				if (succeed) {
					RssSharedData.saveFavoriteVersion(btnCollect.getContext(), System.currentTimeMillis());
					saveFavoriteViewState(false);
				} else {
					btnCollect.setImageResource(R.drawable.rss_collected);
				}
			}
		});
		task.execute(newsDetailInfo);
	}

	private void addToFavorite() {
		// 界面先显示 然后在后台执行
		btnCollect.setImageResource(R.drawable.rss_collected);
		AddFavoriteTask task = new AddFavoriteTask(favoriteDao, true);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				boolean succeed = (Boolean) obj;
				if (succeed) {
					RssSharedData.saveFavoriteVersion(btnCollect.getContext(), System.currentTimeMillis());
					saveFavoriteViewState(true);
				} else {
					btnCollect.setImageResource(R.drawable.rss_uncollected);
				}
			}
		});
		task.execute(newsDetailInfo);
	}

	/**
	 * The favorite flag is updated even when the fragment is detached; the toast needs an attached
	 * activity.
	 */
	private void saveFavoriteViewState(boolean addToFavorite) {
		if (newsDetailInfo != null) {
			newsDetailInfo.setFavorite(addToFavorite);
			if (getActivity() == null) {
				return;
			}
			if (addToFavorite) {
				ToastManager.showTextToast(getActivity(),getActivity()
								.getString(R.string.message_add_to_favorite));
			} else {
				ToastManager.showTextToast(getActivity(),getActivity()
								.getString(R.string.message_remove_from_favorite));
			}
		}
	}

	private void loadWVRssContent(WebView webView, String baseurl, String data) {
		// The base URL gives relative links in the article the article host, so the host check in
		// shouldOverrideUrlLoading lets those links load in place.
		webView.loadDataWithBaseURL(baseurl, data, "text/html", "utf-8", null);
	}

	/**
	 * Missing keys become "" or 0 through optString and optInt; only malformed JSON returns null.
	 */
	private WebViewerParams getOpenWebInfo(String str){
		WebViewerParams webViewerParams = null;
		try{
			JSONObject jsonObject = new JSONObject(str);
			webViewerParams = new WebViewerParams();
			webViewerParams.setUrl(jsonObject.optString("webUrl"));
			webViewerParams.setLoadType(jsonObject.optInt("loadType"));
			webViewerParams.setCheckLogin(jsonObject.optInt("checkLogin"));
			webViewerParams.setTitle(jsonObject.optString("title"));
		}catch(JSONException e){
			e.printStackTrace();
			webViewerParams = null;
		}
		return webViewerParams;
	}

	/**
	 * Besides building the channel, this overwrites the cataId field, which later share parameters
	 * use.
	 */
	private RssChannelInfo setRssChannel(String str){
		RssChannelInfo nowChannel = null;
		if(str == null){
			nowChannel = null;
		}else{
			nowChannel = new RssChannelInfo();
			try{
				JSONObject jsobj = new JSONObject(str);
				nowChannel.setUuid(jsobj.optString("siteUUID"));
				nowChannel.setChannel(jsobj.optString("siteName"));
				nowChannel.setImgUrl(jsobj.optString("siteLogoURL"));
				nowChannel.setResourceType(jsobj.optInt("scribeType"));
				cataId = jsobj.optString("cataid");
			}catch(JSONException e){
				e.printStackTrace();
				nowChannel = null;
			}
		}
		return nowChannel;
	}

	/**
	 * A JSON value without "cataid" yields "" rather than null, so only null input or malformed
	 * JSON returns null here.
	 */
	private String getCataId(String str){
		String cataId = null;
		if(str == null){
			cataId = null;
		}
		else{
			try{
				JSONObject jsobj = new JSONObject(str);
				cataId = jsobj.optString("cataid");
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cataId;
	}
	ImageCache imageCache;
	private int position;
	@Override
	public void onPreExecute() {
		pageLoaded = false;
		isLoading = true;
		loadSuccess = false;
		loadStateContainer.setVisibility(View.GONE);
		if (itemInfo != null) {
			loadWVRssContent(wvRssContent, null, "正在载入...");
		}
		pbWait.setVisibility(View.VISIBLE);
		pbWait.bringToFront();
	}

	private String cataId;
	@Override
	public void onPostExecute(Object obj) {
		RssNewsDetailInfo loadedInfo = (RssNewsDetailInfo) obj;
		newsDetailInfo = loadedInfo;
		isLoading = false;
		if (loadedInfo != null) {
			loadStateContainer.setVisibility(View.GONE);
			// The category id from the arguments, or from a page subscription, is copied onto the
			// loaded details.
			if (cataId != null) {
				newsDetailInfo.setCataId(cataId);
			}
			if (newsDetailInfo.isFavorite()) {
				btnCollect.setImageResource(R.drawable.rss_collected);
			} else {
				btnCollect.setImageResource(R.drawable.rss_uncollected);
			}
			String articleString = loadedInfo.getArticle();

			if (loadSateCallback != null && getActivity() != null) {
				loadSateCallback.loadSuccess(getFragmentManager());
			}
			// 存在本地缓存的js时替换为本地文件
			File jsfile = new File( 
					PathUtil.homeFolerPath + File.separator + 
					"webCache/CXJSBridge.js");
			// When a cached copy exists, the remote CXJSBridge.js URL and the relative jQuery path
			// are pointed at local files; this works because initViews enabled file access.
			if(articleString.contains("http://mc.m.5read.com/CXJSBridge.js") && jsfile.exists()){
				articleString = articleString.replace("http://mc.m.5read.com/CXJSBridge.js", 
						"file://" + PathUtil.homeFolerPath + File.separator + 
						"webCache/CXJSBridge.js");
			}
			if(articleString.contains("/js/jquery/jquery.js")){
				File jqueryFile = new File(PathUtil.homeFolerPath + File.separator + 
						"webCache/jquery.js");
				if(jqueryFile.exists()){
					articleString = articleString.replace("/js/jquery/jquery.js",
							"file://" + PathUtil.homeFolerPath + File.separator + 
							"webCache/jquery.js");
				}
			}
			
			// The flags are set before the HTML loads, so onPageFinished sees pageLoaded as true
			// and can hide the spinner.
			pageLoaded = true;
			loadSuccess = true;
			loadWVRssContent(wvRssContent,
					NetUtil.getHostUrl(itemInfo.getLink()), articleString);
			// When the page is not visible, the spinner stays until setUserVisibleHint sees
			// pageLoaded and hides it.
			if (isVisible) {
				pbWait.postDelayed(new Runnable() {
					@Override
					public void run() {
						pbWait.setVisibility(View.GONE);
					}
				}, 300);
			}
		} else {
			pbWait.setVisibility(View.GONE);
			loadStateContainer.setVisibility(View.VISIBLE);
			if (loadSateCallback != null) {
				loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
			}
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
	}

	/**
	 * 解析imgUrl对应的本地图片路径
	 */
	protected String[] getSelectImageUri(String imgUrl) {
		String path = PathUtil.getImageLocalPathFromUrlWithChinese(imgUrl);
		String[] tmpStrs = { path };
		return tmpStrs;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Acts only when the page becomes visible after its view exists. It rereads the stored
		// level so that a font change made on another pager page is applied here too.
		if (pbWait != null && isVisibleToUser) {
			isVisible = isVisibleToUser;
			if (pageLoaded) {
				pbWait.setVisibility(View.GONE);
			}
			UserSettingInfo info = getLocalUserSettingInfo();
			int fontLevel = info.getRssFontLevel();
			if (curFontLevel != fontLevel) {
				curFontLevel = fontLevel;
				calcFontSize();
				updateFontSize();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onReloadClick() {
		// Clicks are ignored while a load runs, so two tasks never race.
		if(!isLoading){
			loadRSSArticle();
		}
	}

	@Override
	public void onDetach() {
		// Cancels a running task so that its callbacks do not touch views after detach.
		if (newsDetailTask != null && !newsDetailTask.isFinished()) {
			newsDetailTask.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Implemented by the host activity; getOnItemClickPosition is compared with this page's
	 * position, and onAddChannel reports each new subscription.
	 */
	public interface OnAddRssSubscriptionListener{
		int getOnItemClickPosition();
		void onAddChannel(RssChannelInfo channelInfo, String cataId, int position);
	}
	
	/**
	 * Methods called from the page run on a WebView background thread rather than the main thread,
	 * so UI work is posted to the WebView.
	 */
	private class JsBridge{
		
		@JavascriptInterface
		public void postNotification(String name, String value){
			// Names are matched by suffix, so any prefix before the message name is accepted.
			if(name.endsWith(CLIENT_ADD_SUBSCRIPTION)) {
				//订阅
				final RssChannelInfo nowChannel = setRssChannel(value);
				final String cataId = getCataId(value);
				if (nowChannel != null && cataId != null) {

					// Posted so that the subscription task starts and its listener runs on the
					// main thread; after success the page is told the new state.
					wvRssContent.post(new Runnable() {
						
						@Override
						public void run() {
							AddSubscriptionTask addSubscriptionTask = new AddSubscriptionTask(getActivity(), collectionsDao);
							addSubscriptionTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
								@Override
								public void onPostExecute(Object obj) {
									if (addListener != null) {
										addListener.onAddChannel(nowChannel, cataId, position);
									}
									isAdded = true;
									updateAddState();
								}
							});
							addSubscriptionTask.execute(nowChannel);
							StatWrapper.onAddSubscribe(getActivity());
						}
					});
				}
			} else if(name.endsWith(CLIENT_OPEN_URL)){
				// 打开网页
				WebViewerParams param = getOpenWebInfo(value);
				if (param != null) {
					Intent intent = new Intent(getActivity(), WebAppWebViewer.class);
					// The page's loadType is replaced with 0 before the viewer opens.
					param.setLoadType(0);
					intent.putExtra("webViewerParams", param);
					getActivity().startActivity(intent);
				}
			}
		}
	}
}
