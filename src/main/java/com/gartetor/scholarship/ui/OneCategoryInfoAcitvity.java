/*
 * Shows one journal or newspaper category: a list header with the cover, name, ISSN and period,
 * then a paged list of articles. Loading runs on a GetCatalogDataThread that fills a temporary
 * list through getCategoryData and posts it to OneCategoryInfotHandler, which changes dataList
 * only on the main thread. Scrolling to the footer posts MORE_DATA, which raises currentPage and
 * starts the next load while fewer than hitCount items are held. Item clicks, the header button
 * and the data fetch go to protected methods that are empty here. transmitDocument reports its
 * outcome through TRANSMIT messages that close progressDlg.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * 1.显示期刊封面图片 
 * 2.显示单个分类文章列表
 * 3.适用于期刊一级分类信息展示或报纸一级分类信息展示
 *
 */

public class OneCategoryInfoAcitvity extends DefaultActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private GestureRelativeLayout grlContainer;
	protected TextView tvTitle;
	private View pbWait;
	
	protected TextView jcqihao;			//期号
	
	/**
	 * Passed to the adapter's setType in onCreate.
	 */
	private int TYPE_JOURNAL_CATEGORY = 8;
	
	private View headerView;
	protected TextView jcName;			//期刊名
	protected TextView jcIssn;			//ISSN
	protected TextView jcPublishDate;	//出版周期
	
	protected ImageView jourCover;		//封面图片
	
	private Button jcButton;			//查看内容
	private View footerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	private ListView lvContent;
	private SearchResultsAdapter adapter;
	private ArrayList<Map<String, Object>> dataList;
	/**
	 * Set in onScroll and cleared only by MORE_DATA_READY, so reaching the list's end again does
	 * not post another MORE_DATA while a page is loading.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Page number of the last request; it starts at 1 and only the MORE_DATA case raises it.
	 */
	protected int currentPage = 1;
	/**
	 * Total number of results, read here but not assigned; with 0, DATA_READY shows the
	 * no-resource toast and addData removes the footer at once.
	 */
	protected int hitCount = 0;
	
	protected String searchUrl;
	
	private RelativeLayout view1;
	protected ProgressDialog progressDlg;
	
	protected JourCategoryInfo jourCateInfo;
	protected NPCategoryInfo npCategoryInfo;	//报纸
	
	protected OneCategoryInfotHandler handler;
	private GestureDetector gestureDetector;
	
	protected String magid;
	protected String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		injectViews();
		// Created on the main thread in onCreate, so its messages run there; it must exist before
		// startCatalogData is called.
		handler = new OneCategoryInfotHandler();
		
		// The same list object is given to the adapter, so it is cleared and filled in place,
		// never replaced.
		dataList = new ArrayList<Map<String, Object>>();
		
		jourCateInfo = new JourCategoryInfo();
		npCategoryInfo = new NPCategoryInfo();
		
		//设置文章列表适配器
		adapter = new SearchResultsAdapter(this, dataList, R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL_CATEGORY);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		jcButton.setOnClickListener(this);
		
		
		// A right fling anywhere in the container closes the screen with the exit animation.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(OneCategoryInfoAcitvity.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);
		
		
		// Shown nowhere in this class; each TRANSMIT case dismisses it if it is showing.
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(true);
	}
	 
	
	/**
	 * Copies jourCateInfo into the header and caches magid and title; npCategoryInfo is not read
	 * here.
	 */
	protected void view2Data()
	{
		magid = jourCateInfo.getMagid();
		title = jourCateInfo.getMagname();
		tvTitle.setText(title);
		jcName.setText("刊名：" + title);
		jcIssn.setText("ISSN：" + jourCateInfo.getIssn());
		jcPublishDate.setText("出版周期：" +  jourCateInfo.getPeriod());
		
		
		//加载封面页
		ImageCache imageCache = ImageCache.getInstance();
		// The cover is looked up in ImageCache under the local path built from magid; on a miss
		// the bundled newspaper cover drawable is shown instead.
		String coverPath = PathUtil.getLocalResourceCoverPath(magid);
		Bitmap cover = imageCache.get(coverPath);
		if(cover != null)
			jourCover.setImageBitmap(cover);
		else
		{
			jourCover.setImageResource(R.drawable.newspaper_cover_content);
		}
	}
	
	
	/**
	 * onCreate calls this before setAdapter, which older ListView versions require for
	 * addHeaderView and addFooterView.
	 */
	public void injectViews()
	{
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);
		
		//放置期刊信息视图
		headerView = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
		jcName = (TextView) headerView.findViewById(R.id.jcName);
		jcIssn = (TextView) headerView.findViewById(R.id.jcIssn);
		jcPublishDate = (TextView) headerView.findViewById(R.id.jcPublishDate);
		jourCover = (ImageView) headerView.findViewById(R.id.jourCover);
		jcButton = (Button) headerView.findViewById(R.id.jcButton);
		jcqihao = (TextView) headerView.findViewById(R.id.jcqihao);
		view1 = (RelativeLayout)headerView.findViewById(R.id.view1);
		// The header takes list position 0, so the article at dataList index i sits at position i
		// + 1; onItemClick and getPosition depend on this.
		lvContent.addHeaderView(headerView);
		
		//放置查看更多视图
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvContent.addFooterView(footerView);
		
		// Both footer children stay hidden until onScroll shows the waiting view.
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}
	

	/**
	 * With more false the list is reset and filled by DATA_READY; with more true the results are
	 * appended by MORE_DATA_READY.
	 */
	public void startCatalogData(boolean more)
	{
		GetCatalogDataThread thread = new GetCatalogDataThread(more);
		thread.start();
	}
	
	class GetCatalogDataThread extends Thread
	{
		private boolean more;
		
		public GetCatalogDataThread(boolean more)
		{
			this.more = more;
		}
		
		@Override
		public void run() 
		{
			// DATA_RESET is queued before the fetch, and the handler runs messages in order, so
			// the list is cleared and the spinner shown before the matching DATA_READY adds data.
			if(!more)	
				handler.obtainMessage(OneCategoryInfotHandler.DATA_RESET).sendToTarget();
			
			// Filled on this worker thread and passed to the handler as msg.obj; addData empties
			// it after copying.
			ArrayList<Map<String, Object>> temList = new ArrayList<Map<String, Object>>();
			
			getCategoryData(temList);
			
			if(more)
				handler.obtainMessage(OneCategoryInfotHandler.MORE_DATA_READY, temList).sendToTarget();
			else
				handler.obtainMessage(OneCategoryInfotHandler.DATA_READY, temList).sendToTarget();
		}
	}

	/**
	 * Empty here; it runs on the worker thread, so an implementation must not touch views.
	 */
	protected void getCategoryData(ArrayList<Map<String, Object>> temList) 
	{}
	
	class OneCategoryInfotHandler extends Handler 
	{
		public static final int DATA_RESET = 1;
		public static final int DATA_READY = 2;
		public static final int MORE_DATA = 3;
		public static final int MORE_DATA_READY = 4;
		public static final int TRANSMIT_OK = 6;
		public static final int TRANSMIT_ERROR = 7;
		public static final int TRANSMIT_ERRORS = 8;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				
				dataList.clear();
				break;
				
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
			
				addData((ArrayList<Map<String, Object>>) msg.obj);
				//封面下面第一条信息
				if(dataList.size() > 0)
				{
					view1.setVisibility(View.VISIBLE);
					SearchResultInfo searchResultInfo = (SearchResultInfo) dataList.get(0).get("resultInfo");
					jcqihao.setText(searchResultInfo.getYear()+"."+searchResultInfo.getQiHao()+"   刊内文章");
				}
				adapter.notifyDataSetChanged();
				
				if(hitCount == 0)
					ToastManager.showTextToast(OneCategoryInfoAcitvity.this, R.string.no_resource);
				
				break;
				
			// Example: hitCount 45 with 20 items loaded requests the next page; once 45 items are
			// held, no request is made.
			case MORE_DATA:
				if(dataList.size() < hitCount)
				{
					currentPage++;
					startCatalogData(true);
				}
				break;
				
			case MORE_DATA_READY:
				addData((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				
				isLoadingMore = false;
				break;
				
			case TRANSMIT_OK:
				if(progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				
				ToastManager.showTextToast(OneCategoryInfoAcitvity.this, (String)msg.obj);
				break;
				
			case TRANSMIT_ERROR:
				if(progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				ToastManager.showTextToast(OneCategoryInfoAcitvity.this, (String)msg.obj);
				break;
				
			case TRANSMIT_ERRORS:
				if(progressDlg != null && progressDlg.isShowing())
					progressDlg.dismiss();
				ToastManager.showTextToast(OneCategoryInfoAcitvity.this, (String)msg.obj);
			}
		}

		/**
		 * Once dataList holds hitCount items or more, the footer is removed so the end of the list
		 * no longer starts loading.
		 */
		private void addData(ArrayList<Map<String, Object>> tempList) 
		{
			if(tempList.size() > 0)
			{
				dataList.addAll(tempList);
				tempList.clear();
			}
			rlWaitMore.setVisibility(View.GONE);
			if(hitCount <= dataList.size())
				lvContent.removeFooterView(footerView);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The header button hands off to onClickMore and then plays the slide-in transition.
		if (v.getId() == R.id.jcButton) 
		{
			onClickMore();
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}
	
	protected void onClickMore() 
	{}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// totalItemCount includes the header and footer, so more than 2 means at least one
		// article; the last visible index equal to the total means the footer is on screen.
		if(totalItemCount > 2 && (totalItemCount == firstVisibleItem + visibleItemCount) && !isLoadingMore)
		{
			isLoadingMore = true;
			footerView.setVisibility(View.VISIBLE);
			rlWaitMore.setVisibility(View.VISIBLE);
			
			lvContent.setFooterDividersEnabled(true);
			handler.obtainMessage(OneCategoryInfotHandler.MORE_DATA).sendToTarget();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{}
	
	private int position;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) 
	{
		// The position is saved even for a header click, so getPosition then returns -1.
		position = arg2;
		if(arg2 == 0) 
			return;
		// The footer's position is dataList.size() + 1, so this bound skips it; e.g. position 3
		// maps to dataList index 2.
		if(dataList != null && arg2 <= dataList.size())
		{
			SearchResultInfo searchResultInfo = (SearchResultInfo) dataList.get(arg2 - 1).get("resultInfo");
			
			OnItemClickToTransition(searchResultInfo);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);//左右切换
		}
	}
	
	protected void OnItemClickToTransition(SearchResultInfo searchResultInfo) 
	{}
	
	/**
	 * Converts the last clicked list position to a dataList index by removing the header offset.
	 */
	protected int getPosition()
	{
		return position-1;
	}
	
	/**
	 * Reports results only through handler messages, so it can be called from a worker thread.
	 */
	protected void transmitDocument(String firstUrl, String email, String searchUrl)
	{
		//firsturl不存在
		boolean isSetFirstUrl = false;
		// Without a firstUrl, a missing user email is filled from the given one first, and a
		// result code of 0 from that step ends the transfer with an error message.
		if(StringUtil.isEmpty(firstUrl))
		{
			isSetFirstUrl = true;
			if(StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail()))
			{
				Log.d("wsg", "完善用户邮箱 >>>>>> ");
				DocumentTransferInfo documentTransferInfo = ScholarshipManager.getInstance().completeEmail(email);
				if(documentTransferInfo.getCode() == 0)	
				{
					handler.obtainMessage(OneCategoryInfotHandler.TRANSMIT_ERRORS, documentTransferInfo.getMsg()).sendToTarget();
					
					return;
				}
			}
			
			//获取文献传递地址
			Log.d("wsg", "重新获取文献传递地址 >>>>>> ");
			
			// The transfer address is looked up again from searchUrl; an empty result ends with
			// the no-resource message.
			firstUrl = JsonParser.getFirstUrl(searchUrl, true);
			if(StringUtil.isEmpty(firstUrl)){
				handler.obtainMessage(OneCategoryInfotHandler.TRANSMIT_ERRORS, getString(R.string.no_resource)).sendToTarget();
				return;
			}
		}
		
		// Keeps everything after the first "&" and adds it to the transfer base URL, e.g.
		// "x?a=1&b=2" becomes the base plus "b=2"; with no "&", indexOf gives -1 and the whole
		// string is kept.
		if(!firstUrl.contains(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL))
		{
			String params = firstUrl.substring(firstUrl.indexOf("&") + 1);
			firstUrl = ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL + params;
		}
		
		Log.d("wsg", "文献传递地址：" + firstUrl);
		
		DocumentTransferInfo documentTransferInfo = JsonParser.documentTransfer(firstUrl);
		
		int code = documentTransferInfo.getCode();
		// Result codes 0 and 1 are both reported as success; any other code is sent as
		// TRANSMIT_ERRORS.
		if(code==0||code==1){
		handler.obtainMessage(OneCategoryInfotHandler.TRANSMIT_OK, documentTransferInfo.getMsg()).sendToTarget();
		}
		else{
		handler.obtainMessage(OneCategoryInfotHandler.TRANSMIT_ERRORS, documentTransferInfo.getMsg()).sendToTarget();}
		// A newly fetched address is stored on the item at getPosition, so a later transfer for it
		// skips the lookup; this relies on onItemClick having set position.
		if(isSetFirstUrl && !StringUtil.isEmpty(firstUrl))
		{
			SearchResultInfo searchResultInfo = (SearchResultInfo) dataList.get(getPosition()).get("resultInfo");
			searchResultInfo.setFirsturl(firstUrl);
		}
	}
	
	/**
	 * finish is called first so the reverse slide animation is applied to this screen's exit
	 * before super runs.
	 */
	@Override
	public void onBackPressed() 
	{
		this.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
