/*
 * Shows a swipeable full-screen pager over the image entries of whichever listing opened it,
 * chosen by the "from" intent extra, and shares that listing's static list rather than holding its
 * own data. Each page fragment reads its entry from the activity's contentList by position. It
 * loads the "big" image from the local cache or downloads it, then fills in caption, author, rank,
 * number, age and praise count. The adapter broadcasts a next-page request as the user nears the
 * end, and a notifyDataAction broadcast makes the pager pick up the longer list. The bound login
 * service is checked before praising, and pressing back returns the current position and a praise
 * flag to the caller.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.bestbeautiful.BestBeautifulLibsNewFragment;
import com.gartetor.fragment.bestbeautiful.BestLibsRankingFragment2;
import com.gartetor.fragment.bestbeautiful.BestLibsSearchFragment;
import com.gartetor.fragment.bestbeautiful.MyBestLibsFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboShareActivity;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.BestLibsTranslationAnimation;
import com.superlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BestBeautifulLibImageActivity extends DefaultFragmentActivity {
	/**
	 * Points at the very list object held in the source fragment's static field, so entries that
	 * fragment appends later become pageable here once the adapter is notified.
	 */
	private List<Map<String,BestLibsInfo>> contentList;
	private ViewPager mViewPager;
	/**
	 * Compared with "ranking", "newest", "my" and "search" to pick both the source list and which
	 * next-page broadcast the adapter sends.
	 */
	String from;
	private BestBeautifulLibImageActivity.ImagePagerAdapter	adapter;
	/**
	 * Substituted for the "{type}" placeholder in image URLs and also passed as the cache key
	 * prefix, so lookups, downloads and saves all address the same local file.
	 */
	private static final String preString = "big";
	private LoginServiceConnection loginServiceConn;
	private LoginService.LoginServiceBinder loginServiceBinder;
	private static final int PRAISE_RESULT = 0;
	/**
	 * Set by the praise handler on any page and handed back to the caller in onBackPressed.
	 */
	private boolean isAddToPraise = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best_library_image);
		from = getIntent().getStringExtra("from");
		// Only the "newest", "my" and "search" sources have a matching next-page trigger in
		// getItem; "ranking" pages through what is already loaded.
		if(from.equals("ranking")){
			contentList = BestLibsRankingFragment2.dataList;
		}else if(from.equals("newest")){
			contentList = BestBeautifulLibsNewFragment.infoList;
		}else if(from.equals("my")){
			contentList = MyBestLibsFragment.myList;
		}else if(from.equals("search")){
			contentList = BestLibsSearchFragment.infoList;
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		
		// A missing extra yields -1, and the pager then stays on its first page.
		int currentItem = getIntent().getIntExtra("position", -1);
		if (currentItem != -1) {
			mViewPager.setCurrentItem(currentItem);
		}
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ApplicationConfig.notifyDataAction);
		registerReceiver(notifyDataReceiver, filter);
		loginServiceConn = new LoginServiceConnection();
		// Flag 0 means this bind does not start the service, so loginServiceBinder stays null
		// unless the service is already running; addToPraise allows for that.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);
	}
	
	@Override
	public void onBackPressed() {
		// The caller receives the page the user ended on plus whether any praise succeeded during
		// the visit.
		Intent intent = new Intent();
		intent.putExtra("position", mViewPager.getCurrentItem());
		intent.putExtra("addToGood", isAddToPraise);
		setResult(RESULT_OK, intent);
		Log.i("ImagePager", "onBackPressed() >>>>>>>>>>>  " + mViewPager.getCurrentItem());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(notifyDataReceiver);
		unbindService(loginServiceConn);
		super.onDestroy();
	}

	/**
	 * FragmentStatePagerAdapter keeps saved state only for pages near the current one and asks
	 * getItem for a fresh fragment whenever a page is rebuilt.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads the live size of the shared list, which is why notifyDataSetChanged is enough
			// to expose newly appended entries.
			return contentList.size();
		}
		
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public Fragment getItem(int position) {
			// The fragment receives only its index and looks its entry up in the activity's list
			// when its activity is created.
			BestLibImageFragment1 fragment = new BestLibImageFragment1();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			// ask the source list to load its next page when the second-to-last item is reached
			if(from.equals("newest")){
				// Example: with 20 entries and more pages left, building page 18 sends the
				// request. The pager may build page 18 as a neighbour before the user lands on it,
				// and every rebuild of that page repeats the broadcast.
				if(BestBeautifulLibsNewFragment.currentPage < BestBeautifulLibsNewFragment.totalPage 
					&& position == contentList.size() - 2){
					Intent intent = new Intent();
					intent.setAction(ApplicationConfig.loadNextPageAction);
					sendBroadcast(intent);
				}
			}else if(from.equals("my")){
				if(MyBestLibsFragment.currentPage < MyBestLibsFragment.totalPage && position == contentList.size() - 2){
					Intent intent = new Intent();
					intent.setAction("com.superlib.getNextPageAction");
					sendBroadcast(intent);
				}
			}else if(from.equals("search")){
				if(BestLibsSearchFragment.currentPage < BestLibsSearchFragment.totalPage && position == contentList.size() - 2){
					Intent intent = new Intent();
					intent.setAction("com.superlib.getNextPageAction4Search");
					sendBroadcast(intent);
				}
			}
			return fragment;
		}
	}
	private BroadcastReceiver notifyDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAciton = intent.getAction();
			if (intentAciton.equals(ApplicationConfig.notifyDataAction)) {
				// Fired after the source list grows; getCount then returns the new size.
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * One pager page. Its UI state is rebuilt from the shared list entry in onActivityCreated, and
	 * its praise result returns through MHandler on the main thread.
	 */
	public static class BestLibImageFragment1 extends Fragment implements View.OnClickListener{
		/**
		 * Set in onAttach by a cast, so this fragment can only be hosted by
		 * BestBeautifulLibImageActivity.
		 */
		private BestBeautifulLibImageActivity activity;
		private int mPosition;
		private ImageView mImageView;
		private TextView tvFrom;
		private TextView tvNum;
		private TextView tvDate;
		private TextView tvContent;
		private TextView tvCenter;
		private TextView tvPraise;
		private ImageView ivPraise;
		private ImageView ivShare;
		private ImageView ivBack;
		private ImageView ivSave;
		private ImageView ivContent;
		private RelativeLayout rlInfo;
		private LinearLayout llContent;
		private LinearLayout rlBottomBar;
		private RelativeLayout rlTopBar;
		private LinearLayout llWait;
		private TextView tvPage;
		private TextView tvRanking;
		private ImageCache imageCache;
		/**
		 * Flipped at the end of each caption animation and read at its start to choose the arrow
		 * icon.
		 */
		private boolean isVisibleContent = false;
		private WxClientApi mClieWxClientApi;
		private boolean isPraiseSuccess = false;
		private MHandler handler;
		private View rootView;
		private ProgressBar pbPraise;
		/**
		 * True when the entry has no image URL; the caption then goes in the centre text instead
		 * of the sliding bottom panel.
		 */
		private boolean isNullImg;
		/**
		 * Builds a separate fragment with the same "position" argument that the adapter's getItem
		 * sets.
		 */
		public BestLibImageFragment1 getInstance(int position) {
			BestLibImageFragment1 f = new BestLibImageFragment1();
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}

		public BestLibImageFragment1() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			this.activity = (BestBeautifulLibImageActivity) activity;
		}

		/**
		 * Usable only after onAttach has stored the activity.
		 */
		private Context getApplicationContext() {
			return activity.getApplicationContext();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.image_detail_fragment, null);
			mImageView = (ImageView) rootView.findViewById(R.id.imageView);
			rlTopBar = (RelativeLayout) rootView.findViewById(R.id.rlTopBar);
			rlBottomBar = (LinearLayout) rootView.findViewById(R.id.rlBottomBar);
			ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
			ivShare = (ImageView) rootView.findViewById(R.id.ivShare);
			ivPraise = (ImageView) rootView.findViewById(R.id.ivPraise);
			ivSave = (ImageView) rootView.findViewById(R.id.ivSave);
			ivContent = (ImageView) rootView.findViewById(R.id.ivContent);
			tvFrom = (TextView) rootView.findViewById(R.id.tvFrom);
			tvNum = (TextView) rootView.findViewById(R.id.tvNum);
			tvDate = (TextView) rootView.findViewById(R.id.tvDate);
			tvContent = (TextView) rootView.findViewById(R.id.tvContent);
			llContent = (LinearLayout) rootView.findViewById(R.id.llContent);
			rlInfo = (RelativeLayout) rootView.findViewById(R.id.rlInfo);
			llWait = (LinearLayout) rootView.findViewById(R.id.llWait);
			// The waiting indicator stays up until a bitmap is shown or the entry turns out to
			// have no image.
			llWait.setVisibility(View.VISIBLE);
			tvPraise = (TextView) rootView.findViewById(R.id.tvPraise);
			tvCenter = (TextView) rootView.findViewById(R.id.tvCenter);
			tvPage = (TextView) rootView.findViewById(R.id.tvPage);
			tvRanking = (TextView) rootView.findViewById(R.id.tvRanking);
			pbPraise = (ProgressBar) rootView.findViewById(R.id.pbPraise);
			mImageView.setOnClickListener(this);
			ivBack.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			ivPraise.setOnClickListener(this);
			ivContent.setOnClickListener(this);
			ivSave.setOnClickListener(this);
			return rootView;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Created in a lifecycle callback on the main thread, so handleMessage runs there and
			// can touch views.
			handler = new MHandler();
			imageCache = ImageCache.getInstance();
			sharePopup = new SharePopupWindow(getActivity(), shareListener);
			
			mClieWxClientApi = WxClientApi.getInstance(getActivity());
			mClieWxClientApi.registerApp();
			mPosition = getArguments().getInt("position");
			// Example: index 4 in a 20-entry list shows "5/20".
			tvPage.setText(new StringBuilder(String.valueOf(mPosition + 1)).append("/").append(activity.contentList.size()).toString());
			BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
			// With no image URL there is nothing to load or save, so the default background is
			// shown and the save button hidden.
			if(StringUtil.isEmpty(bestLibsInfo.getImageUrl())){
				llWait.setVisibility(View.GONE);
				mImageView.setBackgroundResource(R.drawable.best_libs_img_default_bg_xml);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				isNullImg = true;
				ivSave.setVisibility(View.GONE);
			}else{
				isNullImg = false;
				mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final String bigUrl = bestLibsInfo.getImageUrl().replace("{type}", preString);
				// Decoded at screen size from the local copy; a null result means the file is not
				// cached yet, so it is downloaded.
				Bitmap bitmap = imageCache.getLocalScaleImgByUrl(bigUrl, preString, DisplayUtil.getScreenWidthInPx(getApplicationContext()), DisplayUtil.getScreenHeightInPx(getApplicationContext()));
				if (bitmap != null) {
					llWait.setVisibility(View.GONE);
					mImageView.setImageBitmap(bitmap);
				} else {
					downloadCover(bigUrl);
				}
			}
			
			if(!StringUtil.isEmpty(bestLibsInfo.getContent())){
				if(isNullImg){
					tvCenter.setText(bestLibsInfo.getContent());
					tvCenter.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
				}else{
					tvContent.setText(bestLibsInfo.getContent());
					ivContent.setVisibility(View.VISIBLE);
					// Plays the bottom panel animation once as the page opens, which also flips
					// isVisibleContent.
					showContent();
				}
			}else{
				tvCenter.setVisibility(View.GONE);
				ivContent.setVisibility(View.GONE);
			}
			
			
			// Builds the author line from the school name followed by the user name; for the "my"
			// source the logged-in user's saved name replaces the entry's user name.
			StringBuffer author = new StringBuffer("来自：");

			if(!StringUtil.isEmpty(bestLibsInfo.getSchoolName())){
				author.append(bestLibsInfo.getSchoolName());
			}
			if(!StringUtil.isEmpty(bestLibsInfo.getUserName())){
				if(activity.from.equals("my")){
					author.append("   " + SaveLoginInfo.getName(getApplicationContext()));
				}else{
					author.append("   " + bestLibsInfo.getUserName());
				}
			}
			tvFrom.setText(author);
			tvFrom.setVisibility(View.VISIBLE);
			
			if(!StringUtil.isEmpty(bestLibsInfo.getOrders())){
				tvRanking.setText("排名：" + bestLibsInfo.getOrders());
				tvRanking.setVisibility(View.VISIBLE);
			}else{
				tvRanking.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(bestLibsInfo.getNumber())){
				tvNum.setText("编号：" + bestLibsInfo.getNumber());
				tvNum.setVisibility(View.VISIBLE);
			}else{
				tvNum.setVisibility(View.GONE);
			}
			
			
			
			// The insert time is in milliseconds; the difference from now is converted to seconds
			// for getTimeString, and a zero or negative value hides the date.
			long insertTime = bestLibsInfo.getInsertTime();
			if(insertTime > 0){
				long time = (System.currentTimeMillis() - insertTime) / 1000;
				String dateString = getTimeString(time);
				tvDate.setText("时间：" + dateString);
				tvDate.setVisibility(View.VISIBLE);
			}else{
				tvDate.setVisibility(View.GONE);
			}
			
			tvPraise.setText(new StringBuilder(String.valueOf(bestLibsInfo.getGoodSize())).toString());
		}
		
		/**
		 * Picks the largest unit that stays below its rollover. Example: 7200 seconds gives 120
		 * minutes, which is at least 60, so it falls to hours: 7200 / 3600 = 2, shown as "2小时前".
		 */
		private String getTimeString(long time){
			String str = "";
			if(time < 60){
				str = "刚刚";
			}else{
				int minute = (int)time / 60;
				if(minute < 60){
					str = new StringBuilder(String.valueOf(minute)).append("分钟前").toString();
				}else{
					int hour = (int) (time / 3600);
					if(hour < 24){
						str = new StringBuilder(String.valueOf(hour)).append("小时前").toString();
					}else{
						// Days divide by 86400; months use 30-day months (2592000) and years
						// twelve of those (31104000). Example: 40 days is 3456000 seconds, giving
						// day 40, then month 1.
						int day = (int) time / 86400;
						if(day < 30){
							str = new StringBuilder(String.valueOf(day)).append("天前").toString();
						}else{
							int mouth = (int) (time / 2592000);
							if(mouth < 12){
								str = new StringBuilder(String.valueOf(mouth)).append("月前").toString();
							}else{
								int year = (int) (time / 31104000);
								str = new StringBuilder(String.valueOf(year)).append("年前").toString();
							}
					
						}
						
					}
				}
			}
			return str;
		}
		
		/**
		 * Downloads into the local path keyed by url and preString, then reloads through the cache
		 * with the same key. If that still returns null, the waiting indicator stays visible.
		 */
		private void downloadCover(String url){
			WebImgDownlaodTask task = new WebImgDownlaodTask(getActivity().getApplicationContext());
			task.setFromResource(true);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				
				@Override
				public void onPostExecute(Object obj) {
					Bitmap bitmap = imageCache.getLocalScaleImgByUrl(url, preString, DisplayUtil.getScreenWidthInPx(getApplicationContext()), 
							DisplayUtil.getScreenHeightInPx(getApplicationContext()));
					if (bitmap != null) {
						llWait.setVisibility(View.GONE);
						mImageView.setImageBitmap(bitmap);
						mImageView.setTag(1);
					}
				}
			});
			task.execute(new String[]{url, PathUtil.getImageLocalPath(url, preString)});
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.imageView){
				// Tapping the image hides or shows both bars and the page label together.
				if(rlTopBar.getVisibility() == View.VISIBLE){
					rlTopBar.setVisibility(View.GONE);
					rlBottomBar.setVisibility(View.GONE);
					tvPage.setVisibility(View.GONE);
				}else{
					rlTopBar.setVisibility(View.VISIBLE);
					rlBottomBar.setVisibility(View.VISIBLE);
					tvPage.setVisibility(View.VISIBLE);
				}
			}else if(id == R.id.ivBack){
				activity.onBackPressed();
			}else if(id == R.id.ivShare){
				sharePopup.show();
			}else if(id == R.id.ivPraise){
				addToPraise();
			}else if(id == R.id.ivContent){
				showContent();
			}else if(id == R.id.ivSave){
				saveImage();
			}
		}
		
		/**
		 * Copies the cached big image into the photograph directory under a name made from school,
		 * user and number. It needs a decodable cached bitmap, otherwise it reports that no image
		 * exists.
		 */
		private void saveImage() {
			BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
			String photoName = new StringBuffer(bestLibsInfo.getSchoolName().toString()).append("_").append(bestLibsInfo.getUserName()).append("_").
						append(bestLibsInfo.getNumber()).append(".jpg").toString();
			File camaraFile = new File(PathUtil.getPhotographPath());
			final String bigUrl = bestLibsInfo.getImageUrl().replace("{type}", preString);
			Bitmap bitmap = imageCache.getLocalScaleImgByUrl(bigUrl, preString, DisplayUtil.getScreenWidthInPx(getApplicationContext()), DisplayUtil.getScreenHeightInPx(getApplicationContext()));
			if (StringUtil.isEmpty(bestLibsInfo.getImageUrl()) || bitmap == null) {
				ToastManager.showTextToast(getApplicationContext(), "暂无图片");
			} else {
				if(bitmap != null){
				String srcPath = PathUtil.getImageLocalPath(bigUrl, preString);
				String desPath = "";
				// When external storage is not mounted, nothing is copied and no message is shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					desPath = new StringBuilder(camaraFile.getAbsolutePath()).append("/").append(photoName).toString();
					// 判断文件是否存在
					if (!StringUtil.isEmpty(srcPath) && !StringUtil.isEmpty(desPath)) {
						File srcFile = new File(srcPath);
						File desFile = new File(desPath);
						// An existing file with the same name counts as already saved and gets the
						// same success message without copying.
						if (desFile.exists()) {
							ToastManager.showTextToast(getApplicationContext(), "图片已成功保存为" + desPath);
						} else if (!desFile.exists()) {
							
							try {
								Log.e("ImageSave", "srcPath = " + srcPath);
								Log.e("ImageSave", "desPath = " + desPath);
								FileUtils.copyFile(srcFile, desFile);
								ToastManager.showTextToast(getApplicationContext(), "图片已成功保存为" + desPath);
								// Asks the media scanner to index the new file so it appears in
								// the gallery.
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(desFile)));
							} catch (Exception e) {
								System.err.println(e);
								e.printStackTrace();
								ToastManager.showTextToast(getApplicationContext(), "图片保存失败");
							}
						}
					}
				}
			}
			}
		}
		/**
		 * Copies src to dst through file channels in chunks of at most 20971520 bytes until the
		 * read position reaches the size, then closes both channels and returns the elapsed
		 * milliseconds. Example: 50000000 bytes copies as 20971520, 20971520 and 8056960.
		 */
		public long forTransfer(File src, File dst) throws Exception {
			long time = new Date().getTime();

			int length = 2097152;
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			FileChannel inC = in.getChannel();
			FileChannel outC = out.getChannel();
			int i = 0;
			while (true) {
				if (inC.position() == inC.size()) {
					inC.close();
					outC.close();
					return new Date().getTime() - time;
				}
				if ((inC.size() - inC.position()) < 20971520) {
					length = (int) (inC.size() - inC.position());
				} else
					length = 20971520;
				inC.transferTo(inC.position(), length, outC);
				inC.position(inC.position() + length);
				i++;
			}
		}
		/**
		 * Stops early without network, or when a bound login service reports that login is needed.
		 * With no binder, the login check is skipped.
		 */
		private void addToPraise(){
			if(!NetUtil.checkNetwork(getApplicationContext())){
				ToastManager.showNoNetWorkMessage(getApplicationContext());
				return;
			}else if(activity.loginServiceBinder != null && activity.loginServiceBinder.checkNeedLogin(getActivity())){
				return;
			}else{
				BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
				final String url = String.format(WebInterfaces.ADD_TO_PRAISE, bestLibsInfo.getId());
				// Swaps the praise icon for a progress bar; MHandler swaps them back when the
				// reply arrives.
				ivPraise.setVisibility(View.INVISIBLE);
				pbPraise.setVisibility(View.VISIBLE);
				addPraiseInThread(url);
			}
		}
		
		/**
		 * Runs the request off the main thread and posts the reply string to handler as
		 * PRAISE_RESULT.
		 */
		private void addPraiseInThread(final String url){
			new Thread(){
				public void run() {
					String msg = JsonParser.addToPraise(url);
					handler.obtainMessage(PRAISE_RESULT, msg).sendToTarget();
				};
			}.start();
		}
		/**
		 * Caps the caption at 140 characters and passes the big-image URL to the share screen,
		 * with empty name and url extras.
		 */
		private void shareToWeiBo(){
			BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
			String content = "";
			if(bestLibsInfo.getContent().length() > 140){
				content = bestLibsInfo.getContent().substring(0, 140);
			}else{
				content = bestLibsInfo.getContent();
			}
			
			Intent intent = new Intent(getApplicationContext(), WeiboShareActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("name", "");
			intent.putExtra("url", "");
			intent.putExtra("img", bestLibsInfo.getImageUrl().replace("{type}", preString));
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
		
		/**
		 * Slides the bottom panel over 150dp for 500. The button is unclickable while the
		 * animation runs so taps cannot overlap it. The arrow icon is chosen from the flag before
		 * it is flipped at the end.
		 */
		private void showContent(){
			BestLibsTranslationAnimation animation = new BestLibsTranslationAnimation(rlBottomBar, 500, DisplayUtil.dp2px(getApplicationContext(), 150));
			animation.setAnimationListener(new AnimationListenerImpl(){
				
				@Override
				public void onAnimationStart(Animation animation) {
					ivContent.setClickable(false);
					if(isVisibleContent){
						ivContent.setImageResource(R.drawable.best_libs_iv_up);
					}else{
						ivContent.setImageResource(R.drawable.best_libs_iv_down);
					}
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					ivContent.setClickable(true);
					isVisibleContent = !isVisibleContent;
				}
			});
			rlBottomBar.startAnimation(animation);
		}
		class MHandler extends Handler{

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case PRAISE_RESULT:
					ivPraise.setVisibility(View.VISIBLE);
					pbPraise.setVisibility(View.INVISIBLE);
					String msgString = (String) msg.obj;
					// A reply starting with "$" counts as success. The marker is stripped before
					// the toast, and the count is raised both on screen and in the shared entry,
					// so the listing sees the new value.
					if(msgString.startsWith("$")){
						msgString = msgString.replace("$", "");
						activity.isAddToPraise = true;
						BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
						int goodSize = bestLibsInfo.getGoodSize();
						tvPraise.setText(new StringBuilder(String.valueOf(goodSize + 1)).toString());
						bestLibsInfo.setGoodSize(goodSize + 1);
					}
					ToastManager.showTextToast(getApplicationContext(), msgString);
					
					break;
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops the bitmap reference when the page is destroyed.
			if (mImageView != null) {
				mImageView.setImageDrawable(null);
			}
		}
		
		/*分享*/
		private SharePopupWindow sharePopup;
		
		/**
		 * Yixin sharing always reports false; both Weixin choices go through share2WeiXin.
		 */
		private ShareListener shareListener = new ShareListener() {
			/**
			 * 易信
			 */
			@Override
			public boolean shareByYixin() {
				return false;
			}

			/**
			 * 微信朋友圈
			 */
			@Override
			public boolean shareByWeixinFriends() {
				return share2WeiXin(false, true);
			}

			/**
			 * 微信朋友
			 */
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
		 * Returns true without sending when the entry is missing. A message is sent only when
		 * appMsg is true, with timeline passed through; otherwise it returns false.
		 */
		private boolean share2WeiXin(boolean appMsg, boolean timeline) {
			if (activity.contentList.get(mPosition).get("bestLibsInfo") == null)
				return true;
			ShareBean shareBean = getTheShareBean();
			if (appMsg) {
				mClieWxClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(), shareBean.getContent(), timeline);
			} else {
				return false;
			}
			return true;
		}
		
		@SuppressLint("DefaultLocale")
		private String getShareParm() {
			return String.format("shareMediaType=%d", 7);
		}
		
		/**
		 * Returns null for a missing entry. The subject is the caption capped at 140 characters,
		 * and the image is decoded from the local big-image cache path.
		 */
		private ShareBean getTheShareBean() {
			BestLibsInfo bestLibsInfo = activity.contentList.get(mPosition).get("bestLibsInfo");
			if(bestLibsInfo == null) {
				return null;
			}
			String content = "";
			if(bestLibsInfo.getContent().length() > 140){
				content = bestLibsInfo.getContent().substring(0, 140);
			}else{
				content = bestLibsInfo.getContent();
			}
			ShareBean shareBean = new ShareBean();
			shareBean.setType(7);
			shareBean.setUrl(bestLibsInfo.getImageUrl());
			shareBean.setSubject(content);
			shareBean.setImgPath(bestLibsInfo.getImageUrl().replace("{type}", preString));
			String path = PathUtil.getImageLocalPath(bestLibsInfo.getImageUrl().replace("{type}", preString), preString);
			Bitmap bitmap = BitmapUtil.getLocalBitmap(path);
			shareBean.setImage(bitmap);
			return shareBean;
		}
	}
	/**
	 * Stores the binder once connected; a disconnect leaves the last binder in place.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}
}
