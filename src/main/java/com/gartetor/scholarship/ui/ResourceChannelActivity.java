/*
 * Shows a resource-channel screen where a radio-button bar selects one of six channels (book,
 * chapter, journal, newspaper, video, thesis) and a search box sends the typed or spoken keyword
 * to a search screen for that channel. A tap or a horizontal fling changes the checked button.
 * That runs onCheckedChanged, then moveAnimationOver, which either empties the list or calls
 * setHotData. setHotData swaps a cached CategoryFragment into the first ViewFlipper child, or
 * shows the list in the second child. List data is fetched on a GetDataThread and posted to the
 * ChannelHotResource handler, which fills contentList or videoList, caches the first result per
 * channel in dataIntances, and starts cover downloads. Starting a new loader marks the previous
 * one finished, so only the newest result is delivered.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.util.StringUtil;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ResourceChannelActivity extends DefaultFragmentActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Log tag used by getVideoInfo.
	 */
	private String TAG = ResourceChannelActivity.class.getSimpleName();

	/**
	 * Request code for SpeechActivity; onActivityResult reads a result only when this code comes
	 * back.
	 */
	private static final int SPEECH_ACTIVITY_REQUEST = 100;
	/**
	 * The fling handler adds or subtracts one from selectedChannel and passes the result to
	 * checkByIndex, whose cases run 0 to 5. Fling navigation therefore lands on the matching
	 * button only when each of these values equals its slot index in resourceChannelItem.
	 */
	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];
	public static final int CHANNEL_CHAPTER = ScholarshipConfig.resourceChannelItem[1];
	public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[2];
	public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[3];
	public static final int CHANNEL_VIDEO = ScholarshipConfig.resourceChannelItem[4];
	public static final int CHANNEL_THESIS = ScholarshipConfig.resourceChannelItem[5];
	/**
	 * Current channel, assigned in onCheckedChanged. Search, item clicks, hints and the choice of
	 * list adapter all branch on it.
	 */
	private int selectedChannel = CHANNEL_BOOK;

	private LinearLayout llSearch;
	private LinearLayout llNavigation;
	private RadioGroup mRgNav;
	private ListView lvContent;
	private View pbWait;
	private Button btnBack;
	private ImageView mIvHome;
	private ImageView ivSearch;
	private ImageView ivSpeak;
	private ImageView ivDelete;
	protected EditText etSearch;
	private Intent intent;
	private String searchPath;
	/**
	 * Each category fragment is created once, on first use, and then reused. showCategory relies
	 * on that by comparing instances to decide whether to replace.
	 */
	private CategoryFragment mBookFragment;
	private CategoryFragment mJournalFragment;
	private CategoryFragment mVideoFragment;
	private CategoryFragment mNewsPaperFragment;

	private RadioButton mRbBook;
	private RadioButton mRbCapture;
	private RadioButton mRbJournal;
	private RadioButton mRbNewspaper;
	private RadioButton mRbVideo;
	private RadioButton mRbThesis;
	/**
	 * Child 0 is shown together with the category fragments and child 1 together with the plain
	 * list.
	 */
	private ViewFlipper mVfContent;

	private GestureDetector gestureDetector;
	protected GestureRelativeLayout grlContainer;

	/**
	 * Both adapters serve the same lvContent; setAdapterNotify attaches whichever one matches the
	 * selected channel.
	 */
	protected ResourceChannelAdapter adapter;
	private VideoSearchResultAdapter videoAdapter;
	/**
	 * Built in onCreate on the main thread, so messages posted from GetDataThread are handled on
	 * the UI thread, where the lists and views may be touched.
	 */
	protected ChannelHotResource handler;
	/**
	 * The only loader whose result is still wanted; asynGetData replaces it and setHotData or
	 * cleanAndShow cancel it.
	 */
	protected GetDataThread getDataThread;
	protected boolean isFinish = false;

	private String lastSearchKeyWord;
	protected ArrayList<Map<String, Object>> contentList;
	private ArrayList<Map<String, Object>> videoList; // 视频列表特殊处理
	/**
	 * Keyed by String.valueOf(channel). addContentList stores only the first list received per
	 * channel, and setHotData replays that list instead of fetching again.
	 */
	private Map<String, ArrayList<Map<String, Object>>> dataIntances; // 保存列表实例
	protected int hitCount = 0;
	protected boolean isLoadingMore = false;

	/**
	 * Lists, adapters and the handler are created before any listener is registered. The final
	 * check of the book button triggers onCheckedChanged, which uses all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		initView();
		ivSpeak.setOnClickListener(this);
		configEditText();

		contentList = new ArrayList<Map<String, Object>>();
		videoList = new ArrayList<Map<String, Object>>();
		dataIntances = new HashMap<String, ArrayList<Map<String, Object>>>();
		handler = new ChannelHotResource();
		adapter = new ResourceChannelAdapter(getApplicationContext(), contentList);
		videoAdapter = new VideoSearchResultAdapter(this, videoList);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);

		ivSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		ivDelete.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		mRgNav.setOnCheckedChangeListener(this);
		etSearch.setOnClickListener(this);

		setGestrueListener();

		btnBack.setOnClickListener(this);
		mIvHome.setOnClickListener(this);
		mRgNav.check(R.id.rbBook);
	}

	/**
	 * Pre-fills the box from the "searchKeyWord" extra; onBackPressed hands the box text back
	 * under the same key, so the keyword round-trips with the caller.
	 */
	private void configEditText() {
		String searchWord = getIntent().getStringExtra("searchKeyWord");
		if (searchWord != null) {
			etSearch.setText(searchWord);
		}
	}

	/**
	 * Scans resourceChannelIndex for the selected channel and returns the last matching position,
	 * or 0 when nothing matches. For example, if selectedChannel equals the value at position 3,
	 * the result is 3.
	 */
	private int getSelectedChannelIndex() {
		int selectedItemIndex = 0;
		for (int i = 0; i < ScholarshipConfig.resourceChannelIndex.length; i++) {
			if (selectedChannel == ScholarshipConfig.resourceChannelIndex[i]) {
				selectedItemIndex = i;
			}
		}
		return selectedItemIndex;
	}

	/**
	 * A fling to the right steps back one channel; if that leaves the valid range, the value is
	 * restored and the activity closes with its exit animation. A fling to the left steps forward
	 * and simply stays put at the last channel. Example: on CHANNEL_BOOK, a right fling drops
	 * below CHANNEL_BOOK, the range check fails, and the screen finishes.
	 */
	private void setGestrueListener() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				selectedChannel--;
				if (!btnGroupPerformClick(selectedChannel)) {
					selectedChannel++;
					AnimationHelper.finishWithAnimation(ResourceChannelActivity.this);
				}
			}
			
			@Override
			public boolean onFling2Left() {
				selectedChannel++;
				if (!btnGroupPerformClick(selectedChannel)) {
					selectedChannel--;
				}
				return super.onFling2Left();
			}
			
			// Accepts values from CHANNEL_BOOK up to resourceChannelCount - 1. Checking the button
			// fires onCheckedChanged, which reassigns selectedChannel from the button id.
			private boolean btnGroupPerformClick(int selectedPostion) {
				boolean result = false;
				if(selectedPostion <= ScholarshipConfig.resourceChannelCount-1
						&& selectedPostion >= CHANNEL_BOOK){
					checkByIndex(selectedPostion);
					result = true;
				}
				return result;
			}
		});
		grlContainer.setGestureDetector(gestureDetector);
	}
	
	/**
	 * Maps positions 0 to 5 to the six buttons in bar order; any other value changes nothing.
	 */
	private void checkByIndex(int index){
		switch(index){
		case 0:
			mRgNav.check(R.id.rbBook);
			break;
		case 1:
			mRgNav.check(R.id.rbCapture);
			break;
		case 2:
			mRgNav.check(R.id.rbJournal);
			break;
		case 3:
			mRgNav.check(R.id.rbNewspaper);
			break;
		case 4:
			mRgNav.check(R.id.rbVideo);
			break;
		case 5:
			mRgNav.check(R.id.rbThesis);
			break;
		}
	}
	
	/**
	 * Touches that reach the activity itself are also fed to the fling detector, alongside those
	 * forwarded by grlContainer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	protected void setContentLayout() {
		setContentView(R.layout.resource_channel_new);
	}

	/** support-v4 r7 drops a fragment replaced by itself, and RadioGroup.check reports the change twice. */
	private void showCategory(CategoryFragment fragment) {
		if (getSupportFragmentManager().findFragmentById(R.id.flContent) != fragment) {
			getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
			// Runs the commit at once instead of on a later pass, so the duplicate check callback
			// already finds this fragment in place and skips the second replace.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * The four category channels show child 0 with their fragment and ignore url. Any other
	 * channel shows the list: it sets the row type (video skips this because it uses
	 * videoAdapter), then either starts a loader or, if a cached list exists, cancels the running
	 * loader and replays the cache through the handler.
	 */
	private void setHotData(int channel, String url) {

		if (CHANNEL_BOOK == channel) {
			mVfContent.setDisplayedChild(0);
			if(mBookFragment == null){
				mBookFragment = CategoryFragment.newInstance("book", ScholarshipWebInterfaces.URL_BOOK_CATE);
			}
			showCategory(mBookFragment);
		} 
		else if(CHANNEL_JOURNAL == channel) {
			mVfContent.setDisplayedChild(0);
			if(mJournalFragment == null){
				mJournalFragment = CategoryFragment.newInstance("journal", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
			}
			showCategory(mJournalFragment);
		} 
		else if(CHANNEL_VIDEO == channel) {
			mVfContent.setDisplayedChild(0);
			if(mVideoFragment == null){
				mVideoFragment = CategoryFragment.newInstance("video", ScholarshipWebInterfaces.URL_VIDEO_CATE);
			}
			showCategory(mVideoFragment);
		} 
		else if(CHANNEL_NEWSPAPER == channel) {
			mVfContent.setDisplayedChild(0);
			if(mNewsPaperFragment == null){
				mNewsPaperFragment = CategoryFragment.newInstance("newspaper", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE);
			}
			showCategory(mNewsPaperFragment);
		} 
		else {
			mVfContent.setDisplayedChild(1);
			if(CHANNEL_VIDEO != channel){
				adapter.setType(channel);
			}
			if (!dataIntances.containsKey(String.valueOf(channel))) {
				asynGetData(channel, false, url);
			} else {
				if (getDataThread != null) {
					getDataThread.setFinished(true);
				}
				// The handler runs messages in order, so DATA_RESET clears the lists and shows the
				// spinner before DATA_READY appends the cached items and hides it. In the reverse
				// order the replayed rows would be wiped.
				handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
				handler.obtainMessage(1, channel, 0, dataIntances.get(String.valueOf(channel))).sendToTarget();
			}
		}
	}

	/**
	 * Looks up the views and sets their starting state: navigation bar and spinner hidden, back
	 * button visible, and the loading text set.
	 */
	private void initView() {
		ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llNavigation = (LinearLayout) findViewById(R.id.llNavigation);
		llNavigation.setVisibility(View.GONE);

		mRgNav = (RadioGroup) findViewById(R.id.rgNav);
		mRbBook = (RadioButton) findViewById(R.id.rbBook);
		mRbCapture = (RadioButton) findViewById(R.id.rbCapture);
		mRbJournal = (RadioButton) findViewById(R.id.rbJournal);
		mRbNewspaper = (RadioButton) findViewById(R.id.rbNewspaper);
		mRbVideo = (RadioButton) findViewById(R.id.rbVideo);
		mRbThesis = (RadioButton) findViewById(R.id.rbThesis);
		lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.setVisibility(View.VISIBLE);

		pbWait = findViewById(R.id.pbWait);
		pbWait.setVisibility(View.GONE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);

		mIvHome = (ImageView) findViewById(R.id.ivHome);

		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_resource_please_wait);

		mVfContent = (ViewFlipper) findViewById(R.id.vfContent);
	}

	/**
	 * Dispatches on view id. The search icon and the search bar both start a search. The
	 * navigation bar opens CategoryActivity, adding title, channel and category URL extras only
	 * for the four category channels. Back finishes with a reverse animation.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivSearch) {
			onSearchButtonPressed();
		} else if (id == R.id.ivDelete) {
			etSearch.setText("");
		} else if (id == R.id.ivSpeak) {
			Intent intent = new Intent(this, SpeechActivity.class);
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
		} else if (id == R.id.etSearch) {
			gotoSeachChannel();
		} else if (id == R.id.llSearch) {
			onSearchButtonPressed();
		} else if (id == R.id.llNavigation) {
			Intent intent = new Intent(this, CategoryActivity.class);
			if (selectedChannel == CHANNEL_BOOK) {
				intent.putExtra("title", "图书分类");
				intent.putExtra("channel", "book");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE);
				StatWrapper.onBookBrowse(this);
			} else if (selectedChannel == CHANNEL_JOURNAL) {
				intent.putExtra("title", "期刊分类");
				intent.putExtra("channel", "journal");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
				StatWrapper.onJournalBrowse(this);
			} else if(selectedChannel == CHANNEL_VIDEO) {
				intent.putExtra("title", "视频分类");
				intent.putExtra("channel", "video");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_VIDEO_CATE);
				StatWrapper.onVideoBrowse(this);
			}else if(selectedChannel == CHANNEL_NEWSPAPER) {
				intent.putExtra("title", "报纸分类");
				intent.putExtra("channel", "newspaper");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE);
				StatWrapper.onNewspaperBrowse(this);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (id == R.id.btnBack) {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		} else if (id == R.id.ivHome) {
			// Each home action is configured separately: a non-empty homeAction starts an activity
			// with CLEAR_TOP and SINGLE_TOP, and a non-empty homeBroadcastAction is broadcast.
			// Both, one or neither may run.
			if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
				Intent intent = new Intent(ProductConfig.homeAction);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				Intent intent = new Intent(ProductConfig.homeBroadcastAction);
				sendBroadcast(intent);
			}
		}
	}

	private void gotoSeachChannel() {
	}

	/**
	 * Sets the hint for the new channel first. Chapter and thesis get an emptied list, while the
	 * other four go through setHotData. Journal and newspaper URLs are built by formatting the
	 * school id into their templates. Video passes an empty URL because GetDataThread builds its
	 * own.
	 */
	public void moveAnimationOver() {
		etSearch.setHint(getSelectedHint());
		int schoolId = ScholarshipManager.getInstance().getSchoolId();
		if (selectedChannel == CHANNEL_CHAPTER || selectedChannel == CHANNEL_THESIS) {
			cleanAndShow();
		} else if (selectedChannel == CHANNEL_BOOK) {
			setHotData(CHANNEL_BOOK, "http://m.catalog.example/apis/ird/reco.jspx?channel=book&start=&end=");
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			setHotData(CHANNEL_JOURNAL, String.format(ScholarshipWebInterfaces.URL_HOT_JOURNAL, schoolId));
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			setHotData(CHANNEL_NEWSPAPER, String.format(ScholarshipWebInterfaces.URL_HOT_NEWSPAPER, schoolId));
		} else if (selectedChannel == CHANNEL_VIDEO) {
			setHotData(CHANNEL_VIDEO, "");
		}
	}

	/**
	 * Cancels the loader so a late result is not appended, hides the spinner, empties both lists,
	 * and refreshes whichever adapter is attached.
	 */
	private void cleanAndShow() {
		mVfContent.setDisplayedChild(1);
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		pbWait.setVisibility(View.GONE);
		contentList.clear();
		videoList.clear();
		if (lvContent.getAdapter() == adapter) {
			adapter.notifyDataSetChanged();
		} else {
			videoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The previous thread is not stopped; it finishes its request but skips posting its result,
	 * because its flag is now set.
	 */
	protected void asynGetData(int type, boolean more, String url) {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(type, more, url);
		getDataThread.start();
	}

	/**
	 * Does nothing for a null or empty list. Video covers are keyed by serid, while other channels
	 * use dxid, magid or npid depending on the channel. A cover is fetched only when ImageManager
	 * has no local image at the derived path. The loop stops at the first entry lacking its
	 * expected object.
	 */
	private void downloadCover(List<Map<String, Object>> list, int channel) {
		if (list == null || list.size() == 0) {
			return;
		}

		if (channel == CHANNEL_VIDEO) {
			for (Map<String, Object> map : list) {
				VideoSeriesInfo videoInfo = (VideoSeriesInfo) map.get("videoInfo");
				if (videoInfo != null) {
					if (ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(videoInfo.getSerid())) == null) {
						downloadCover(videoInfo.getCover(), videoInfo.getSerid(), channel);
					}
				} else {
					return;
				}
			}
			return;
		}

		for (Map<String, Object> map : list) {
			BookInfo bookInfo = (BookInfo) map.get("hotBook");
			if (bookInfo != null) {
				String dxid = null;
				if (channel == CHANNEL_BOOK) {
					dxid = bookInfo.getDxid();
				} else if (channel == CHANNEL_JOURNAL) {
					dxid = bookInfo.getMagid();
				} else if (channel == CHANNEL_NEWSPAPER) {
					dxid = bookInfo.getNpid();
				}
				if (ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(dxid)) == null) {
					downloadCover(bookInfo.getImgLink(), dxid, channel);
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Each cover gets its own task that saves to a path derived from the id. When the task ends,
	 * the adapter for that channel is refreshed so the row can pick up the saved file.
	 */
	private void downloadCover(String coverUrl, String dxid, final int channel) {
		WebImgDownlaodTask task = new WebImgDownlaodTask(getApplicationContext());
		task.setFromResource(true);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				if (channel != CHANNEL_VIDEO) {
					adapter.notifyDataSetChanged();
				} else {
					videoAdapter.notifyDataSetChanged();
				}
			}
		});
		String path = PathUtil.getLocalResourceCoverPath(dxid);
		task.execute(coverUrl, path);
	}

	/**
	 * Receives loader results on the UI thread. arg1 carries the channel and obj carries the list
	 * of row maps.
	 */
	class ChannelHotResource extends Handler {
		protected static final int DATA_RESET = 0;
		private static final int DATA_READY = 1;
		private static final int COVER_READY = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears both lists and notifies both adapters, since either may be attached at this
			// moment.
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				contentList.clear();
				videoList.clear();
				adapter.notifyDataSetChanged();
				videoAdapter.notifyDataSetChanged();
				break;
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				addContentList((ArrayList<Map<String, Object>>) msg.obj, msg.arg1);
				setAdapterNotify();
				if (msg.arg1 != CHANNEL_VIDEO) {
					// Covers are checked across the whole accumulated list, not only the new
					// batch; entries whose image is already saved are skipped.
					downloadCover(contentList, msg.arg1);
				} else {
					downloadCover(videoList, msg.arg1);
				}
				break;
			case COVER_READY:
				setAdapterNotify();
				break;
			}
		}

		/**
		 * Ignores a null list. The cache keeps the received list object itself, not contentList,
		 * so clearing contentList later leaves the cached rows intact.
		 */
		private void addContentList(ArrayList<Map<String, Object>> tempList, int channel) {
			if (tempList == null) {
				return;
			}
			if (channel == CHANNEL_VIDEO) {
				videoList.addAll(tempList);
			} else {
				contentList.addAll(tempList);
			}
			if (!dataIntances.containsKey(String.valueOf(channel))) {
				dataIntances.put(String.valueOf(channel), tempList);
			}
		}
	}

	/**
	 * Fetches one batch of hot rows off the UI thread. When more is false it first posts
	 * DATA_RESET, so the list starts empty.
	 */
	class GetDataThread extends Thread {
		private boolean more = false;
		private int channel;
		private String url;
		private boolean finished = false;

		public GetDataThread(int type, boolean more, String url) {
			this.more = more;
			this.channel = type;
			this.url = url;
		}

		@Override
		public void run() {
			if (!more) {
				handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
			}
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			// Video ignores url and requests URL_HOST_VIDEO formatted with 20. Each
			// VideoSeriesInfo is wrapped in a map under "videoInfo", the key read by downloadCover
			// and onItemClick.
			if (channel == CHANNEL_VIDEO) {
				ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();
				String resourchannelUrl = String.format(ScholarshipWebInterfaces.URL_HOST_VIDEO, 20);
				list = getVideoInfo(resourchannelUrl);
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						VideoSeriesInfo videoInfo = new VideoSeriesInfo();
						Map<String, Object> item = new HashMap<String, Object>();
						videoInfo = list.get(i);
						item.put("videoInfo", videoInfo);
						tempList.add(item);
					}
				}
			} else if (channel == CHANNEL_BOOK) {
				// The book channel uses a fixed address rather than url. If parsing throws,
				// tempList keeps the empty list created above, and that empty list is posted.
				try {
					tempList = JsonParser.getListHotBook("http://m.catalog.example/apis/ird/reco.jspx?channel=book&start=&end=");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					tempList = JsonParser.getChannelHotData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is read only here, after the fetch, so a cancelled thread still completes
			// its request but posts nothing.
			if (!isFinished()) {
				handler.obtainMessage(ChannelHotResource.DATA_READY, channel, 0, tempList).sendToTarget();
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	/**
	 * Only non-empty text is searched. It is saved for onResume, then URL-encoded as GBK, so a
	 * space becomes '+' and each non-ASCII character becomes percent-escaped GBK bytes. If the
	 * charset is unsupported, null is passed on.
	 */
	protected void onSearchButtonPressed() {
		String keyWord = etSearch.getText().toString();
		if (keyWord != null && !keyWord.equals("")) {
			lastSearchKeyWord = keyWord;
			String string = null;
			try {
				string = URLEncoder.encode(keyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			doSearch(string);
		} else {
			ToastManager.showTextToast(this, "请输入搜索内容");
		}
	}

	/**
	 * Chapter and thesis format the encoded keyword into a search URL template and pass it as
	 * "searchPath". Book and newspaper pass the encoded keyword itself under "searchPath". Journal
	 * adds "type" 0, and video uses the "keywords" key. Each branch records a stat event.
	 */
	private void doSearch(String keyWord) {
		if (selectedChannel == CHANNEL_CHAPTER) {
			intent = new Intent(this, SearchChapterActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchChapter(this);
		} else if (selectedChannel == CHANNEL_BOOK) {
			intent = new Intent(this, SearchBookActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchBook(this);
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			intent = new Intent(this, SearchJournalActivity.class);
			intent.putExtra("searchPath", keyWord);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchJournal(this);
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			intent = new Intent(this, SearchNewspaperActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchNewspaper(this);
		} else if (selectedChannel == CHANNEL_THESIS) {
			intent = new Intent(this, SearchThesisActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchDissertation(this);
		} else if (selectedChannel == CHANNEL_VIDEO) {
			intent = new Intent(this, SearchVideoActivity.class);
			intent.putExtra("keywords", keyWord);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchVideo(this);
		}
	}

	/**
	 * Calling setAdapter already reloads the list, so notifyDataSetChanged is needed only when the
	 * matching adapter is already attached.
	 */
	private void setAdapterNotify() {
		if (selectedChannel == CHANNEL_VIDEO) {
			if (lvContent.getAdapter() != videoAdapter) {
				lvContent.setAdapter(videoAdapter);
			} else {
				videoAdapter.notifyDataSetChanged();
			}
		} else {
			if (lvContent.getAdapter() != adapter) {
				lvContent.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shared launch for searches that pass "searchPath", using the same forward transition as the
	 * other screens.
	 */
	private void startActivityWithAnim(Intent intent, String searchPath) {
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Search, Done and Next IME actions, or an Enter key release, start a search. Returning true
	 * for every action means the editor's default handling never runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
				|| ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			onSearchButtonPressed();
		}
		return true;
	}

	/**
	 * Positions are checked against the list size before reading. In the book branch, dxNumber
	 * comes from dxid and falls back to the "dxNumber" query parameter of href, while "d" comes
	 * from href or stays empty. Example: with an empty dxid and an href carrying dxNumber=7 and
	 * d=x, the extras become "7" and "x".
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (selectedChannel == CHANNEL_VIDEO) {
			if (videoList != null && videoList.size() > position) {
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) videoList.get(position).get("videoInfo");
				Intent intent = new Intent(this, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", videoinfo);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			if (contentList != null && contentList.size() > position) {
				Map<String, Object> item = contentList.get(position);
				BookInfo bookInfo = (BookInfo) item.get("hotBook");
				if (selectedChannel == CHANNEL_BOOK) {
					SearchResultInfo searchResultInfo = new SearchResultInfo();
					searchResultInfo.setTitle(bookInfo.getTitle());
					searchResultInfo.setAuthor(bookInfo.getAuthor());
					searchResultInfo.setIsbn(bookInfo.getIsbn());
					searchResultInfo.setCoverUrl(bookInfo.getImgLink());
					searchResultInfo.setSsnum(bookInfo.getSsnum());
					searchResultInfo.setDxid(bookInfo.getDxid());
					String dxNumber = bookInfo.getDxid();
					String href = bookInfo.getHref();
					String d = "";
					if (!StringUtil.isEmpty(href)) {
						List<NameValuePair> params = NetUtil.parseUrl(href);
						if (StringUtil.isEmpty(dxNumber)) {
							dxNumber = NetUtil.getParam(params, "dxNumber");
						}
						d = NetUtil.getParam(params, "d");
					}
					Intent intent = new Intent(this, BookDetailActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("searchResultInfo", searchResultInfo);
					intent.putExtra("dxNumberUrl", dxNumber);
					intent.putExtra("d", d);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_JOURNAL) {
					JourCategoryInfo jourCategoryInfo = new JourCategoryInfo();
					jourCategoryInfo.setMagid(bookInfo.getMagid());
					jourCategoryInfo.setIssn(bookInfo.getIssn());
					jourCategoryInfo.setPeriod(bookInfo.getPeriod());
					jourCategoryInfo.setMagname(bookInfo.getTitle());
					jourCategoryInfo.setImgLink(bookInfo.getImgLink());

					Intent intent = new Intent(this, JourOneCategoryInfoActivity.class);
					intent.putExtra("jourCateInfo", jourCategoryInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_NEWSPAPER) {
					NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
					npCategoryInfo.setNpid(bookInfo.getNpid());
					npCategoryInfo.setNpname(bookInfo.getTitle());
					npCategoryInfo.setIssn(bookInfo.getIssn());
					npCategoryInfo.setImgLink(bookInfo.getImgLink());
					npCategoryInfo.setPeriod(bookInfo.getPeriod());

					Intent intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
					intent.putExtra("npCategoryInfo", npCategoryInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_VIDEO) {
					VideoSeriesInfo videoinfo = (VideoSeriesInfo) item.get("videoInfo");
					Intent intent = new Intent(this, SsvideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SeriesInfo", videoinfo);
					bundle.putInt("videoType", 1);
					bundle.putInt("moduleId", 4);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * A response code of 0 means the request succeeded; -1, 1, 2 and any other value are logged
	 * with distinct messages. The method returns null on a non-zero code, a null parse result, or
	 * any exception, and GetDataThread treats null as an empty batch.
	 */
	private ArrayList<VideoSeriesInfo> getVideoInfo(String url) {
		try {
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			xmlParserTop.getRequestFile(url);
			int ires = xmlParserTop.getResponse();
			if (ires != 0) {
				if (ires == -1) {
					Log.d(TAG, "初始化失败！-get-CategoryName" + url);
				} else if (ires == 1) {
					Log.d(TAG, "下载失败！-get-CategoryName" + url);
				} else if (ires == 2) {
					Log.d(TAG, "数据长度为0-get-CategoryName" + url);
				} else {
					Log.d(TAG, "解析失败！-get-CategoryName" + url);
				}
				return null;
			}
			ArrayList<VideoSeriesInfo> listCateName = xmlParserTop.parseCategoryVideoXML();
			if (listCateName != null) {
				int ilen = listCateName.size();
				Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
				return listCateName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller receives
	 * the current box text.
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("searchKeyWord", etSearch.getText().toString());
		setResult(RESULT_OK, data);
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	/**
	 * Restores the last searched or spoken keyword into the box, for example after returning from
	 * a search screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
		if (lastSearchKeyWord != null && !lastSearchKeyWord.equals("") && etSearch != null) {
			etSearch.setText(lastSearchKeyWord);
		}
	}

	/**
	 * Accepts only a RESULT_OK reply carrying data; the recognised text becomes both the box text
	 * and the saved keyword.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_ACTIVITY_REQUEST && resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra("result");
			lastSearchKeyWord = result;
			etSearch.setText(result);
			gotoSeachChannel();
		}
	}

	private void resetNavigationVisibility() {
		llNavigation.setVisibility(View.GONE);
	}

	/**
	 * Returns 0 when selectedChannel matches none of the six channels.
	 */
	private int getSelectedHint() {
		int res = 0;
		if (selectedChannel == CHANNEL_CHAPTER) {
			res = R.string.please_input_chapter_keyword;
		} else if (selectedChannel == CHANNEL_BOOK) {
			res = R.string.please_input_book_keyword;
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			res = R.string.please_input_journal_keyword;
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			res = R.string.please_input_newspaper_keyword;
		} else if (selectedChannel == CHANNEL_VIDEO) {
			res = R.string.please_input_video_keyword;
		} else if (selectedChannel == CHANNEL_THESIS) {
			res = R.string.please_input_thesis_keyword;
		}
		return res;
	}

	/**
	 * selectedChannel is assigned before moveAnimationOver runs, because that method and
	 * everything it calls branch on it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rbBook) {
			selectedChannel = CHANNEL_BOOK;
		} else if (checkedId == R.id.rbCapture) {
			selectedChannel = CHANNEL_CHAPTER;
		} else if (checkedId == R.id.rbJournal) {
			selectedChannel = CHANNEL_JOURNAL;
		} else if (checkedId == R.id.rbNewspaper) {
			selectedChannel = CHANNEL_NEWSPAPER;
		} else if (checkedId == R.id.rbVideo) {
			selectedChannel = CHANNEL_VIDEO;
		} else if (checkedId == R.id.rbThesis) {
			selectedChannel = CHANNEL_THESIS;
		}
		changeTextStyle(checkedId);
		moveAnimationOver();
	}
	
	/**
	 * Resets all six buttons to the normal color, then highlights the checked one; an unknown id
	 * leaves all six normal.
	 */
	private void changeTextStyle(int checkedId){
		mRbBook.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		mRbCapture.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		mRbJournal.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		mRbNewspaper.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		mRbVideo.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		mRbThesis.setTextColor(getResources().getColor(R.color.academic_resource_nav_normal));
		if (checkedId == R.id.rbBook) {
			mRbBook.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		} else if (checkedId == R.id.rbCapture) {
			mRbCapture.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		} else if (checkedId == R.id.rbJournal) {
			mRbJournal.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		} else if (checkedId == R.id.rbNewspaper) {
			mRbNewspaper.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		} else if (checkedId == R.id.rbVideo) {
			mRbVideo.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		} else if (checkedId == R.id.rbThesis) {
			mRbThesis.setTextColor(getResources().getColor(R.color.academic_resource_nav_checked));
		}
	}
	
}
