/*
 * Hosts a single fragment that shows one book's details and offers the follow-up actions whose
 * addresses the server returns. The activity adds BookDetailFragment with its intent extras only
 * on a fresh start and reports pause and resume to statistics. The fragment first shows whatever
 * SearchResultInfo came in, then, unless the extras already carry the detail addresses (type 1),
 * builds a detail URL and fetches it. onDetailReady merges the fetched info and reveals one button
 * per non-empty address. Reading and downloading go through PathRequestActivity; a successful
 * download result queues the book for the shelf, and its completion is broadcast as
 * BOOK_DOWNLOADED.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.ui.WebAppWebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

/**
 * 图书详情：书目信息、封面，本馆馆藏、全国馆藏、在线阅读、下载到书架、文献传递、书评、荐购、收藏与分享。
 * 来源（extra TYPE）：0 检索结果，1 ISBN 扫描，3 收藏/订阅；只带 D、DX_NUMBER、LANGUAGE 时（分享链接、消息）从网上取详情。
 */
public class BookDetailActivity extends DefaultFragmentActivity {

	/**
	 * Extra keys read by initData. DX_NUMBER and D are read as CharSequence, so plain strings put
	 * with putExtra also work.
	 */
	public static final String TYPE = "type";
	public static final String SEARCH_RESULT_INFO = "searchResultInfo";
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
	public static final String LANGUAGE = "language";

	/** 图书下载完成的广播（extra "ssid"） */
	public static final String BOOK_DOWNLOADED = "com.superlib.opds.downloaded";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only on a fresh start; after recreation the system restores it,
		// and adding again would stack a second copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			Bundle extras = getIntent().getExtras();
			// Null arguments are never passed on, because initData calls getArguments() without a
			// check.
			fm.beginTransaction().add(android.R.id.content, BookDetailFragment.newInstance(extras != null ? extras : new Bundle()))
					.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is applied after super so that it replaces the default closing animation.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	public static class BookDetailFragment extends RoboFragment implements View.OnClickListener {

		/**
		 * Request codes that onActivityResult uses to tell the path request apart from the online
		 * PDF reader.
		 */
		private static final int PATH_REQUEST = 0x0000fb01;
		private static final int REQUEST_CODE_ONLINE_PDF = 0x0000fb02;
		/**
		 * Edge length in pixels of the square cover thumbnail used for WeChat sharing.
		 */
		private static final int THUMB_SIZE = 50;

		/**
		 * Handler message kinds; MSG_TOAST expects a String in obj.
		 */
		private static final int MSG_DETAIL_READY = 0;
		private static final int MSG_TOAST = 3;

		/**
		 * Injected by RoboGuice on the fragment; shelfDao is still null-checked in
		 * updateDownloadState.
		 */
		@Inject
		@Named("uniqueId")
		String uniqueId;
		@Inject
		IShelfDao shelfDao;
		@Inject
		SharedPreferences preferences;

		Context mContext;
		ImageCache imgCache;
		Handler mHandler;

		/** 书在书架上的 ssid，下载完成的广播据此识别本书 */
		String SSID;
		/** 取详情（各功能地址）的地址 */
		String detailUrl;
		/** 显示的图书信息 */
		SearchResultInfo searchResultInfo;
		/** 取详情时解析出的图书信息 */
		SearchResultInfo searchResultInfo2 = new SearchResultInfo();
		BookDetailUrlInfo bookDetailUrlInfo;
		Bitmap cover;

		/**
		 * dxNumber serves as the id for favorites and reviews. d is carried into the detail, share
		 * and nationwide URLs, and an empty value is used when it is absent.
		 */
		private int type;
		private boolean chinese = true;
		private String dxNumber;
		private String d;

		private View rootView;
		private GestureRelativeLayout grlContainer;
		ImageView ivCover;
		private TextView tvTitle, tvAuthor, tvPublisher, tvPublishDate, tvIsbn, tvPages, tvContentData;
		private View llSummaryContent;
		private View pbWait;
		LinearLayout llDownload;
		TextView tvDownload;
		private View llRead, llTransfer, llCollected, llNationwide, llReview, llRecommendBuy;
		private ImageView ivBack, ivFavorite, ivShare, ivHome;

		private boolean isFavorite;
		private ScholarshipManager scholarshipManager;
		private SharePopupWindow sharePopup;
		private WxClientApi weiXinClient;
		private BookDownloadProvider bookDownloadProvider;
		private BookDownloadListener bookDownloadListener;
		private AsynPathRequestHelper pathRequestHelper;
		private ProgressDialog progressDlg;
		/**
		 * Created together with the fragment, registered in onActivityCreated and unregistered in
		 * onDestroy; the two calls must stay paired.
		 */
		private final BookDetailActivityBookDetailFragmentClosure downloadedReceiver = new BookDetailActivityBookDetailFragmentClosure(
				this);

		/**
		 * The extras become the fragment's arguments, so they survive recreation.
		 */
		public static BookDetailFragment newInstance(Bundle extras) {
			BookDetailFragment fragment = new BookDetailFragment();
			fragment.setArguments(extras);
			return fragment;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mContext = activity;
			weiXinClient = WxClientApi.getInstance(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail, container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			imgCache = ImageCache.getInstance();
			scholarshipManager = ScholarshipManager.getInstance();
			// initView must run before initData, because initData writes to the views.
			mHandler = new BookDetailHandler();
			initView();
			grlContainer.setGestureDetector(new GestureDetector(mContext, new BookDetailActivityBookDetailFragmentClosure4(
					this, mContext)));
			sharePopup = new SharePopupWindow(getActivity(), new BookDetailActivityBookDetailFragmentClosure2(this));
			pathRequestHelper = new BookDetailActivityBookDetailFragmentClosure3(this).setContext(getActivity());
			progressDlg = new ProgressDialog(getActivity());
			progressDlg.setCancelable(true);
			bookDownloadProvider = new BookDownloadProvider();
			bookDownloadProvider.bridge(getActivity());
			// The export flag exists from API 33 on; marking the receiver not exported limits it
			// to broadcasts from this app and the system.
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(downloadedReceiver, new IntentFilter(BOOK_DOWNLOADED), Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(downloadedReceiver, new IntentFilter(BOOK_DOWNLOADED));
			}
			// Runs last, so every helper set up above is ready before the favorite state is read
			// or the fetch starts.
			initData();
		}

		private void initView() {
			grlContainer = (GestureRelativeLayout) rootView.findViewById(R.id.grlContainer);
			ivCover = (ImageView) rootView.findViewById(R.id.ivCover);
			tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
			tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
			tvPublisher = (TextView) rootView.findViewById(R.id.tvPublisher);
			tvPublishDate = (TextView) rootView.findViewById(R.id.tvPublishDate);
			tvIsbn = (TextView) rootView.findViewById(R.id.tvIsbn);
			tvPages = (TextView) rootView.findViewById(R.id.tvPageNum);
			llSummaryContent = rootView.findViewById(R.id.llSummaryContent);
			tvContentData = (TextView) rootView.findViewById(R.id.tvContentData);
			pbWait = rootView.findViewById(R.id.pbWait);
			llDownload = (LinearLayout) rootView.findViewById(R.id.llDownload);
			tvDownload = (TextView) rootView.findViewById(R.id.tvDownload);
			llRead = rootView.findViewById(R.id.llRead);
			llTransfer = rootView.findViewById(R.id.llTransfer);
			llCollected = rootView.findViewById(R.id.llCollected);
			llNationwide = rootView.findViewById(R.id.llNationwide);
			llReview = rootView.findViewById(R.id.llReview);
			llRecommendBuy = rootView.findViewById(R.id.llRecommendBuy);
			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivBack = (ImageView) bottomView.findViewById(R.id.ivRssBack);
			ivFavorite = (ImageView) bottomView.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView) bottomView.findViewById(R.id.rss_read_share);
			ivHome = (ImageView) bottomView.findViewById(R.id.ivRssHome);

			// Listeners go on all eleven views, but the seven action rows start hidden, and only
			// setButtonState reveals them.
			View[] clickables = { llDownload, llRead, llTransfer, llCollected, llNationwide, llReview, llRecommendBuy,
					ivBack, ivFavorite, ivShare, ivHome };
			for (View v : clickables) {
				v.setOnClickListener(this);
			}
			View[] actions = { llDownload, llRead, llTransfer, llCollected, llNationwide, llReview, llRecommendBuy };
			for (View v : actions) {
				v.setVisibility(View.GONE);
			}
			if (!ScholarshipConfig.isAddResourceToFavorite) {
				ivFavorite.setVisibility(View.GONE);
			}
			// Disabled until setIsFavorite has read the current state; it stays disabled when
			// there is no dxNumber.
			ivFavorite.setEnabled(false);
		}

		private void initData() {
			Bundle args = getArguments();
			// type 1 means the detail addresses arrived in the extras. LANGUAGE defaults to true,
			// which selects the Chinese detail URL.
			type = args.getInt(TYPE, 0);
			chinese = args.getBoolean(LANGUAGE, true);
			searchResultInfo = args.getParcelable(SEARCH_RESULT_INFO);
			CharSequence dx = args.getCharSequence(DX_NUMBER);
			CharSequence dd = args.getCharSequence(D);
			dxNumber = dx == null ? null : dx.toString();
			d = dd == null ? null : dd.toString();
			// A missing info object is replaced, so later code can call its getters without null
			// checks.
			if (searchResultInfo == null) {
				searchResultInfo = new SearchResultInfo();
			}
			// dxNumber and the info's dxid fill each other in, whichever one is present.
			if (StringUtil.isEmpty(dxNumber)) {
				dxNumber = searchResultInfo.getDxid();
			}
			if (StringUtil.isEmpty(searchResultInfo.getDxid())) {
				searchResultInfo.setDxid(dxNumber);
			}
			if (StringUtil.isEmpty(d) && !StringUtil.isEmpty(searchResultInfo.getDetailUrl())) {
				// d falls back to the d parameter of the info's detail URL; for example,
				// "...?d=abc" gives "abc".
				d = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getDetailUrl()), "d");
			}
			SSID = searchResultInfo.getSsnum();
			// The known info is shown at once; onDetailReady may redraw it after the fetch.
			showBookInfo(searchResultInfo);
			if (!StringUtil.isEmpty(dxNumber)) {
				setIsFavorite(dxNumber);
			}

			if (type == 1) {
				// ISBN 扫描：各功能地址已取到
				detailUrl = args.getString("detailUrl");
				bookDetailUrlInfo = args.getParcelable("bookDetailUrlInfo");
				pbWait.setVisibility(View.GONE);
				setButtonState();
			} else {
				// Empty when there is neither a dxNumber nor a detail URL; then no fetch runs, and
				// setButtonState works from the passed info alone.
				detailUrl = buildDetailUrl();
				if (StringUtil.isEmpty(detailUrl)) {
					pbWait.setVisibility(View.GONE);
					setButtonState();
				} else {
					pbWait.setVisibility(View.VISIBLE);
					// The spinner stays visible until onDetailReady hides it.
					new BookDetailActivityBookDetailFragmentClosure7(this).start();
				}
			}
		}

		/**
		 * Example: dxNumber 123, no d and school 5 give BOOK_DETAIL_URL +
		 * "json=mjson&dxNumber=123&d=&unitid=5". Foreign books fill BOOK_DETAIL_URL_FOREIGN
		 * instead, and without a dxNumber the info's own detail URL is returned.
		 */
		private String buildDetailUrl() {
			if (StringUtil.isEmpty(dxNumber)) {
				return searchResultInfo.getDetailUrl();
			}
			String dParam = d == null ? "" : d;
			if (!chinese) {
				return String.format(ScholarshipWebInterfaces.BOOK_DETAIL_URL_FOREIGN, dxNumber, dParam);
			}
			return ScholarshipWebInterfaces.BOOK_DETAIL_URL + "json=mjson&dxNumber=" + dxNumber + "&d=" + dParam
					+ "&unitid=" + scholarshipManager.getSchoolId();
		}

		/**
		 * Each field row is hidden when its value is empty, so this can be called again after a
		 * merge to redraw everything.
		 */
		private void showBookInfo(SearchResultInfo info) {
			setText(tvTitle, info.getTitle(), "");
			setText(tvAuthor, info.getAuthor(), getString(R.string.book_detail_author));
			setText(tvPublisher, info.getPublisher(), getString(R.string.book_detail_publisher));
			setText(tvPublishDate, info.getYear(), getString(R.string.book_detail_publish_date));
			setText(tvIsbn, info.getIsbn(), getString(R.string.book_detail_isbn));
			setText(tvPages, info.getPages(), getString(R.string.book_detail_pages));
			if (!StringUtil.isEmpty(info.getIntroduce())) {
				tvContentData.setText(info.getIntroduce());
				llSummaryContent.setVisibility(View.VISIBLE);
			} else {
				llSummaryContent.setVisibility(View.GONE);
			}
			showCover(info);
		}

		/**
		 * An empty value hides the row rather than showing a bare label; the label is prefixed as
		 * it is.
		 */
		private void setText(TextView view, String text, String label) {
			if (StringUtil.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(label + text);
				view.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * If a dxid is present, the cover path is keyed by that dxid; otherwise the image URL
		 * gives its own local path. With neither, only the loading placeholder is shown.
		 */
		private void showCover(SearchResultInfo info) {
			String coverUrl = info.getCoverUrl();
			if (StringUtil.isEmpty(coverUrl)) {
				coverUrl = info.getImgLink();
			}
			String path;
			WebImgDownlaodTask task = new WebImgDownlaodTask(mContext.getApplicationContext());
			if (!StringUtil.isEmpty(info.getDxid())) {
				path = PathUtil.getLocalResourceCoverPath(info.getDxid());
				task.setFromResource(true);
				task.setAsyncTaskListener(new BookDetailActivityBookDetailFragmentClosure6(this, path));
			} else if (!StringUtil.isEmpty(coverUrl)) {
				path = PathUtil.getImageLocalPath(coverUrl);
				task.setAsyncTaskListener(new BookDetailActivityBookDetailFragmentClosure5(this, path));
			} else {
				ivCover.setBackgroundResource(R.drawable.book_loading_cover);
				return;
			}
			// A cached local file is shown directly and kept in cover for sharing; otherwise the
			// image is downloaded to path, but only when a URL exists.
			Bitmap bitmap = imgCache.getLocalImgByPath(path);
			if (bitmap != null) {
				ivCover.setImageBitmap(bitmap);
				ivCover.setBackgroundResource(R.drawable.book_cover_bg);
				cover = bitmap;
			} else if (!StringUtil.isEmpty(coverUrl)) {
				ivCover.setBackgroundResource(R.drawable.book_loading_cover);
				// In the dxid branch with no cached file and no URL, nothing is set, and the cover
				// view keeps its current look.
				task.execute(coverUrl, path);
			}
		}

		/** 详情取回后：补全图书信息并显示能用的功能 */
		private void onDetailReady(List<BookDetailUrlInfo> list) {
			pbWait.setVisibility(View.GONE);
			if (list != null && !list.isEmpty()) {
				// Only the first entry is used; a null or empty list keeps any earlier value.
				bookDetailUrlInfo = list.get(0);
			}
			// The fetched info counts only if it has a title; then its ssnum can also replace
			// SSID.
			if (!StringUtil.isEmpty(searchResultInfo2.getTitle())) {
				merge(searchResultInfo, searchResultInfo2);
				if (!StringUtil.isEmpty(searchResultInfo.getSsnum())) {
					SSID = searchResultInfo.getSsnum();
				}
				showBookInfo(searchResultInfo);
			}
			setButtonState();
		}

		/**
		 * Non-empty fetched values overwrite, empty ones never erase, and hasFirst can only be
		 * switched on.
		 */
		private static void merge(SearchResultInfo to, SearchResultInfo from) {
			if (!StringUtil.isEmpty(from.getTitle())) to.setTitle(from.getTitle());
			if (!StringUtil.isEmpty(from.getAuthor())) to.setAuthor(from.getAuthor());
			if (!StringUtil.isEmpty(from.getPublisher())) to.setPublisher(from.getPublisher());
			if (!StringUtil.isEmpty(from.getYear())) to.setYear(from.getYear());
			if (!StringUtil.isEmpty(from.getIsbn())) to.setIsbn(from.getIsbn());
			if (!StringUtil.isEmpty(from.getPages())) to.setPages(from.getPages());
			if (!StringUtil.isEmpty(from.getIntroduce())) to.setIntroduce(from.getIntroduce());
			if (!StringUtil.isEmpty(from.getCoverUrl())) to.setCoverUrl(from.getCoverUrl());
			if (!StringUtil.isEmpty(from.getSsnum())) to.setSsnum(from.getSsnum());
			if (!StringUtil.isEmpty(from.getDxid())) to.setDxid(from.getDxid());
			if (!StringUtil.isEmpty(from.getUrl())) to.setUrl(from.getUrl());
			if (!StringUtil.isEmpty(from.getDetailUrl())) to.setDetailUrl(from.getDetailUrl());
			if (from.isHasFirst()) to.setHasFirst(true);
		}

		/**
		 * Rows without an address stay hidden; rows that have one are shown, and the download row
		 * is then checked against the shelf.
		 */
		private void setButtonState() {
			BookDetailUrlInfo urls = bookDetailUrlInfo;
			if (urls != null) {
				// Each address-driven row is visible exactly when its address is non-empty, so
				// onClick can dereference bookDetailUrlInfo for those rows.
				show(llCollected, urls.getGcurl());
				show(llNationwide, urls.getOthergcurl());
				show(llRead, urls.getReadurl());
				// Download prefers the EPUB address and falls back to the plain download address,
				// in the same order as download().
				show(llDownload, StringUtil.isEmpty(urls.getEpuburl()) ? urls.getDownurl() : urls.getEpuburl());
				show(llRecommendBuy, urls.getRecommendBuyUrl());
				// Transfer is only ever switched on here, either from the first-page address or
				// from hasFirst.
				if (!StringUtil.isEmpty(urls.getFirsturl())) {
					llTransfer.setVisibility(View.VISIBLE);
				}
			}
			if (searchResultInfo.isHasFirst()) {
				llTransfer.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(searchResultInfo.getDxid())) {
				llReview.setVisibility(View.VISIBLE);
			}
			updateDownloadState();
		}

		private static void show(View view, String url) {
			view.setVisibility(StringUtil.isEmpty(url) ? View.GONE : View.VISIBLE);
		}

		private void updateDownloadState() {
			// Once the book is on the shelf, the download row reads as downloaded and is disabled;
			// nothing here enables it again.
			if (!StringUtil.isEmpty(SSID) && shelfDao != null && shelfDao.isExist(SSID)) {
				tvDownload.setText(R.string.book_detail_downloaded);
				llDownload.setEnabled(false);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Checked again on return, because the download may have finished while the user was
			// elsewhere.
			if (llDownload.getVisibility() == View.VISIBLE) {
				updateDownloadState();
			}
		}

		@Override
		public void onDestroy() {
			// The receiver is unregistered here so it does not outlive the fragment.
			mContext.unregisterReceiver(downloadedReceiver);
			// Only a listener created by addToBookShelf is removed, keyed by its book's ssid.
			if (bookDownloadListener != null && bookDownloadListener.book.ssid != null) {
				bookDownloadProvider.removeListener(bookDownloadListener.book.ssid, bookDownloadListener);
			}
			bookDownloadProvider.destroy();
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.llCollected) {
				openWeb(bookDetailUrlInfo.getGcurl(), getString(R.string.book_detail_collected));
			} else if (id == R.id.llNationwide) {
				Intent intent = new Intent(mContext, BookNationwideCollected.class);
				// The extra named dxNumber carries the whole query string built by
				// getCollectedParams.
				intent.putExtra("dxNumber", getCollectedParams());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else if (id == R.id.llRead) {
				read(bookDetailUrlInfo.getReadurl());
			} else if (id == R.id.llDownload) {
				download();
			} else if (id == R.id.llTransfer) {
				Intent intent = new Intent(mContext, BookDocumentTransfer.class);
				intent.putExtra("pageNum", searchResultInfo.getPages());
				// Transfer can be visible without detail addresses (through hasFirst), so a null
				// address is passed instead of dereferencing.
				intent.putExtra("transferUrl", bookDetailUrlInfo == null ? null : bookDetailUrlInfo.getFirsturl());
				intent.putExtra("detailUrl", detailUrl);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else if (id == R.id.llReview) {
				Intent intent = new Intent(mContext, BookReviewActivity.class);
				intent.putExtra("dxid", searchResultInfo.getDxid());
				intent.putExtra("bookName", searchResultInfo.getTitle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else if (id == R.id.llRecommendBuy) {
				new BookDetailActivityBookDetailFragmentClosure8(this, bookDetailUrlInfo.getRecommendBuyUrl()).start();
			} else if (id == R.id.rss_read_share) {
				sharePopup.show();
			} else if (id == R.id.rss_read_collect) {
				toggleFavorite();
			} else if (id == R.id.ivRssBack) {
				getActivity().onBackPressed();
			} else if (id == R.id.ivRssHome) {
				goHome();
			}
		}

		/** 全国馆藏接口的参数：全国馆藏地址的查询串，没有时用 dxNumber 与 d */
		private String getCollectedParams() {
			// Example: ".../gc?dxNumber=1&d=x" yields "dxNumber=1&d=x"; without an address or a
			// '?', the string is built from dxNumber and d.
			String url = bookDetailUrlInfo == null ? null : bookDetailUrlInfo.getOthergcurl();
			if (!StringUtil.isEmpty(url) && url.indexOf('?') > -1) {
				return url.substring(url.indexOf('?') + 1);
			}
			return "dxNumber=" + dxNumber + "&d=" + (d == null ? "" : d);
		}

		private void openWeb(String url, String title) {
			Intent intent = new Intent(mContext, WebAppWebViewer.class);
			WebViewerParams params = new WebViewerParams();
			params.setTitle(title);
			params.setUrl(url);
			intent.putExtra("webViewerParams", params);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}

		private void read(String url) {
			int bookIndex = url.indexOf("book://");
			if (bookIndex > -1) {
				requestPath(url.substring(bookIndex));
			} else if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL) && url.contains("readurl=")) {
				Intent intent = new Intent(mContext, ReadOnlinePdf.class);
				// Adding 8 skips the "readurl=" marker itself.
				intent.putExtra("url", url.substring(url.indexOf("readurl=") + 8));
				intent.putExtra("title", searchResultInfo.getTitle());
				// Started for a result, so that a successful read can be counted in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_ONLINE_PDF);
			} else {
				Intent intent = new Intent(mContext, TitledWebViewer.class);
				intent.putExtra("url", url);
				intent.putExtra("title", searchResultInfo.getTitle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}

		/**
		 * Uses the same EPUB-then-plain choice as setButtonState, so the address is non-empty
		 * whenever the row is visible.
		 */
		private void download() {
			String url = bookDetailUrlInfo.getEpuburl();
			if (StringUtil.isEmpty(url)) {
				url = bookDetailUrlInfo.getDownurl();
			}
			// A leading download or read protocol prefix is removed before the coverurl part is
			// re-encoded.
			if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL)) {
				url = url.substring(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL.length());
			} else if (url.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL)) {
				url = url.substring(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL.length());
			}
			requestPath(getDownloadUrl(url));
		}

		/** 对下载链接中 coverurl= 之后的部分按 gb2312 重新编码 */
		private static String getDownloadUrl(String downUrl) {
			// Example: "x&coverurl=a b" becomes "x&coverurl=a+b". Only the last coverurl= counts,
			// and 9 is the length of that marker.
			int index = downUrl.lastIndexOf("coverurl=");
			if (index != -1) {
				try {
					downUrl = downUrl.substring(0, index + 9) + URLEncoder.encode(downUrl.substring(index + 9), "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return downUrl;
		}

		/** 向路径服务器请求书籍协议：阅读时打开阅读器，下载（usestyle=2）时结果加到书架 */
		private void requestPath(String bookProtocol) {
			Intent intent = new Intent(mContext, PathRequestActivity.class);
			// NO_HISTORY keeps the path request screen off the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("bookProtocal", bookProtocol);
			intent.putExtra("readerAction", ConstantModule.ReaderExAction);
			// The same name, null for guests, is sent under both user-name keys.
			String userName = scholarshipManager.getUsername4BookReader();
			intent.putExtra("userName", userName);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("extra_user_name", userName);
			try {
				startActivityForResult(intent, PATH_REQUEST);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == PATH_REQUEST) {
				if (resultCode != Activity.RESULT_OK) {
					// Any result other than OK is forwarded to the path request helper as an empty
					// message whose what is the result code.
					pathRequestHelper.sendEmptyMessage(resultCode);
				} else if (data != null && data.getIntExtra("usestyle", -1) == 2) {
					PathResponse response = (PathResponse) data.getSerializableExtra("response");
					if (response != null && addToBookShelf(response, data.getStringExtra("bookProtocal"))) {
						showBookShelfDialog();
					}
				}
			} else if (requestCode == REQUEST_CODE_ONLINE_PDF && resultCode == Activity.RESULT_OK) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
				pairs.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
				StatWrapper.onBsReadBook(mContext, NetUtil.encodeParams(pairs));
			}
		}

		private boolean addToBookShelf(PathResponse response, String bookProtocol) {
			// Both the ssid and the pdz address are required; otherwise a failure toast is shown
			// and false is returned.
			if (TextUtils.isEmpty(response.getSSId()) || TextUtils.isEmpty(response.getPdzUrl())) {
				ToastManager.showTextToast(mContext, R.string.book_detail_download_failed);
				return false;
			}
			Book book = new Book();
			book.ssid = response.getSSId();
			// The title falls back to the shown title when the response has none.
			book.title = StringUtil.isEmpty(response.getBookName()) ? searchResultInfo.getTitle() : response.getBookName();
			book.author = response.getAuthor();
			book.publisher = response.getPublisher();
			book.publishdate = response.getPublishDate();
			book.pageNum = response.getPages();
			book.bookProtocol = bookProtocol;
			// bookType becomes 5 for the book/epubpdg media type and 0 otherwise.
			book.bookType = "book/epubpdg".equals(response.getMediaType()) ? 5 : 0;
			// The cover comes from the protocol's coverurl parameter, falling back to the info's
			// cover URL.
			book.cover = NetUtil.getParam(bookProtocol, "coverurl");
			if (StringUtil.isEmpty(book.cover)) {
				book.cover = searchResultInfo.getCoverUrl();
			}
			book.pdzUrl = response.getPdzUrl();
			book.classify = preferences.getString("classify", null);
			// SSID switches to the downloaded book's id, so later shelf checks and the
			// download-complete broadcast refer to this book.
			SSID = book.ssid;
			// A book already on the shelf is not queued again, but true is still returned, so the
			// shelf dialog appears.
			if (shelfDao.isExist(SSID)) {
				updateDownloadState();
				return true;
			}
			// Kept so onDestroy can detach it from the provider.
			bookDownloadListener = new BookDownloadListener(book);
			bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener);
			if (!StringUtil.isEmpty(book.cover)) {
				bookDownloadProvider.downloadCover(getActivity(), book.ssid, book.cover,
						UtilBookFileCover.getCoverFile(book).getAbsolutePath());
			}
			StatWrapper.onDownloadBook(mContext, NetUtil.encodeParams(book.toNameValuePairs()));
			return true;
		}

		private void showBookShelfDialog() {
			new CustomerDialog(getActivity()).setMessage(R.string.already_add_to_bookshelf)
					.setPositiveButton(R.string.goto_bookshelf, new BookDetailActivityBookDetailFragmentClosure9(this))
					.setNegativeButton(R.string.i_know, null).show();
		}

		final void gotoBookShelf() {
			Intent intent;
			// A configured shelf action is restricted to this package; otherwise the shelf class
			// is named directly.
			if (ConstantModule.BookShelfAction != null) {
				intent = new Intent(ConstantModule.BookShelfAction);
				intent.setPackage(mContext.getPackageName());
			} else {
				intent = new Intent();
				intent.setClassName(mContext, "com.elnoren.bookshelf.BookShelf");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		private void goHome() {
			String homeAction = com.gartetor.util.ProductConfig.homeAction;
			// Without a home action the button does nothing; the optional broadcast is sent only
			// after home has been started.
			if (!StringUtil.isEmpty(homeAction)) {
				Intent intent = new Intent(homeAction);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				String homeBroadcastAction = com.gartetor.util.ProductConfig.homeBroadcastAction;
				if (!StringUtil.isEmpty(homeBroadcastAction)) {
					mContext.sendBroadcast(new Intent(homeBroadcastAction));
				}
			}
		}

		private void setIsFavorite(String id) {
			isFavorite = scholarshipManager.isInFavorite(id);
			ivFavorite.setImageResource(isFavorite ? R.drawable.rss_collected : R.drawable.rss_uncollected);
			ivFavorite.setEnabled(true);
		}

		private void toggleFavorite() {
			RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
			// Favorites are keyed by dxid, so removal needs only that id.
			favoriteInfo.setNewsId(searchResultInfo.getDxid());
			if (isFavorite) {
				// The returned boolean is not used; isFavorite, the icon and the toast change
				// regardless.
				scholarshipManager.deleteFromFavorite(favoriteInfo);
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(mContext, getString(R.string.message_remove_from_favorite));
			} else {
				favoriteInfo.setTitle(searchResultInfo.getTitle());
				favoriteInfo.setCover(searchResultInfo.getCoverUrl());
				favoriteInfo.setAuthor(searchResultInfo.getAuthor());
				favoriteInfo.setIsbn(searchResultInfo.getIsbn());
				favoriteInfo.setAbstracts(searchResultInfo.getIntroduce());
				favoriteInfo.setPubData(searchResultInfo.getYear());
				favoriteInfo.setDetailUrl(detailUrl);
				favoriteInfo.setArticle(d);
				favoriteInfo.setResourceType(11);
				favoriteInfo.setInsertTime(System.currentTimeMillis());
				scholarshipManager.add2Favorite(favoriteInfo);
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(mContext, getString(R.string.message_add_to_favorite));
			}
		}

		/** 分享到微信：isApp 时以应用消息分享（toFriends 为朋友圈），否则交给分享窗口 */
		final boolean share2WeiXin(boolean isApp, boolean toFriends) {
			// Returning false when not isApp leaves the share to the popup window.
			if (!isApp) {
				return false;
			}
			ShareBean bean = getTheShareBean();
			weiXinClient.sendAppData(null, bean.getUrl(), bean.getSubject(), bean.getImage(), bean.getContent(), toFriends);
			return true;
		}

		/**
		 * Builds the share data from the currently shown info, so calling it after onDetailReady
		 * includes any merged fields.
		 */
		final ShareBean getTheShareBean() {
			ShareBean shareBean = new ShareBean();
			shareBean.setType(0);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("shareMediaType", "0"));
			params.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
			params.add(new BasicNameValuePair("d", d == null ? "" : d));
			// languageType is "0" for Chinese books and "1" otherwise.
			params.add(new BasicNameValuePair("languageType", chinese ? "0" : "1"));
			shareBean.setListParm(params);
			shareBean.setSubject(searchResultInfo.getTitle());
			// Example: author A and ISBN 9 give " 作者:A ISBN:9"; empty fields are skipped, and each
			// part starts with a space.
			StringBuilder content = new StringBuilder();
			if (!StringUtil.isEmpty(searchResultInfo.getAuthor())) {
				content.append(" 作者:").append(searchResultInfo.getAuthor());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getPublisher())) {
				content.append(" 出版社:").append(searchResultInfo.getPublisher());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getYear())) {
				content.append(" 出版日期:").append(searchResultInfo.getYear());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getIsbn())) {
				content.append(" ISBN:").append(searchResultInfo.getIsbn());
			}
			if (!StringUtil.isEmpty(searchResultInfo.getIntroduce())) {
				content.append(" 简介:").append(searchResultInfo.getIntroduce());
			}
			shareBean.setContent(content.toString());
			if (cover != null) {
				// The thumbnail is the cached cover scaled to a square, ignoring its aspect ratio;
				// without a cover there is no image.
				shareBean.setImage(Bitmap.createScaledBitmap(cover, THUMB_SIZE, THUMB_SIZE, true));
			}
			return shareBean;
		}

		/**
		 * Runs on the thread whose looper was current when onActivityCreated created it.
		 */
		class BookDetailHandler extends Handler {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment has detached are dropped, because both
				// cases use the context and views.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case MSG_DETAIL_READY:
					onDetailReady((List<BookDetailUrlInfo>) msg.obj);
					break;
				case MSG_TOAST:
					ToastManager.showTextToast(mContext, (String) msg.obj);
					break;
				}
			}
		}

		class BookDownloadListener extends DownloadListenerImpl {
			final Book book;

			BookDownloadListener(Book book) {
				this.book = book;
			}

			/**
			 * Completion is broadcast with the ssid, and this fragment's own registered receiver
			 * also receives it.
			 */
			@Override
			public void onCompleted(String id) {
				Intent intent = new Intent(BOOK_DOWNLOADED);
				intent.putExtra("ssid", id);
				mContext.sendBroadcast(intent);
			}
		}
	}
}
