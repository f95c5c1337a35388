/*
 * Shows the user's upload history for books or audio, chosen by the "uploadType" intent extra, and
 * lets them start new uploads from a storage-scanning popup. UploadBookHistoryTask fetches one
 * page at a time from a URL built from the type and curPage; items arrive one by one through
 * onUpdateProgress, and the final result goes to mHandler, which works out pageCount and isMore.
 * Scrolling to the list's end appends the next page. Upload broadcasts and activity results
 * trigger a refresh that swaps in page one. Only one history task runs at a time, because each new
 * load cancels the running one.
 */
package com.gartetor.upload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ScanBookPopupWindow;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.DroidApplication;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.UploadBookHistoryTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.upload.book.BookUploadListenerDefault;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.superlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUploadActivity extends DefaultFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	
	private TextView tvTitle = null;
	private ImageView btnBack = null;
	private ListView lvUploadRecords = null;
	
	private GestureDetector gestureDetector;
	private GestureRelativeLayout subscriptionContentConter;
	
	private View view_no_content;
	
	private View pbContentWait;
	
	private Button btnUpload;
	private LinearLayout btnUploading;
	private Button btnNocontentUpload;
	
	/**
	 * One-based page requested next; mHandler overwrites it with the page number reported by the
	 * server.
	 */
	private int curPage = 1;
	private int pageCount = 0;
	/**
	 * Used only to turn the total item count into pageCount.
	 */
	private int pageSize = 10;
	private UploadsAdapter adapter;
	
	/**
	 * Set while a history task is in flight so onScroll does not queue another next-page load.
	 */
	private boolean isLoading = false;
	private boolean isMore = false;
	
	private UploadBookHistoryTask uploadTask;
	private ScanBookPopupWindow scanPopupWindow;
	private View topView;
	private UploadReceiver uploadReceiver;
	
	private Animation aphaInAnimation;
	private Animation aphaOutAnimation;
	
	private View llcontent;
	private static final int INIT_PAGE = 0;
	private SqliteUploadingDao uploadingDao;
	public LayoutInflater mLayoutInflater;
	private int allCount;
	private View footerView;
	private RelativeLayout rlWaitMore;
	
	private int uploadType;
	
	private TextView tvTip;
	
	/**
	 * Shared by reference with the adapter, so any change here appears once notifyDataSetChanged
	 * is called.
	 */
	private List<UploadFileInfo> uploadLsit;//存放每次加载到的列表信息，用于加载更多的情况
	private List<UploadFileInfo> tempList;//用于刷新列表时存放临时加载到的数据，加载完成后替换uploadLsit的内容
	private Context mContext;
	/**
	 * Every context-taking call below uses the activity itself through mContext.
	 */
	public FileUploadActivity(){
		mContext = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// injectView must run first: it reads uploadType and binds the views that setData and
		// loadData use.
		injectView();
		setData();
		// The upload service is started here and registered with the application by class name.
		startService(new Intent(this, UploadService.class));
		((DroidApplication)getApplication()).addService(UploadService.class.getName());
		setAnimation();
		loadData(false);
		
		// Registered here and unregistered in onDestroy; each upload broadcast triggers
		// refleshUploadList.
		uploadReceiver = new UploadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BookUploadListenerDefault.UploadBroadcastAction);
		registerReceiver(uploadReceiver, filter);
	}
	
	private void injectView() {
		setContentView(R.layout.activity_book_upload);
		llcontent = findViewById(R.id.llcontent);
		llcontent.setVisibility(View.GONE);
		topView = findViewById(R.id.topView);
		pbContentWait = findViewById(R.id.pbContentWait);
		view_no_content = findViewById(R.id.view_no_content);
		view_no_content.setVisibility(View.GONE);		
		lvUploadRecords = (ListView) findViewById(R.id.lvUploadRecords);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		tvTip = (TextView) findViewById(R.id.tvTip);
		btnUpload = (Button) findViewById(R.id.btn_Upload);
		btnUploading = (LinearLayout) findViewById(R.id.btnUploading);
		btnNocontentUpload = (Button) findViewById(R.id.btnNocontentUpload);
		btnNocontentUpload.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.title);
		// Defaults to book uploads when the extra is absent; any other value shows the audio title
		// and tip.
		uploadType = getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);
		if(uploadType == UploadFileInfo.bookType){
			tvTitle.setText(R.string.book_upload);
			tvTip.setText(R.string.upload_book_tip);
		}else{
			tvTitle.setText(R.string.audio_upload);
			tvTip.setText(R.string.upload_audio_tip);
		}
		btnBack.setOnClickListener(this);
		btnNocontentUpload.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		btnUploading.setOnClickListener(this);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A fling to the right closes the screen with the same transition as the back button.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				FileUploadActivity.this.finish();
				FileUploadActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	}
	
	private void setData(){
		mLayoutInflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The footer is added before setAdapter and stays for the list's lifetime; only its
		// rlWaitMore spinner is toggled during next-page loads.
		footerView = mLayoutInflater.inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		rlWaitMore.setVisibility(View.GONE);
		lvUploadRecords.addFooterView(footerView);
		lvUploadRecords.setFooterDividersEnabled(false);
		uploadLsit = new ArrayList<UploadFileInfo>();
		tempList = new ArrayList<UploadFileInfo>();
		adapter = new UploadsAdapter(mContext,uploadLsit);
		lvUploadRecords.setAdapter(adapter);
		lvUploadRecords.setOnScrollListener(this);
		
		uploadingDao = SqliteUploadingDao.getInstance(mContext);
		
		// Hides the shortcut to in-progress uploads when the DAO has none for this type; onResume
		// re-checks this on every return.
		if(uploadingDao.getAllUploading(uploadType).size() == 0){
			btnUploading.setVisibility(View.GONE);
		}
	}
	
	private void setAnimation(){
		aphaInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_in);
		// Both listeners toggle topView when the animation starts, not when it ends, so the
		// backdrop shows or hides at once while the fade plays.
		aphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		aphaOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_out);
		aphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}
	
	/**
	 * With add false, the list is cleared and the full-screen spinner shown (first load); with add
	 * true, items are appended under the footer spinner (next page). Any unfinished task is
	 * cancelled first so two tasks never write to uploadLsit at once.
	 */
	private void loadData(final boolean add) {
		if(uploadTask!=null&&!uploadTask.isFinished()){
			uploadTask.cancel(true);
		}
		uploadTask = new UploadBookHistoryTask(new AsyncTaskListenerImpl() {
			
			@Override
			public void onPreExecute() {
				if(!add){
					lvUploadRecords.setFooterDividersEnabled(false);
					pbContentWait.setVisibility(View.VISIBLE);
					uploadLsit.clear();
				}else{
					lvUploadRecords.setFooterDividersEnabled(true);
					rlWaitMore.setVisibility(View.VISIBLE);
				}
				isLoading = true;
			}
			
			@Override
			public void onPostExecute(Object result) {
				// The result is queued to mHandler as message 0, which matches INIT_PAGE, where it
				// is read as a PageInfo.
				mHandler.obtainMessage(0, result).sendToTarget();
				pbContentWait.setVisibility(View.GONE);
				rlWaitMore.setVisibility(View.GONE);
				lvUploadRecords.setFooterDividersEnabled(false);
				// Empty-state and content views are chosen from the accumulated list, not from
				// this page alone.
				if(uploadLsit.size()==0){
					view_no_content.setVisibility(View.VISIBLE);
					llcontent.setVisibility(View.GONE);
				}else{
					llcontent.setVisibility(View.VISIBLE);
					view_no_content.setVisibility(View.GONE);
				}
				isLoading = false;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdateProgress(Object updateProgress) {	
				// Each streamed item is appended straight to the adapter's list; it is drawn at
				// the notifyDataSetChanged call in onPostExecute.
				UploadFileInfo uploadInfo = (UploadFileInfo)updateProgress;
				uploadLsit.add(uploadInfo);
			}
		});
		// The format string gets the upload type and the current page number, in that order.
		uploadTask.execute(String.format(WebInterfaces.BOOK_UPLOAD_HISTORY_URL, uploadType,curPage));
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			// Derives pageCount by ceiling division. For example, 25 items with pageSize 10 give
			// 25/10 = 2, remainder 5, so 3 pages; 20 items give exactly 2. With curPage 1 of 3,
			// isMore becomes true. A null page leaves paging state as it was.
			case INIT_PAGE:
				PageInfo page = (PageInfo)msg.obj;
				if(page!=null){
					curPage = page.getCpage();
					allCount = page.getCount();
					if(allCount%pageSize == 0){
						pageCount = allCount/pageSize;
					}else{
						pageCount = (allCount/pageSize)+1;
					}
					isMore = curPage<pageCount;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps the caller's list without copying it, so the activity edits uploadLsit directly.
	 */
	class UploadsAdapter extends BaseAdapter{
		private List<UploadFileInfo> uploadList;
		
		UploadsAdapter(Context context, List<UploadFileInfo> list2) {
			this.uploadList = list2;
		}

		@Override
		public int getCount() {
			return uploadList.size();
		}

		@Override
		public Object getItem(int position) {
			return uploadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadHoder uploadhoder = null;
			if(convertView == null){
				uploadhoder = new UploadHoder();
				convertView = mLayoutInflater.inflate(R.layout.book_upload_record_item, null);
				uploadhoder.titleView = (TextView)convertView.findViewById(R.id.tvBookTitle);
				uploadhoder.autorView = (TextView)convertView.findViewById(R.id.tvAutor);
				uploadhoder.dateView = (TextView)convertView.findViewById(R.id.tvUploadDate);
				convertView.setTag(uploadhoder);
			}
			else{
				uploadhoder = (UploadHoder)convertView.getTag();
			}
			UploadFileInfo uploadfileinfo = uploadList.get(position);
			uploadhoder.titleView.setText(uploadfileinfo.getTitle());
			// The author is shown after a fixed Chinese "author:" label.
			uploadhoder.autorView.setText("作者：" + uploadfileinfo.getAutor());
			uploadhoder.dateView.setText(getFormatDate(uploadfileinfo.getUploadTime()));
			return convertView;
		}
		private class UploadHoder{
			public TextView titleView;
			public TextView autorView;
			public TextView dateView;
		}
		
		public void add(UploadFileInfo item){
			// Inserts the item just before the current last element rather than appending it.
			uploadList.add(uploadList.size()-1, item);
			notifyDataSetChanged();
		}
		
		public void remove(UploadFileInfo item){
			uploadList.remove(item);
		}
		
		@SuppressLint("SimpleDateFormat")
		private String getFormatDate(long time){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time);
			return formatter.format(date).toString();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			break;
		// Both upload buttons act the same way: they need a network connection, fade in topView
		// behind the popup, then open the scan popup at the bottom of the window, rooted at the
		// external storage directory.
		case R.id.btn_Upload:
			if(!NetUtil.checkNetwork(mContext)){
				ToastManager.showTextToast(mContext, R.string.no_network);
				return;
			}
			topView.setVisibility(View.VISIBLE);
			topView.startAnimation(aphaInAnimation);
			scanPopupWindow = new ScanBookPopupWindow(mContext,Environment.getExternalStorageDirectory().getAbsolutePath(),uploadType);
			scanPopupWindow.setOnDismissListener(new PopupDismissListener());
			scanPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btnNocontentUpload:
			if(!NetUtil.checkNetwork(mContext)){
				ToastManager.showTextToast(mContext, R.string.no_network);
				return;
			}
			topView.setVisibility(View.VISIBLE);
			topView.startAnimation(aphaInAnimation);
			scanPopupWindow = new ScanBookPopupWindow(mContext,Environment.getExternalStorageDirectory().getAbsolutePath(),uploadType);
			scanPopupWindow.setOnDismissListener(new PopupDismissListener());
			scanPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
			break;
		// Opens the in-progress upload detail screen for the same upload type.
		case R.id.btnUploading:
			Intent intent = new Intent(mContext, FileUploadDetailActivity.class);
			intent.putExtra("type", uploadType);
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void finish() {
		// Stops the scan task and any unfinished history task before closing, so neither keeps
		// running after the activity closes.
		if(scanPopupWindow!=null){
			scanPopupWindow.canceScanTask();
		}
		if(uploadTask!=null&&!uploadTask.isFinished()){
			uploadTask.cancel(true);
		}
		super.finish();
	}
	
	/**
	 * On popup dismissal, cancels the scan and fades the backdrop out; topView is hidden as soon
	 * as that fade starts.
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			if(scanPopupWindow!=null){
				scanPopupWindow.canceScanTask();
			}
			topView.startAnimation(aphaOutAnimation);
		}
	}
	
	class UploadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BookUploadListenerDefault.UploadBroadcastAction)){
				refleshUploadList();
				// Only hides the in-progress button here; onResume is what can make it visible
				// again.
				if(uploadingDao.getAllUploading(uploadType).size() == 0){
					btnUploading.setVisibility(View.GONE);
				}
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer included, becomes visible. For example, 10 items
		// plus the footer give 11; with first visible 5 and 6 visible, 5+6 = 11, so the next page
		// loads. The check for more than 2 rows skips nearly empty lists.
		if(totalItemCount == firstVisibleItem+visibleItemCount&&totalItemCount>2){
			if(isMore&&!isLoading){
				if(NetUtil.checkNetwork(mContext)){
					loadNextPage();
				}
			}
		}
	}
	private void loadNextPage() {
		// The page is advanced before the load. If that load is cancelled or fails, mHandler does
		// not correct curPage unless a page result arrives.
		curPage++;
		loadData(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	protected void onResume() {
		// Re-checked on each resume so the button reflects uploads that started or finished while
		// another screen was shown.
		if(uploadingDao.getAllUploading(uploadType).size() == 0){
			btnUploading.setVisibility(View.GONE);
		}else{
			btnUploading.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the history only when that request code returns RESULT_OK.
		if(requestCode == 65281 && resultCode == RESULT_OK){
			refleshUploadList();
		}
	}

	/**
	 * Collects page one into tempList and replaces the visible list only if at least one item
	 * arrived, so an empty or failed refresh leaves the current list and empty-state views
	 * untouched.
	 */
	private void refleshUploadList(){
		if(uploadTask!=null&&!uploadTask.isFinished()){
			uploadTask.cancel(true);
		}
		uploadTask = new UploadBookHistoryTask(new AsyncTaskListenerImpl() {
			
			@Override
			public void onPreExecute() {
				tempList.clear();
				isLoading = true;
			}
			
			@Override
			public void onPostExecute(Object result) {
				mHandler.obtainMessage(0, result).sendToTarget();
				pbContentWait.setVisibility(View.GONE);
				rlWaitMore.setVisibility(View.GONE);
				lvUploadRecords.setFooterDividersEnabled(false);
				if(tempList.size()>0){
					uploadLsit.clear();
					uploadLsit.addAll(tempList);
					llcontent.setVisibility(View.VISIBLE);
					view_no_content.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				isLoading = false;
			}

			@Override
			public void onUpdateProgress(Object updateProgress) {	
				UploadFileInfo uploadInfo = (UploadFileInfo)updateProgress;
				tempList.add(uploadInfo);
			}
		});
		// Reset just before execute so the URL asks for page one; mHandler then sets curPage and
		// isMore from the result.
		curPage = 1;
		uploadTask.execute(String.format(WebInterfaces.BOOK_UPLOAD_HISTORY_URL, uploadType,curPage));
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
}
