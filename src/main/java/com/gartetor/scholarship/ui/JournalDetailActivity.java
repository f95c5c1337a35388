/*
 * Shows the detail page for one journal article: the activity copies its launch extras into a
 * bundle and hosts a single fragment, which reads them, resolves the article's dx id, then fills
 * labelled text rows, a favorite toggle, read and document-delivery buttons, and share actions.
 * The detail lookup and the delivery request run in objects started from getDetailUrl and
 * transfer. JournalDetailHandler applies detail info, links and transfer outcomes on the main
 * thread. onAttach must set the WeChat client and onActivityCreated the manager before initView
 * runs, because initView already queries favorites and starts the lookup.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboApplicationConfig;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

public class JournalDetailActivity extends DefaultFragmentActivity {

	/**
	 * Static and mutable origin marker; the fragment keeps its own private field with the same
	 * name, so writes there never change this one.
	 */
	public static int TYPE_WHERE_FROM=1;
	/**
	 * Origin codes passed under KEY_FROM_WHERE; only FROM_WEIXIN makes the fragment build the
	 * detail url itself from the dx number and d extras.
	 */
	public static final int FROM_SEARCH=1;//我搜索得到的
	public static final int FROM_FAVOURITE=2;//我收藏的
	public static final int FROM_WEIXIN=3;//从微信连接跳过来的
	
	/**
	 * Key for the language flag; when absent it defaults to true, meaning Chinese, and it picks
	 * both the detail url template and the languageType share parameter.
	 */
	public static final String LANGUAGE_CHINESE="JournalDetailActivity_lanuage_chinese";
	/**
	 * Request codes for the two reader screens; a RESULT_OK with data from either one logs the
	 * same read statistic.
	 */
	public static final int REQUEST_CODE_ONLINE_PDF=1;
	public static final int REQUEST_CODE_LOAD_JOUR=2;
	
	public static String KEY_FROM_WHERE="_key_jourjal_detail";//用于此界面跳转到别的界面时，区分不同来源
	
	/**
	 * Keys for the dx number and d values on the FROM_WEIXIN path; they are copied as CharSequence
	 * and read back by the fragment with getString, which returns them when the extra is a String.
	 */
	public static String DX_NUMBER="dxNumberUrl";
	public static String D="d";
	/**
	 * Query parameter names; getParamEmail looks up EMAIL_PARAM_NAME in the transfer url to decide
	 * whether the user must type an email.
	 */
	public static String EMAIL_PARAM_NAME="mf.email";
	public static String TITLE_PARAM_NAME="mf.title";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager restores the existing fragment, so a new one is
		// built only when the content slot is empty, keeping exactly one detail fragment.
		if(fm.findFragmentById(android.R.id.content)==null){
			JournalDetailFragment fragment=new JournalDetailFragment();
			Bundle bundle=new Bundle();
			bundle.putParcelable("searchResultInfo", this.getIntent().getParcelableExtra("searchResultInfo"));
			bundle.putBoolean("isFromFavorite", this.getIntent().getBooleanExtra("isFromFavorite", false));
			bundle.putBoolean(LANGUAGE_CHINESE, this.getIntent().getBooleanExtra(LANGUAGE_CHINESE, true));
			// -100 marks an absent origin; leaving the key out lets the fragment's getInt fall
			// back to 0, which matches no origin code.
			int from=this.getIntent().getIntExtra(KEY_FROM_WHERE, -100);
			if(from!=-100)
			{
				bundle.putInt(KEY_FROM_WHERE, from);
			}
			bundle.putCharSequence(DX_NUMBER, this.getIntent().getCharSequenceExtra(DX_NUMBER));
			bundle.putCharSequence(D, this.getIntent().getCharSequenceExtra(D));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}	
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the statistics wrapper.
		StatWrapper.onPause(this);
	}
	
	@Override
	public void finish() {
		// Every exit, including back presses, reports RESULT_OK to the launching screen.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support FragmentActivity passes results on to the fragment that called
		// startActivityForResult, where the read statistics are logged.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds all page logic and reads its argument bundle rather than the activity intent, so a
	 * restored instance gets the same inputs.
	 */
	public static class JournalDetailFragment extends RoboFragment {
		
		protected static final int ACTIVITY_PATH_REQUEST = 1026561;
		
		/**
		 * Edge in pixels of the square share thumbnail: any cover is scaled to 50 by 50 in
		 * getTheShareBean.
		 */
		private static final int THUMB_SIZE = 50;

		/**
		 * Article shown on screen; it comes from the arguments or, for FROM_WEIXIN, is created
		 * holding only the dx id, and initView may fill in its dxid.
		 */
		SearchResultInfo searchResultInfo;
		
		private GestureRelativeLayout grlContainer;
		private TextView tvName;
		private TextView tvTile;
		private TextView tvAuthor;
		private TextView tvJourName;
		private TextView tvPublishDate;
		private TextView tvStageNum;
		private TextView tvPageNum;
		private TextView tvKeyword;
		private TextView tvFrom;
		
		private View pbWait;
		
		private LinearLayout llRead;
		private LinearLayout llTransfer;
		
		private LinearLayout llIntroduce;
		private TextView tvIntroduceData;

		private SharePopupWindow sharePopup;
		
		private ImageView ivFavorite;
		private ImageView ivHome;
		private ImageView ivBack;
		private ImageView ivShare;
		@Inject
		protected IShelfDao shelfDao;	
		@Inject
		@Named("uniqueId")
		private String uniqueId;
		/**
		 * Lets a caller set both collaborators directly instead of relying on injection.
		 */
		public void setInjectInfo(IShelfDao shelfDao,String uniqueId){
			this.shelfDao=shelfDao;
			this.uniqueId=uniqueId;
		}
		
		String detailInfoUrl;
		ScholarshipManager scholarshipManager;
		/**
		 * Mirrors whether the dx id is in the manager's favorites; setIsFavorite sets it,
		 * setCollectView flips it, and getFavoriteInfo reads it to decide how much to fill in.
		 */
		private boolean isFavorite = false;
		
		private View rootView;
		
		JournalDetailHandler handler;
		private GestureDetector gestureDetector;
		
		/**
		 * Read and delivery links, set only in the handler's URL_READY step; setButtonState shows
		 * the matching buttons once they are non-empty.
		 */
		private String readUrl;
		String transferUrl;
		protected ProgressDialog progressDlg;
		/**
		 * Read from the arguments before initView, which uses it to pick the detail url template.
		 */
		boolean isChinese=true;
		/**
		 * Private origin for this fragment, starting as FROM_SEARCH; it shadows the activity's
		 * static field.
		 */
		private int TYPE_WHERE_FROM=1;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Set here, before onActivityCreated, so the WeChat share path has a client.
			mClientApi = WxClientApi.getInstance(activity);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			rootView=inflater.inflate(R.layout.jouranl_detail, null);
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Must be assigned before initView, which queries favorites through it.
			scholarshipManager = ScholarshipManager.getInstance();
			
			isChinese=this.getArguments().getBoolean(JournalDetailActivity.LANGUAGE_CHINESE, true);

			initView();
			// Created on the main thread with the default constructor, so its messages run on the
			// main looper and may touch views.
			handler = new JournalDetailHandler();
			gestureDetector = new GestureDetector(getActivity(),
					new JournalDetailActivityJournalDetailFragmentClosure2(this, getActivity()));
			grlContainer.setGestureDetector(gestureDetector);
			// Each clickable view gets its own listener; MyClickListener holds no state and
			// dispatches by view id.
			llRead.setOnClickListener(new MyClickListener());
			llTransfer.setOnClickListener(new MyClickListener());
			
			ivShare.setOnClickListener(new MyClickListener());
			ivFavorite.setOnClickListener(new MyClickListener());
			ivBack.setOnClickListener(new MyClickListener());
			ivHome.setOnClickListener(new MyClickListener());
			
			progressDlg = new ProgressDialog(getActivity());
			// One dialog is reused for every transfer; the user may cancel it, and the handler
			// dismisses it on either transfer outcome.
			progressDlg.setCancelable(true);
			
			// shareListener is a field initializer, so it already exists when the popup is built
			// here.
			sharePopup=new SharePopupWindow(getActivity(), shareListener);
		}
		
		/**
		 * Binds views, then works out the origin and dx id, sets the favorite state and starts the
		 * detail lookup.
		 */
		private void initView() {
			grlContainer = (GestureRelativeLayout) rootView.findViewById(R.id.grlContainer);
			
			// tvName takes the tvTitle view and tvTile the tvName view; setViewState writes the
			// journal name into the first and the article title into the second.
			this.tvName= (TextView) rootView.findViewById(R.id.tvTitle);
			this.tvTile = (TextView) rootView.findViewById(R.id.tvName);
			this.tvAuthor= (TextView) rootView.findViewById(R.id.tvAuthor);
			this.tvJourName = (TextView) rootView.findViewById(R.id.tvJourName);
			this.tvPublishDate= (TextView) rootView.findViewById(R.id.tvPublishDate);
			this.tvStageNum = (TextView) rootView.findViewById(R.id.tvStageNum);
			this.tvPageNum= (TextView) rootView.findViewById(R.id.tvPageNum);
			this.tvKeyword = (TextView) rootView.findViewById(R.id.tvKeyword);
			this.tvFrom = (TextView) rootView.findViewById(R.id.tvFrom);
			
			llRead = (LinearLayout) rootView.findViewById(R.id.llRead);
			llTransfer = (LinearLayout) rootView.findViewById(R.id.llTransfer);
			
			llIntroduce = (LinearLayout) rootView.findViewById(R.id.llIntroduce);
			tvIntroduceData = (TextView) rootView.findViewById(R.id.tvContentData);
			
			pbWait = rootView.findViewById(R.id.pbWait);					

			View bottomView = rootView.findViewById(R.id.bottom_bar);
			ivBack = (ImageView) bottomView.findViewById(R.id.ivRssBack);
			ivFavorite = (ImageView) bottomView.findViewById(R.id.rss_read_collect);
			ivShare = (ImageView) bottomView.findViewById(R.id.rss_read_share);
			ivHome = (ImageView) bottomView.findViewById(R.id.ivRssHome);
			
			
			// The favorite icon is hidden when the config disallows it, and stays disabled until
			// setIsFavorite knows the state, so it cannot be tapped before an id is known.
			if(!ScholarshipConfig.isAddResourceToFavorite) {
				ivFavorite.setVisibility(View.GONE);
			}
			ivFavorite.setEnabled(false);
			ivShare.setVisibility(View.VISIBLE);
			
			searchResultInfo = getArguments().getParcelable("searchResultInfo");
			boolean isFromFavorite = getArguments().getBoolean("isFromFavorite",false);
			if(isFromFavorite) {
				TYPE_WHERE_FROM=JournalDetailActivity.FROM_FAVOURITE;
			}
			// getInt returns 0 when the activity left the key out.
			int from=this.getArguments().getInt(JournalDetailActivity.KEY_FROM_WHERE);
			if(from==JournalDetailActivity.FROM_WEIXIN)
			{
				TYPE_WHERE_FROM=JournalDetailActivity.FROM_WEIXIN;
				String dfromDetail=this.getArguments().getString(JournalDetailActivity.D);
				String dxNumber=this.getArguments().getString(JournalDetailActivity.DX_NUMBER);
				
				String detailUrl=null;
				// The template is picked by language; both templates take the dx number first and
				// the d value second.
				if(isChinese)
					detailUrl=String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE, dxNumber,dfromDetail);
				else 
					detailUrl=String.format(ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN, dxNumber,dfromDetail);
				
		      // Only the dx id is known here; the other fields arrive later through INFO_READY.
		      searchResultInfo=new SearchResultInfo();
		      searchResultInfo.setDxid(dxNumber);
		      setIsFavorite(dxNumber);
		      getDetailUrl(detailUrl);
			}
			else {
				// Items opened from favorites are displayed at once from the passed-in fields,
				// without waiting for the lookup.
				if(isFromFavorite) {
					setViewState(searchResultInfo);
				}
				// Id resolution order: the stored dxid, then the dxNumber parameter of url, then
				// the dxid parameter of firsturl or, failing that, readerUrl. Example: an empty
				// dxid and a url ending in ?dxNumber=123 give 123.
				if(!StringUtil.isEmpty(searchResultInfo.getDxid())) {
					setIsFavorite(searchResultInfo.getDxid());
				} else {
					String dxid = null;
					List<NameValuePair> paramPairs = null;
					if(!StringUtil.isEmpty(searchResultInfo.getUrl())) {
						paramPairs = NetUtil.parseUrl(searchResultInfo.getUrl());
						dxid = NetUtil.getParam(paramPairs, "dxNumber");
					}
					
					if(StringUtil.isEmpty(dxid)) {
						if(!StringUtil.isEmpty(searchResultInfo.getFirsturl())) {
							paramPairs = NetUtil.parseUrl(searchResultInfo.getFirsturl());
						} else if(!StringUtil.isEmpty(searchResultInfo.getReaderUrl())) {
							paramPairs = NetUtil.parseUrl(searchResultInfo.getReaderUrl());
						}
						dxid = NetUtil.getParam(paramPairs, "dxid");
					}
					
					// When no source yields an id, the favorite icon stays disabled.
					if(!StringUtil.isEmpty(dxid)) {
						setIsFavorite(dxid);
						searchResultInfo.setDxid(dxid);
					}
				}
				// Without a detail url no lookup starts, so the read and transfer buttons never
				// appear.
				if(!StringUtil.isEmpty(searchResultInfo.getDetailUrl())) {
					getDetailUrl(searchResultInfo.getDetailUrl());
				}
			}
		}
		
		/**
		 * Empty values hide their row; non-empty ones get a label prefix, so pages 12-15 show as
		 * 页码：12-15.
		 */
		private void setViewState(SearchResultInfo searchResultInfo) {
			setText(searchResultInfo.getKname(), tvName, "");
			setText(searchResultInfo.getTitle(), tvTile, "");
			setText(searchResultInfo.getAuthor(), tvAuthor, "作者：");
			setText(searchResultInfo.getKname(), tvJourName, "刊名：");
			setText(searchResultInfo.getYear(), tvPublishDate, "出版日期：");
			setText(searchResultInfo.getQiHao(), tvStageNum, "期号：");
			setText(searchResultInfo.getPages(), tvPageNum, "页码：");
			setText(searchResultInfo.getKeyword(), tvKeyword, "关键词：");
			setText(searchResultInfo.getFrom(), tvFrom, "来源：");
			
			// The abstract block is only ever shown here; an empty introduce leaves it as it was.
			if(!StringUtil.isEmpty(searchResultInfo.getIntroduce())) {
				tvIntroduceData.setText(searchResultInfo.getIntroduce());
				llIntroduce.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Enabling the icon last marks that the favorite state is now known for this id.
		 */
		private void setIsFavorite(String id) {
			if(scholarshipManager.isInFavorite(id)){
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
			}else {
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
			}
			ivFavorite.setEnabled(true);
		}
		
		private void getDetailUrl(final String detailUrl) {
			// The lookup runs in the started object, so this call returns at once.
			new JournalDetailActivityJournalDetailFragmentClosure3(this, detailUrl).start();
		}
		

		private void setText(String text, TextView view, String itemString) {
			if(!StringUtil.isEmpty(text)) {
				view.setText(itemString + text);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Only ever shows buttons; transfer is offered when there is a delivery link or when
		 * isHasFirst is true on the search result.
		 */
		private void setButtonState() {
			if(!StringUtil.isEmpty(readUrl)) {
				llRead.setVisibility(View.VISIBLE);
			}
			if(!StringUtil.isEmpty(transferUrl) || searchResultInfo.isHasFirst()) {
				llTransfer.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * When isFavorite is true, only the id is set, which is all deletion needs; otherwise a
		 * full record is built. Example: year Y and issue 3 give pubData "Y - 3", while an empty
		 * year with issue 3 gives " - 3".
		 */
		private RssFavoriteInfo getFavoriteInfo() {
			RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
			favoriteInfo.setNewsId(searchResultInfo.getDxid());
			
			if(!isFavorite) {
				StringBuffer buffer = new StringBuffer();
				if(!StringUtil.isEmpty(searchResultInfo.getYear())) {
					buffer.append(searchResultInfo.getYear());
				}
				if(!StringUtil.isEmpty(searchResultInfo.getQiHao())) {
					buffer.append(" - " +searchResultInfo.getQiHao());
				}
				
				favoriteInfo.setTitle(searchResultInfo.getTitle());
				favoriteInfo.setCover(searchResultInfo.getCoverUrl());
				if(!StringUtil.isEmpty(searchResultInfo.getIntroduce())) {
					favoriteInfo.setAbstracts(searchResultInfo.getIntroduce());
				}
				// The author slot holds the journal name, the same value the page shows as its
				// heading.
				favoriteInfo.setAuthor(searchResultInfo.getKname());
				favoriteInfo.setDetailUrl(searchResultInfo.getDetailUrl());
				favoriteInfo.setPubData(buffer.toString());
				favoriteInfo.setResourceType(12);
				favoriteInfo.setInsertTime(System.currentTimeMillis());
			}
			
			return favoriteInfo;
		}
		
		/**
		 * Updates the flag, the icon and the toast together; the click handler saves the change to
		 * the manager first.
		 */
		private void setCollectView(boolean add) {
			if(add) {
				isFavorite = true;
				ivFavorite.setImageResource(R.drawable.rss_collected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
			} else {
				isFavorite = false;
				ivFavorite.setImageResource(R.drawable.rss_uncollected);
				ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
			}
		}
		
		private WxClientApi mClientApi = null;
		
		/**
		 * Returns true when there is no article or the app message was sent, and false only when
		 * an article exists and sendApp is false. The share bean, cover download included, is
		 * built on the calling thread.
		 */
		public boolean shareToWeiXin(boolean sendApp, boolean toFriend) {
			boolean share = true;
			if (searchResultInfo != null) {
				if (sendApp) {
					ShareBean shareBean = getTheShareBean();
					mClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(), shareBean.getContent(), toFriend);
					share = true;
				} else {
					share = false;
				}
			}
			return share;
		}
		
		/**
		 * Example: Chinese, dx id 123 and a detail url with d=ab give
		 * shareMediaType=2&dxNumber=123&d=ab&languageType=0; values are appended as they are,
		 * without URL encoding.
		 */
		private String getWebPageParms() {
			boolean lan=this.getArguments().getBoolean(JournalDetailActivity.LANGUAGE_CHINESE, true);
			int lgg=lan?0:1;
			StringBuffer parms = new StringBuffer();
			parms.append("shareMediaType").append("=").append(2)
				  .append("&").append("dxNumber").append("=").append(searchResultInfo.getDxid())
				  .append("&").append("d").append("=").append(getDFromDetailUrl())
				  .append("&").append("languageType").append("=").append(lgg);
			
			return parms.toString();
		}		
		
		/**
		 * Reads the d parameter of the detail url; it is sent with shares and with read
		 * statistics.
		 */
		private String getDFromDetailUrl() {
			String detailUrl = searchResultInfo.getDetailUrl();
			return NetUtil.getParam(NetUtil.parseUrl(detailUrl), "d");
		}
		
		public void shareToWeibo() {
			Intent weiboShareIntent = new Intent(getActivity(), WeiboShareActivity.class);
			StringBuffer sbShareContent = new StringBuffer();
			// 140 characters is the total budget; curLength starts at 140, and MAX_LENGTH becomes
			// what remains after the download link, which is always appended last.
			int MAX_LENGTH = 140;
			int curLength = MAX_LENGTH;
			String LINK = WeiboApplicationConfig.APP_DOWNLOAD_URL;
			MAX_LENGTH = MAX_LENGTH - LINK.length();
			if(searchResultInfo != null){
				getContent(sbShareContent, MAX_LENGTH, curLength);
				if (!StringUtil.isEmpty(searchResultInfo.getCoverUrl())) {
					weiboShareIntent.putExtra("img", searchResultInfo.getCoverUrl());
				}
				weiboShareIntent.putExtra("name", searchResultInfo.getTitle());
			}
			// The link is appended after getContent, so trimming never cuts it.
			sbShareContent.append(LINK);
			weiboShareIntent.putExtra("url", WeiboApplicationConfig.APP_DOWNLOAD_URL + "");
			weiboShareIntent.putExtra("content", sbShareContent.toString());
			startActivity(weiboShareIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
		
		/**
		 * Name and title are each cut to MAX_LENGTH minus 4 plus "...\n" once the text grows too
		 * long. Each later field is kept only if the whole text still fits; otherwise the buffer
		 * goes back to curLength. Example: with a 40-character link, MAX_LENGTH is 100. With no
		 * title, a 120-character name is cut to 96 plus "...\n", ending at 100, and an author that
		 * would overflow is dropped.
		 */
		private void getContent( StringBuffer sbShareContent,int MAX_LENGTH,int curLength){
			if(!StringUtil.isEmpty(searchResultInfo.getKname())) {
				sbShareContent.append(searchResultInfo.getKname());
				curLength = sbShareContent.length();
				if(curLength>MAX_LENGTH && MAX_LENGTH>=4){
					sbShareContent.setLength(MAX_LENGTH-4);
					sbShareContent.append("...\n");
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getTitle())) {
				sbShareContent.append("《").append(searchResultInfo.getTitle()).append("》");
				curLength = sbShareContent.length();
				if(curLength>MAX_LENGTH && MAX_LENGTH>=4){
					sbShareContent.setLength(MAX_LENGTH-4);
					sbShareContent.append("...\n");
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getAuthor())) {
				sbShareContent.append(" 作者:").append(searchResultInfo.getAuthor());
				// Rolling back to curLength removes only this field, since curLength holds the
				// length after the last kept part.
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}else{
					curLength = sbShareContent.length();
				}
			}
			
			if(!StringUtil.isEmpty(searchResultInfo.getPublisher())) {
				sbShareContent.append(" 出版社:").append(searchResultInfo.getPublisher());
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}else{
					curLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getYear())) {
				sbShareContent.append( " 出版日期:").append(searchResultInfo.getYear());
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}else{
					curLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getIsbn())) {
				sbShareContent.append(" ISBN:").append(searchResultInfo.getIsbn());
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}else{
					curLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPagenum())) {
				sbShareContent.append(" 页码:").append(searchResultInfo.getPages());
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}else{
					curLength = sbShareContent.length();
				}
			}
			if(!StringUtil.isEmpty(searchResultInfo.getKeyword())) {
				sbShareContent.append(" 关键字:").append(searchResultInfo.getKeyword());
				if(sbShareContent.length() > MAX_LENGTH) {
					sbShareContent.setLength(curLength);
				}
			}
		}
		
		/**
		 * Picks a reader by url shape. The read-url protocol sends the text after readurl= to the
		 * PDF reader. The picture-read flag opens the loading screen with the url's dxid. The
		 * 5read English host goes straight to the PDF reader, and anything else opens a titled web
		 * view. The url must be non-null; the Read button only appears once readUrl is non-empty.
		 */
		private void readJournal(String url) {
			if(url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL)) {
				// 8 is the length of "readurl=", so the substring starts right after that marker.
				int index = url.indexOf("readurl=") + 8;
				String readUrl = url.substring(index);
				startReadOnlinePdf(readUrl);
			}else if (url.contains(ScholarshipWebInterfaces.PROTOCOL_PIC_READ_FLAG)) {
				List<NameValuePair> params = NetUtil.parseUrl(url);
				String dxid = NetUtil.getParam(params, "dxid");
				Intent intent = new Intent(getActivity(),LoadingJournalActivity.class);
				intent.putExtra("dxid", dxid);
				startActivityForResult(intent, REQUEST_CODE_LOAD_JOUR);
			} else if(url.contains("eng.m.5read.com/")){
				startReadOnlinePdf(url);
			}else {
				Intent intent = new Intent(getActivity(), TitledWebViewer.class);
				intent.putExtra("url", url);
				intent.putExtra("title", searchResultInfo.getTitle());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}
		
		protected void startReadOnlinePdf(String url) {
			Intent intent = new Intent(getActivity(), ReadOnlinePdf.class);
			intent.putExtra("url", url);
			// Tells the reader to delete its downloaded file once reading ends.
			intent.putExtra("deleteAfterRead", true);
			startActivityForResult(intent, REQUEST_CODE_ONLINE_PDF);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode==REQUEST_CODE_ONLINE_PDF){
				if(resultCode == Activity.RESULT_OK && data != null){
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("d", getDFromDetailUrl()));
					pairs.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
					String pairsStr = NetUtil.encodeParams(pairs);
				    StatWrapper.onReadJournalOnLine(getActivity(), pairsStr);
				}
			}else if(requestCode==REQUEST_CODE_LOAD_JOUR){
				if(resultCode == Activity.RESULT_OK && data != null){
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("d", getDFromDetailUrl()));
					pairs.add(new BasicNameValuePair("dxNumber", searchResultInfo.getDxid()));
					String pairsStr = NetUtil.encodeParams(pairs);
				    StatWrapper.onReadJournalOnLine(getActivity(), pairsStr);
				}
			}
		}
		
		class MyClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.llRead) {
					readJournal(readUrl);
				} else if(v.getId()==R.id.llTransfer) {
					showTransferDlg();
				} else if(v.getId()==R.id.rss_read_share) {
					sharePopup.show();
				} else if(v.getId()==R.id.rss_read_collect) {
					// getFavoriteInfo runs before setCollectView flips the flag, so deletion gets
					// the id-only record and adding gets the full one.
					if(isFavorite) {
						scholarshipManager.deleteFromFavorite(getFavoriteInfo());
						setCollectView(false);
					} else {
						scholarshipManager.add2Favorite(getFavoriteInfo());
						setCollectView(true);
					}
				} else if(v.getId()==R.id.ivRssBack) {
					getActivity().onBackPressed();
				} else if(v.getId()==R.id.ivRssHome) {
					// The home button does nothing when no home action is configured.
					String homeAction = ProductConfig.homeAction;
					if(!StringUtil.isEmpty(homeAction)) {
						Intent intent = new Intent(homeAction);
						// CLEAR_TOP with SINGLE_TOP returns to an existing home activity and
						// removes the screens above it instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);				
						//发送返回主页时的广播
						String homeBroadcastAction = ProductConfig.homeBroadcastAction;
						if(!StringUtil.isEmpty(homeBroadcastAction)) {
							Intent broadcast = new Intent(homeBroadcastAction);
							getActivity().sendBroadcast(broadcast);
						}
					}
				}
			}
		}
		
		/**
		 * The email field appears only when the transfer url has no mf.email parameter, prefilled
		 * with the manager's saved email if there is one; the submit handler learns which case
		 * applies and gets the field.
		 */
		private void showTransferDlg() {
			CustomerDialog dlg = new CustomerDialog(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity()); 
			View transferView = inflater.inflate(R.layout.document_transfer, null);
			TextView tvTitle = (TextView) transferView.findViewById(R.id.tvTitle);
			View vEmailGroup = transferView.findViewById(R.id.vEmailGroup);
			final EditText etEmail = (EditText) transferView.findViewById(R.id.etEmail);
			
			String email = getParamEmail(transferUrl);
			boolean hasParamEmail = !TextUtils.isEmpty(email);
			if(!hasParamEmail) {
				tvTitle.setText(R.string.please_input_your_email);
				if(!TextUtils.isEmpty(scholarshipManager.getEmail())) {
					etEmail.setText(scholarshipManager.getEmail());
				}
			} else {
				vEmailGroup.setVisibility(View.GONE);
			}
			
			dlg.addContentView(transferView);
			dlg.setPositiveButton(R.string.submit,
					new JournalDetailActivityJournalDetailFragmentClosure4(this, hasParamEmail, etEmail))
					.setNegativeButton(R.string.cancel, null);
			
			dlg.show();
		}
		
		private String getParamEmail(String paramUrl) {
			return NetUtil.getParam(paramUrl, JournalDetailActivity.EMAIL_PARAM_NAME);
		}
		
		/**
		 * The progress dialog is shown before the worker starts; the handler's TRANSFER_OK and
		 * TRANSFER_ERROR cases dismiss it and toast the message.
		 */
		final void transfer(final String email) {
			progressDlg.setMessage("正在进行文献传递…");
			progressDlg.show();
			new JournalDetailActivityJournalDetailFragmentClosure5(this, email).start();
		}
		
		/**
		 * Assigned at construction, so it exists before onActivityCreated builds the share popup.
		 */
		private ShareListener shareListener = new JournalDetailActivityJournalDetailFragmentClosure(this);

		/**
		 * The url field holds only the query string from getWebPageParms, and the content is the
		 * labelled non-empty fields, each with a leading space.
		 */
		final ShareBean getTheShareBean(){

			ShareBean shareBean=new ShareBean();
			shareBean.setType(2);
			shareBean.setUrl(getWebPageParms());
			shareBean.setSubject(searchResultInfo.getTitle());
			StringBuilder shareContent=new StringBuilder();
			if(!StringUtil.isEmpty(searchResultInfo.getAuthor())){
				shareContent.append(" 作者:").append(searchResultInfo.getAuthor());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPublisher())){
				shareContent.append(" 出版社:").append(searchResultInfo.getPublisher());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getYear())){
				shareContent.append(" 出版日期:").append(searchResultInfo.getYear());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getIsbn())){
				shareContent.append(" ISBN:").append(searchResultInfo.getIsbn());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getPages())){
				shareContent.append(" 页数:").append(searchResultInfo.getPages());
			}
			if(!StringUtil.isEmpty(searchResultInfo.getContent())){
				shareContent.append(" 简介:").append(searchResultInfo.getContent());
			}
			shareBean.setContent(shareContent.toString());
			Bitmap image = null;
			// The cover is fetched over the network right here; a read error or an undecodable
			// stream leaves image null, and a decoded cover is shrunk to the 50 by 50 thumbnail,
			// after which the full bitmap is recycled to free its pixels.
			if(StringHelper.isValidateUrl(searchResultInfo.getCoverUrl())){
	            final String urlString = searchResultInfo.getCoverUrl();
	            InputStream inputStream = null;
	            URL url = null;
				try {
					url = new URL(urlString);
					Bitmap bmp = null;
					 try {
			                inputStream = url.openStream();
			                bmp = BitmapFactory.decodeStream(inputStream);
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
					 Bitmap thumbBmp = null;
					if (bmp != null) {
						thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						bmp = null;
					}
					image = thumbBmp;
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} 
			}
			shareBean.setImage(image);
			return shareBean;
		}
		
		/**
		 * Runs on the main looper; the message code picks the UI update and obj carries its data.
		 */
		class JournalDetailHandler extends Handler {
			private static final int INFO_READY = 4;
			private static final int URL_READY = 3;
			private static final int TRANSFER_ERROR = 2;
			private static final int TRANSFER_OK = 1;
			
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case INFO_READY:
					setViewState((SearchResultInfo)msg.obj);
					break;
				// A null detail result falls back to the links stored on the search result, so the
				// buttons can still appear.
				case URL_READY:
					pbWait.setVisibility(View.GONE);
					BookDetailUrlInfo detailUrlInfo = (BookDetailUrlInfo) msg.obj;
					if(detailUrlInfo != null) {
						readUrl = detailUrlInfo.getReadurl();
						transferUrl = detailUrlInfo.getFirsturl();
					} else {
						readUrl = searchResultInfo.getReaderUrl();
						transferUrl = searchResultInfo.getFirsturl();
					}
					setButtonState();
					break;
				// Both transfer outcomes dismiss the progress dialog and toast the String carried
				// in obj.
				case TRANSFER_ERROR:
					progressDlg.dismiss();
					String errorMsg = (String) msg.obj;
					ToastManager.showTextToast(getActivity(), errorMsg);
					break;
				case TRANSFER_OK:
					progressDlg.dismiss();
					String successMsg = (String) msg.obj;
					ToastManager.showTextToast(getActivity(), successMsg);
					break;
				}
			}
		}
	}
}
