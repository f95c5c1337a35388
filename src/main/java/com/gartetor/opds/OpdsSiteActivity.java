/*
 * Browses an OPDS catalog, passed in the launching intent, as a stack of sliding list panels. It
 * lets the user open folders, log in, search and queue book downloads. onCreate sets up the root
 * panel, and initSubContent pushes each later panel onto subContents; getCurHolder reads the
 * holder of the view on top of that stack. loadOpdsSiteData runs a ContentCenterOpdsSiteLoadTask
 * against the single shared iReader, and every load resets that reader's credentials and next-page
 * link. Entries stream into the panel's adapter through opdsOnUpdateProgress, and reaching the
 * list end calls loadMoreOpds. Downloads go through bookDownloadProvider, and their completion
 * refreshes the list through a handler message and a BOOK_DOWNLOADED broadcast.
 */
package com.gartetor.opds;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.Entry;
import com.elnoren.util.IReader;
import com.elnoren.util.Link;
import com.elnoren.util.Md5Util;
import com.gartetor.dao.SqliteLibraryDao;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.document.BookInfo;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterOpdsSiteLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.util.IReaderEx;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;
import com.google.inject.Inject;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *         opds站点Activity
 * 
 */
public class OpdsSiteActivity extends DefaultActivity implements AbsListView.OnScrollListener, View.OnClickListener {

	private final String TAG = OpdsSiteActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult. onActivityResult only acts on
	 * GOTOSEARCH_REQUEST_CODE and ACTIVITY_DOWNLOAD_OPDS, so a result for
	 * GOTOBOOKSHELF_REQUEST_CODE is ignored.
	 */
	private final int GOTOBOOKSHELF_REQUEST_CODE = 64;
	private final int GOTOSEARCH_REQUEST_CODE = 512;
	private View pbChannelWait;
	private ListView lvCataContent;
	private TextView tvTitle;
	private Context context;

	private GestureDetector gestureDetector;

	/**
	 * Stack of panel views. Index 0 is the root vContent added in onCreate, initSubContent(true)
	 * pushes panels and removeSubContentView pops them. A size above one means a sub-panel is
	 * showing, which back, fling and the back button use to choose between popping and finishing.
	 */
	private ArrayList<View> subContents;
	/**
	 * The panel two below the top, hidden while a new panel slides in and shown again after a pop.
	 * It is only assigned when the stack holds at least three views; otherwise it keeps whatever
	 * value it last had.
	 */
	private View prevContent;
	private GestureRelativeLayout subscriptionContentConter;

	// 进入和返回动画
	private Animation animRightIn;
	/**
	 * Loaded once in onCreate together with animRightIn and reused for every transition;
	 * showSubContent replaces the listener on the shared instance each time it starts one.
	 */
	private Animation animRightOut;
	private Animation animLeftIn;
	private Animation animLeftOut;
	private View vContent;
	@Inject
	private IBookDao bookDao;

	@Inject
	protected IShelfDao shelfDao;

	/**
	 * One reader shared by every panel and every load. Each loadOpdsSiteData and loadMoreOpds call
	 * overwrites its credentials, and loadOpdsSiteData also clears its next-page link.
	 */
	protected IReaderEx iReader;
	private SqliteLibraryDao libraryDao;
	protected SqliteLibraryLoginInfoDao loginInfoDao;

	private OnControlTaskListener mControlTaskListener;
	private ImageView btnSearch;
	private ImageView btnBack;
	/**
	 * True while a panel transition animation runs. showSubContent ignores calls and item clicks
	 * are dropped until the slide-in ends or removeSubContentView resets it after a slide-out.
	 */
	protected boolean isInitContent;
	private OpdsLibraryInfo library;

	/**
	 * Credentials last typed into the login dialog, kept in memory only so that the next dialog
	 * opens pre-filled.
	 */
	protected String lastUsername;
	protected String lastPassword;

	private String lastSearchWord;

	private GetSearchPathHandler getSearchPathHandler;
	/**
	 * Registered as iReader's login handler in onCreate. Message 1 opens the login dialog for the
	 * holder set by the most recent load; message 2 shows a connection-failure toast.
	 */
	private LocalLoginHandler opdsLoginHandler = new LocalLoginHandler();

	/**
	 * Query markers that getSearchStr tries in this order when a search URL has no {searchTerms}
	 * placeholder; the first marker found decides where the URL is cut.
	 */
	protected String[] searchStrs = new String[] { "search=", "query=", "q=", "param=term=" };
	/**
	 * Set by a sub-panel's home button; the next pop then first removes stacked panels whose home
	 * button is visible, and clears the flag.
	 */
	protected boolean backToOpdsHome;

	/**
	 * 封面的宽和高
	 */
	private final int coverWidth = 62;
	private final int coverHeight = 86;

	/**
	 * Adapter of the sub-panel most recently created by initOpdsSiteList. The download listener,
	 * the broadcast receiver and onResume refresh only this adapter, not the root list's.
	 */
	OpdsSiteAdapter OpdsContentAdapter;
	/**
	 * 保存起来，用来得到图书封面所在的文件夹
	 */
	private int coverSSID;

	/**
	 * MD5 of the URL of the last book queued in downloadOpdsBook, sent as the ssid extra of the
	 * BOOK_DOWNLOADED broadcast. coverSSID above is the matching id built from the cover URL,
	 * which copyOpdsCover2BookFolder uses to find the cached cover file.
	 */
	private String SSID;
	private static final int DOWNLOAD_COMPLETED = 1;

	/**
	 * Created as a field, so it runs on the thread that constructs the activity.
	 * BookDownloadListener.onCompleted posts DOWNLOAD_COMPLETED here so the list is redrawn on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETED:
				OpdsContentAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		};
	};

	@Inject
	private SharedPreferences preferences;
	private BookDownloadProvider bookDownloadProvider;
	private BookDownloadListener bookDownloadListener;
	protected static final int ACTIVITY_DOWNLOAD_OPDS = 1026562;

	/**
	 * Refreshes the latest sub-panel list for any BOOK_DOWNLOADED broadcast, including the one
	 * this activity sends from onCompleted. The null check covers broadcasts that arrive before
	 * any sub-panel exists.
	 */
	private BroadcastReceiver bookDownLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BOOK_DOWNLOADED)) {
				if (OpdsContentAdapter != null)
					OpdsContentAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Action used both to register the receiver in onCreate and to send the completion broadcast.
	 */
	public static final String BOOK_DOWNLOADED = "com.superlib.opds.downloaded";

	/**
	 * Step order matters here. Views must be found before the root holder is built. iReader needs
	 * its search URL, init path and credentials before the first load. The intent must carry an
	 * OpdsLibraryInfo under the key library, because it is dereferenced right away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.content_center);

		injectViews();

		subContents = new ArrayList<View>();
		// The root panel is never popped, because showSubContent(false) is only reached when the
		// stack holds more than one view.
		subContents.add(vContent);

		animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);

		libraryDao = new SqliteLibraryDao(context);

		iReader = new IReaderEx();

		getSearchPathHandler = new GetSearchPathHandler();

		iReader.setLoginHandler(opdsLoginHandler);

		library = (OpdsLibraryInfo) getIntent().getParcelableExtra("library");

		Log.i("wsg", library.getSearchUrl() + " , " + library.getMainUrl());

		iReader.setSearchUrl(library.getSearchUrl());
		iReader.setInitPath(library.getMainUrl());
		initIReaderLoginInfo();
		// initSubContent(false) inflates a sublist panel that is never attached. Only its holder
		// object is reused for the root list, and its wait view and adapter are swapped for the
		// root's below.
		SubContentViewHolder holder = initSubContent(false);
		// The holder is stored on both the panel view and its list: getCurHolder reads the view
		// tag, and onScroll reads the list tag.
		vContent.setTag(holder); // 当前显示的栏目列表
		lvCataContent.setTag(holder);
		holder.pbChannelWait = pbChannelWait;
		tvTitle.setText(library.getTitle());
		// opds site content
		ArrayList<Map<String, Entry>> contentList = new ArrayList<Map<String, Entry>>();
		// The root list uses the shorter adapter constructor and gets no add-to-shelf listener;
		// only adapters built in initOpdsSiteList have one.
		OpdsSiteAdapter opdsSiteAdapter = new OpdsSiteAdapter(context, contentList, R.layout.opds_search_book_list_item);
		holder.opdsAdapter = opdsSiteAdapter;
		lvCataContent.setAdapter(opdsSiteAdapter);
		// load opds site content
		loadOpdsSiteData(holder, library.getMainUrl(), false, null);
		btnSearch.setVisibility(View.VISIBLE);
		lvCataContent.setOnScrollListener(this);
		lvCataContent.setOnItemClickListener(onItemClickListener);
		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// A right fling pops the top sub-panel, or finishes the activity when only the root is
		// left. This path does not call mControlTaskListener.onCancelTask, unlike onBackPressed.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				if (subContents.size() > 1) {
					showSubContent(false);
				} else {
					finish();
					overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
				}
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
		// Paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();  
        filter.addAction(BOOK_DOWNLOADED); 
        registerReceiver(bookDownLoadedReceiver, filter);
        
		// The provider is bridged to this activity once; onDestroy removes the last listener from
		// it and calls destroy on it.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
	}

	/**
	 * The title, buttons and list are looked up inside the root panel llContentCenter, while the
	 * wait indicator is found in the whole layout.
	 */
	private void injectViews() {
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		vContent = findViewById(R.id.llContentCenter);
		tvTitle = (TextView) vContent.findViewById(R.id.tvTitle);
		btnSearch = (ImageView) vContent.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnBack = (ImageView) vContent.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		lvCataContent = (ListView) vContent.findViewById(R.id.lvContent);
		pbChannelWait = findViewById(R.id.pbContentWait);
	}

	/**
	 * Loads one OPDS feed at path into holder's adapter. withAnim true defers execution through
	 * mControlTaskListener until the slide-in animation ends. A non-null isloadingMore keeps
	 * existing rows; null clears them first. When the loaded path is the catalog root, the feed's
	 * subtitle and search URL are written back to the stored library record.
	 */
	protected void loadOpdsSiteData(final SubContentViewHolder holder, final String path, boolean withAnim, final String isloadingMore) {

		final ContentCenterOpdsSiteLoadTask opdsTask = new ContentCenterOpdsSiteLoadTask(context);

		// Library records are keyed by the MD5 of the catalog root URL. If the record exists but
		// has no search URL, a background thread asks iReader for one and reports to
		// getSearchPathHandler.
		final OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(iReader.getInitPath()));
		if (libraryInfo != null && StringUtil.isEmpty(libraryInfo.getSearchUrl())) {
			startGetSearchPathThread(holder);
		}

		opdsTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				// The relogin retry passes the string true here so that rows loaded before the
				// login prompt are kept.
				if (isloadingMore == null) {
					holder.opdsAdapter.clear();
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				opdsOnUpdateProgress(holder, obj);

			}

			@Override
			public void onPostExecute(Object obj) {
				holder.opdsAdapter.notifyDataSetChanged();
				// An empty result only shows a toast; the rest of this callback still runs and
				// hides the wait view.
				if (holder.opdsAdapter.getCount() <= 0) {
					ToastManager.showTextToast(context, R.string.opds_no_book);
				}

				// The next-page link is copied to the holder so a cancelled login dialog can
				// restore it. loadingMore is reset only when a next page exists; otherwise a set
				// flag stays set, and onScroll stops asking for more.
				if (iReader.getNextpage() != null) {
					if (iReader.getNextpage().getLinkhref() != null) {
						holder.nextPage = iReader.getNextpage();
					}
					// for load more loop
					holder.loadingMore = false;
				}
				L.i(TAG, "init path:" + iReader.getInitPath() + "\npath:" + iReader.getPath());
				// Only the root feed updates the stored library. Newlines and tabs are stripped
				// from the subtitle before it becomes the summary.
				if (iReader.getInitPath().equals(iReader.getPath())) {
					if (iReader.getSubtitle() != null && !iReader.getSubtitle().equals("")) {
						L.i(TAG, "update summary :" + iReader.getSubtitle() + "\nfor path:" + iReader.getPath());
						libraryInfo.setSummary(iReader.getSubtitle().replaceAll("\n|\t", ""));
					}
					if (iReader.getSearchUrl() != null) {
						L.i(TAG, "update search url :" + iReader.getSearchUrl() + "\nfor path:" + iReader.getPath());
						libraryInfo.setSearchUrl(iReader.getSearchUrl());
					}
					libraryDao.update(libraryInfo);
				}
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
			}

		});
		// Stored credentials are reloaded and the old next-page link is cleared before each load,
		// so the link from a previously shown panel is not followed by this one.
		initIReaderLoginInfo();
		iReader.setNextpage(null);
		opdsTask.setIReader(iReader);
		holder.opdsTask = opdsTask;
		// From now on a login prompt raised by the reader refers to this holder, and a retry after
		// login loads into this panel.
		opdsLoginHandler.setHolder(holder);

		L.i(TAG, "load opds site path:" + path);

		// Overwritten on every load. The slide-in animation end runs the task through it, and
		// onBackPressed can cancel only this latest task.
		mControlTaskListener = new OnControlTaskListener() {

			@Override
			public void onExecuteTask() {
				opdsTask.execute(path);
			}

			@Override
			public void onCancelTask() {
				opdsTask.cancel(true);
			}
		};
		if (withAnim) {
			showSubContent(true);
		} else {
			opdsTask.execute(path);
		}

	}

	/**
	 * The holder is given to both the thread and the shared handler. The thread skips sending once
	 * the holder is cancelled, and the handler toggles the search button of whichever holder was
	 * set last.
	 */
	protected void startGetSearchPathThread(final SubContentViewHolder holder) {
		GetSearchPathThread getSearchPathThread = new GetSearchPathThread();
		getSearchPathThread.setHolder(holder);
		getSearchPathHandler.setHolder(holder);
		getSearchPathThread.setHandler(getSearchPathHandler);
		getSearchPathThread.start();
	}

	/**
	 * Called for each entry map published by a load task. The data key holds a book entry. If that
	 * entry has a cover link, the image is downloaded to a local path named by buildSsidByUrl of
	 * the cover URL. That is the same id copyOpdsCover2BookFolder later looks up. The list is
	 * redrawn when the image arrives.
	 */
	private void opdsOnUpdateProgress(final SubContentViewHolder holder, Object obj) {
		Map<String, Entry> entryInfo = (Map<String, Entry>) obj;

		holder.opdsAdapter.add(entryInfo);
		Entry dataEntry = entryInfo.get("data");
		if (dataEntry != null && dataEntry.getBookcover() != null && dataEntry.getBookcover().getLinkhref() != null) {
			WebImgDownlaodTask task = new WebImgDownlaodTask(context);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					holder.opdsAdapter.notifyDataSetChanged();
				};
			});

			int coverId = Md5Util.buildSsidByUrl(getCoverUrl(dataEntry));
			task.execute(dataEntry.getBookcover().getLinkhref(), PathUtil.getLocalOpdsCoverPath(String.valueOf(coverId)));
		}
	}

	/**
	 * Creates a sub-panel with a fresh adapter, which also becomes OpdsContentAdapter, and pushes
	 * it on the stack before any animation runs. getCurHolder therefore already returns it when
	 * the caller sets the title. Callers pass the result to loadOpdsSiteData with withAnim true to
	 * slide it in.
	 */
	private SubContentViewHolder initOpdsSiteList() {
		ArrayList<Map<String, Entry>> firstEntry = new ArrayList<Map<String, Entry>>();
		OpdsContentAdapter = new OpdsSiteAdapter(context, firstEntry, shelfDao, R.layout.opds_search_book_list_item,
				coverWidth, coverHeight);
		OpdsContentAdapter.setAddToBookShelfListener(new OpdsSiteAdapter.BtnAddToBookShelfListener() {
			
			@Override
			public void addToBookShelf(Entry dataEntry) {
				downloadOpdsBook(dataEntry);
			}
		});

		SubContentViewHolder holder = initSubContent(true);
		// The home button starts hidden, and the while loop in showSubContent removes panels only
		// while the home button it checks is visible.
		holder.btnOpdsHome.setVisibility(View.GONE);
		holder.btnOpdsHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToOpdsHome = true;
				showSubContent(false);
			}
		});
		holder.lvContent.setAdapter(OpdsContentAdapter);
		// The sub-panel's own search button is given an empty listener, so tapping it does
		// nothing; search is reached from the root panel's button.
		holder.btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holder.opdsAdapter = OpdsContentAdapter;
		holder.lvContent.setOnItemClickListener(onItemClickListener);
		return holder;
	}

	/**
	 * Cancels the most recent load task before popping. At the root it finishes the activity with
	 * the reverse transition.
	 */
	@Override
	public void onBackPressed() {
		if (subContents.size() > 1) {
			if (mControlTaskListener != null) {
				mControlTaskListener.onCancelTask();
			}
			showSubContent(false);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Opens the search screen only when iReader reports a search URL. The URL handed over is a
	 * template from getSearchStr with %s where the query goes. The chosen feed comes back in
	 * onActivityResult as searchPath.
	 */
	private void gotoSearch() {
		if (iReader != null && iReader.getSearchUrl() != null) {
			Intent intent = new Intent(this, ContentSearchActivity.class);
			intent.putExtra("channel", 8);
			String searchByKeyUrl = getSearchStr(iReader.getSearchpath());
			OpdsLibraryInfo libInfo = new OpdsLibraryInfo();
			libInfo.setTitle(library.getTitle());
			libInfo.setUuid(library.getUuid());
			libInfo.setSearchUrl(searchByKeyUrl);
			intent.putExtra("lib", libInfo);
			startActivityForResult(intent, GOTOSEARCH_REQUEST_CODE);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		} else {
			ToastManager.showTextToast(context, "当前书源未提供搜索功能");
		}
	}

	protected String getSearchStr(String searchpath, String name) {
		String searchStrTmp = null;
		if (searchpath == null) {
			if (library.getSearchUrl() == null) {
				return null;
			} else {
				searchpath = library.getSearchUrl();
			}
		}

		if (searchpath.indexOf("{searchTerms}") == -1) {
			for (int i = 0; i < searchStrs.length; i++) {
				if (searchpath.indexOf(searchStrs[i]) != -1) {
					searchStrTmp = searchpath.substring(0, searchpath.indexOf(searchStrs[i]) + searchStrs[i].length());
					return searchStrTmp + Uri.encode(name);
				}
			}

			return searchpath + Uri.encode(name);
		} else {
			return searchpath.replace("{searchTerms}", Uri.encode(name));
		}
	}

	protected String getSearchStr(String searchpath) {
		String searchStrTmp = null;
		if (searchpath == null) {
			if (library.getSearchUrl() == null) {
				return null;
			} else {
				searchpath = library.getSearchUrl();
			}
		}

		if (searchpath.indexOf("{searchTerms}") == -1) {
			for (int i = 0; i < searchStrs.length; i++) {
				if (searchpath.indexOf(searchStrs[i]) != -1) {
					searchStrTmp = searchpath.substring(0, searchpath.indexOf(searchStrs[i]) + searchStrs[i].length());
					return searchStrTmp + "%s";
				}
			}

			return searchpath + "%s";
		} else {
			return searchpath.replace("{searchTerms}", "%s");
		}
	}

	/**
	 * Animates between the top view of the stack and the one below it. true slides the top panel
	 * in; false slides it out and pops it. The call is ignored while a transition runs, and it
	 * needs at least two views on the stack.
	 */
	private void showSubContent(boolean show) {
		if (!isInitContent) {
			final View vSubContent = subContents.get(subContents.size() - 1);
			View vContent = subContents.get(subContents.size() - 2);
			if (subContents.size() >= 3) {
				prevContent = subContents.get(subContents.size() - 3);
			}
			if (show) {// in
				// The third panel is hidden so that only the two panels taking part in the
				// transition can be seen.
				if (prevContent != null) {
					prevContent.setVisibility(View.GONE);
				}
				vSubContent.setVisibility(View.VISIBLE);
				vSubContent.setPadding(0, 0, 0, 0);
				vSubContent.startAnimation(animRightIn);
				// The isInitContent flag blocks clicks and transitions during the slide. At the
				// end the deferred load task from loadOpdsSiteData starts, so the new panel shows
				// its wait indicator while it slides in.
				animRightIn.setAnimationListener(new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						if (mControlTaskListener != null) {
							mControlTaskListener.onExecuteTask();
						}
					}
				});
				vContent.startAnimation(animLeftOut);
			} else {// out
				// In home mode each pass removes vContent without animation and then re-reads the
				// holder of the view now on top. This repeats while that holder's home button is
				// visible, after which the flag is cleared.
				if (backToOpdsHome) {
					SubContentViewHolder holder = (SubContentViewHolder) vContent.getTag();
					while (holder.btnOpdsHome.getVisibility() == View.VISIBLE) {
						vContent.clearAnimation();
						removeSubContentView(vContent);
						vContent = subContents.get(subContents.size() - 1);
						holder = (SubContentViewHolder) vContent.getTag();
					}
					backToOpdsHome = false;
				}
				vSubContent.clearAnimation();
				vSubContent.startAnimation(animRightOut);
				animRightOut.setAnimationListener(new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// At the end of the animation the top panel's tasks are cancelled and it
						// is removed. The new top's library adapter is refreshed, and the hidden
						// third panel is shown again.
						removeSubContentView(vSubContent);
						clearAndUpdateOpdsLibraryAdapter();
						if (prevContent != null) {
							prevContent.setVisibility(View.VISIBLE);
						}
					}

				});
				vContent.startAnimation(animLeftIn);
			}
		}
	}

	/**
	 * The view leaves the stack at once, but its removal from the container is posted to run after
	 * the current callback returns. isInitContent is cleared here, which ends a slide-out
	 * transition.
	 */
	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
		clearSubContentData(holder);
		Handler localHandler = new Handler();
		localHandler.post(new Runnable() {
			@Override
			public void run() {
				subscriptionContentConter.removeView(vSubContent);
			}
		});
		isInitContent = false;
		subContents.remove(vSubContent); // 除去当前显示栏目view
	}

	/**
	 * Marks the holder cancelled so a pending search-path thread for it sends nothing. It also
	 * clears iReader's next-page link, which every panel shares.
	 */
	protected void clearSubContentData(SubContentViewHolder holder) {
		if (holder.opdsTask != null && !holder.opdsTask.isCancelled()) {
			holder.opdsTask.cancel(true);
		}
		if (holder.opdsLoadMoreTask != null && !holder.opdsLoadMoreTask.isCancelled()) {
			holder.opdsLoadMoreTask.cancel(true);
		}
		if (holder.opdsAdapter != null) {
			holder.opdsAdapter.clear();
		}
		holder.loadingMore = false;
		holder.pbChannelWait = null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
		if (iReader != null) {
			iReader.setNextpage(null);
		}
	}

	/**
	 * Refills the new top panel's library adapter from all stored libraries, but only if that
	 * holder has one.
	 */
	private void clearAndUpdateOpdsLibraryAdapter() {
		if (getCurHolder() != null && getCurHolder().opdsLibraryAdapter != null) {
			getCurHolder().opdsLibraryAdapter.clear();
			getCurHolder().opdsLibraryAdapter.setLibraryList(libraryDao.getAll());
			getCurHolder().opdsLibraryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates a sublist panel with a hidden loading footer that loadMoreOpds shows, and routes
	 * the list's scroll events to onScroll through the list tag. With isAdd true the panel is
	 * attached to the container and pushed on the stack; with false a detached holder is returned.
	 */
	private SubContentViewHolder initSubContent(boolean isAdd) {
		SubContentViewHolder holder = new SubContentViewHolder();

		View vSubContent = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
		// This left padding is reset to 0 when showSubContent slides the panel in.
		vSubContent.setPadding(10, 0, 0, 0);
		holder.tvSubTitle = (TextView) vSubContent.findViewById(R.id.tvTitle);
		holder.btnOpdsHome = (Button) vSubContent.findViewById(R.id.btnOpdsHome);
		holder.lvContent = (ListView) vSubContent.findViewById(R.id.lvContent);
		holder.btnSearch = (ImageView) vSubContent.findViewById(R.id.btnSearch);
		holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
		holder.pbChannelWait.setVisibility(View.VISIBLE);
		View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, holder.lvContent, false);
		holder.rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button) footerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		holder.lvContent.addFooterView(footerView);
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(true);
		holder.lvContent.setOnScrollListener(this);
		vSubContent.setTag(holder);

		if (isAdd) {
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}
		return holder;
	}

	/**
	 * Copies the credentials stored for the catalog root into iReader, or clears them, so a
	 * catalog without saved login sends none.
	 */
	protected void initIReaderLoginInfo() {
		OpdsLoginInfo loginInfo = getLoginInfo();
		if (loginInfo != null) {
			iReader.setUsername(loginInfo.getUsername());
			iReader.setPasswd(loginInfo.getPassword());
		} else {
			iReader.setUsername(null);
			iReader.setPasswd(null);
		}
	}

	/**
	 * The DAO is created lazily on first use, and onCreate triggers that use through
	 * initIReaderLoginInfo.
	 */
	private OpdsLoginInfo getLoginInfo() {
		if (loginInfoDao == null) {
			loginInfoDao = new SqliteLibraryLoginInfoDao(context);
		}
		OpdsLoginInfo loginInfo = loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath()));
		return loginInfo;
	}

	/**
	 * object is either an Entry from a login item, whose feed opens in a new panel after login, or
	 * a String path from the login handler, which is retried in holder. Cancelling in the String
	 * case sets loadingMore back to false and restores the holder's saved next page, so scrolling
	 * can try again.
	 */
	protected void showOpdsLoginAlert(String message, final Object object, final SubContentViewHolder holder) {
		View view = getDialogContentView();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.opds_login_title);
		final EditText etUsername = (EditText) view.findViewById(R.id.myedit1);
		final EditText etPasswd = (EditText) view.findViewById(R.id.myedit2);

		if (lastUsername != null) {
			etUsername.setText(lastUsername);
		}
		if (lastPassword != null) {
			etPasswd.setText(lastPassword);
		}
		final CustomerDialog dialog = new CustomerDialog(context);
		if (message != null && !message.equals("")) {
			dialog.setTitle(message);
		}
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				btnOpdsLoginOnClick(object, holder, etUsername, etPasswd);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if (object instanceof String && holder != null) {
					Log.e(TAG, "loading more is set to false");
					holder.loadingMore = false;
					iReader.setNextpage(holder.nextPage);
				}
				dialog.dismiss();
			}
		});
		dialog.addContentView(view);
		dialog.show();
	}

	private View getDialogContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_alert, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Does nothing unless both fields are non-empty. Saves the credentials under the MD5 of the
	 * root URL. loadOpdsSiteData then reads them back into iReader through initIReaderLoginInfo
	 * before fetching.
	 */
	private void btnOpdsLoginOnClick(Object object, SubContentViewHolder holder, EditText etUsername, EditText etPasswd) {
		String username = etUsername.getText().toString();
		String password = etPasswd.getText().toString();
		if (username != null && password != null && !username.equals("") && !password.equals("")) {
			Log.i(TAG, "opds username:" + username);

			lastUsername = username;
			lastPassword = password;

			OpdsLoginInfo loginInfo = new OpdsLoginInfo(username, password, iReader.getInitPath(),
					Md5Util.strToMd5(iReader.getInitPath()));
			loginInfoDao.insertOrUpdate(loginInfo);
			if (object != null) {
				if (object instanceof Entry) {
					Entry curEntry = (Entry) object;
					loadOpdsSiteData(initOpdsSiteList(), curEntry.getLink().getLinkhref(), true, null);
					getCurHolder().tvSubTitle.setText(curEntry.getTitle());
				} else if (object instanceof String && holder != null) {
					holder.loadingMore = false;
					// The wait view is shown again, and the string true makes the load keep the
					// rows already listed.
					holder.pbChannelWait.setVisibility(View.VISIBLE);
					loadOpdsSiteData(holder, (String) object, false, "true");
				}
			}
		}
	}

	/**
	 * Holder of the view on top of the stack; this is the root holder while no sub-panel is open.
	 */
	private SubContentViewHolder getCurHolder() {
		return (SubContentViewHolder) subContents.get(subContents.size() - 1).getTag();
	}

	/**
	 * Builds a Book from the entry and queues it. ssid is the MD5 of the book URL. For the two
	 * fixed catalog URLs, a positive numeric dxid replaces it and sets book_source to 2. For every
	 * other catalog dxid is blanked, so book_source stays 1. The type comes from the URL
	 * extension, else from the link's MIME type.
	 */
	private void downloadOpdsBook(Entry dataEntry) {
		// 获取下载书籍的ssid
		String bookUrl = getLinkUrl(dataEntry);
		String coverUrl = getCoverUrl(dataEntry);
		if (iReader.getInitPath().equals("http://epub.bookhost.example/lucicat.php")
				|| iReader.getInitPath().equals("http://epubrss.libhost.example/lucicat.php")) {
		} else {
			dataEntry.dxid = "";
		}
		SSID = Md5Util.strToMd5(bookUrl);
		coverSSID = Md5Util.buildSsidByUrl(coverUrl);
		String ext = null;
		int index;
		int bookType = -1;
		// Example: for .../b.epub, ext is .epub and is passed to Book.getBookType; a result of -1
		// falls back to getBookType on the link.
		if (bookUrl != null) {
			index = bookUrl.lastIndexOf('.');
			if (index > -1) {
				ext = bookUrl.substring(index);
			}
		}

		if (ext != null) {
			bookType = Book.getBookType(ext);
		}
		if (bookType == -1) {
			bookType = getBookType(dataEntry.getLink());
		}
		Log.i(TAG, "download opds\ntitle:" + dataEntry.getTitle() + "\nbookUrl:" + bookUrl + "\ncoverUrl:" + getCoverUrl(dataEntry)
				+ "\ntype:" + bookType);
		Book book = new Book();
		book.ssid = SSID;
		book.book_source = 1;
		if (dataEntry.dxid != null && !dataEntry.dxid.equals("") && Integer.valueOf(dataEntry.dxid) > 0) {
			book.setSsid(dataEntry.dxid);
			book.book_source = 2;
		}
		// 如果没有书名，为了防止崩溃
		book.title = dataEntry.getTitle() == null ? "未知" : dataEntry.getTitle();
		book.bookProtocol = bookUrl;
		book.bookType = bookType;
		book.cover = coverUrl;

		// The statistic and the go-to-shelf dialog happen only when the book was queued, that is,
		// when it had a non-empty ssid.
		if (beginOPDSDownload(book, bookUrl)) {
			StatWrapper.onDownloadBook(this, NetUtil.encodeParams(book.toNameValuePairs()));
			showBookShelfDialog(R.string.already_add_to_bookshelf);
		}
	}

	/**
	 * Packs the entry into a BookInfo whose ssnum is the MD5 of the book link, the same key
	 * downloadOpdsBook uses as ssid. Null title, author and summary are replaced with defaults.
	 */
	private void gotoBookDetailActivity(Entry item) {
		Intent intent = new Intent(this, OpdsBookDetailActivity.class);
		BookInfo bookInfo = new BookInfo();
		bookInfo.setBookPath(getLinkUrl(item));
		SearchResultInfo resultInfo = new SearchResultInfo();
		Log.e(TAG, "book title:" + item.getTitle());
		bookInfo.setTitle(item.getTitle() == null ? "未知" : item.getTitle());
		bookInfo.setAuthor(dealAuthorname(item.getAutorname()));
		bookInfo.setSummary(item.getContent() == null ? "" : item.getContent());
		resultInfo.setPdfUrl(getLinkUrl(item));
		bookInfo.setBookCover(getCoverUrl(item));
		resultInfo.setFrom(ContentCenterResourceActivity.class.getSimpleName());
		String sid = Md5Util.strToMd5(getLinkUrl(item));
		bookInfo.setSsnum(sid);
		bookInfo.setPublisher(item.getPublisher());
		bookInfo.setIssued(item.getIssued());

		// The dxid is forwarded only for the two fixed catalog URLs, the same ones for which
		// downloadOpdsBook keeps it.
		if (item.dxid != null && !item.dxid.equals("")
				&& (iReader.getInitPath().equals("http://epub.bookhost.example/lucicat.php") || iReader.getInitPath().equals(
						"http://epubrss.libhost.example/lucicat.php"))) {
			resultInfo.setDxid(item.dxid);
		}
		intent.putExtra("type", 2);
		intent.putExtra("bookType", getBookType(item.getLink()));
		intent.putExtra("bookInfo", bookInfo);
		startActivityForResult(intent, GOTOBOOKSHELF_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Returns the text with literal null substrings removed, but only when its char count differs
	 * from its default-charset byte count, that is, when it has multi-byte characters. Empty or
	 * single-byte text yields the placeholder string.
	 */
	private String getInfo(String text) {
		if (!StringUtil.isEmpty(text)) {
			if (text.length() != text.getBytes().length) {
				if (text.contains("null")) {
					return text.replaceAll("null", "");
				} else {
					return text;
				}
			} else {
				return "未知";
			}
		} else {
			return "未知";
		}
	}

	/**
	 * A download request returns the Book and its URL to queue. A search request returns a feed
	 * path, which opens in a new panel titled as search results.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_DOWNLOAD_OPDS) {
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					Book book = data.getParcelableExtra("book");
					String bookUrl = data.getStringExtra("bookUrl");
					if (beginOPDSDownload(book, bookUrl)) {
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
				}
			}
		} else if (requestCode == GOTOSEARCH_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String searchPath = data.getStringExtra("searchPath");

				if (searchPath != null) {
					loadOpdsSiteData(initOpdsSiteList(), searchPath, true, null);
					getCurHolder().tvSubTitle.setText("搜索结果");
				}
			}
		}
	}

	/**
	 * Uses the parent activity as the dialog context when this one is embedded in a parent.
	 */
	private void showBookShelfDialog(int message) {
		Context context = getParent() == null ? this : getParent();
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gotoBookShelf();
					}
				}).setNegativeButton(R.string.i_know, null).create().show();
	}

	private void gotoBookShelf() {
		Intent intent = new Intent(this, BookShelf.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	private boolean beginOPDSDownload(Book book, String bookUrl) {
		StatWrapper.onOpenBookShelf(this);
		if (!TextUtils.isEmpty(book.ssid)) {
			if (loginInfoDao == null) {
				loginInfoDao = new SqliteLibraryLoginInfoDao(this);
			}
			List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();

			// These static fields are reset before matching so that credentials from a previous
			// download do not carry over.
			ConstantModule.LoginName = null;
			ConstantModule.LoginPw = null;
			for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
				int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
				String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(domainPosition);
				if (book.bookProtocol.contains(linkStringAfterWWW)) {
					ConstantModule.LoginName = opdsLoginInfo.getUsername();
					ConstantModule.LoginPw = opdsLoginInfo.getPassword();
				}
			}

			String classifyId = preferences.getString("classify", null);
			book.classify = classifyId;
			book.pdzUrl = bookUrl;
			// Replaced on every download; onDestroy detaches only this latest listener from the
			// provider.
			bookDownloadListener = new BookDownloadListener(book);
			
			String userAgent = ConstantModule.USER_AGENT;
			String loginName = ConstantModule.LoginName;
			String loginPw = ConstantModule.LoginPw;
			bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener,userAgent,loginName,loginPw);
			L.i(TAG, "beginOPDSDownload " + userAgent +", "+ loginName);
			
			return true;
		}
		return false;
	}

	/**
	 * @description opds 目录如怎么保存封面
	 */
	private void copyOpdsCover2BookFolder(String id) {
		// Copies the cover cached by opdsOnUpdateProgress under coverSSID into the folder for book
		// id. It copies only when the target is missing and the cached file exists. coverSSID
		// comes from the last downloadOpdsBook call.
		String coverPathFrom = PathUtil.getLocalOpdsCoverPath(String.valueOf(coverSSID));
		File coverFileTo = UtilBookFileCover.getCoverFile(id);
		File coverFileFrom = new File(coverPathFrom);

		if (!coverFileTo.getParentFile().exists()) {
			coverFileTo.getParentFile().mkdir();
		}

		if (!coverFileTo.exists() && coverFileFrom.exists()) {
			FileManager fileManager = new FileManager();
			fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
		}

	}

	/**
	 * Defaults to 1. It scans Book.exts in order and stops at the first entry whose extension,
	 * without the leading dot, appears in the link's MIME type. That index becomes the type only
	 * if it is below 6; otherwise the default is kept.
	 */
	private int getBookType(Link bookLink) {
		int type = 1;
		if (bookLink != null && !StringUtil.isEmpty(bookLink.getLinktype())) {
			for (int i = 0; i < Book.exts.length; i++) {
				L.i(TAG, "book for download type:" + bookLink.getLinktype());
				if (bookLink.getLinktype().contains(Book.exts[i].substring(1))) {
					if (i < 6) {
						type = i;
					}
					break;
				}
			}
		}

		return type;
	}

	/**
	 * Starts one load-more when the last row, which is the footer, is visible, the list has more
	 * than one row, and either the first row has scrolled off or the countCurPage test holds.
	 * Example: 21 rows with rows 15 to 20 visible gives 15 + 6 = 21. loadingMore blocks repeat
	 * triggers until a load finishes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		if (holder != null && (totalItemCount > 1) && (firstVisibleItem > 0 || totalItemCount - 1 == holder.countCurPage)
				&& visibleItemCount + firstVisibleItem == totalItemCount && !holder.loadingMore) {
			holder.loadingMore = true;
			loadMoreOpds(holder);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Appends the feed at iReader's next-page link to the same adapter without clearing it. With
	 * no next link it does nothing, so the loadingMore flag set by onScroll stays true.
	 */
	public void loadMoreOpds(final SubContentViewHolder holder) {
		if (iReader != null && iReader.getNextpage() != null && iReader.getNextpage().getLinkhref() != null) {
			holder.rlWaitMore.setVisibility(View.VISIBLE);
			ContentCenterOpdsSiteLoadTask opdsSiteLoadTask = new ContentCenterOpdsSiteLoadTask(context);
			opdsSiteLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

				@Override
				public void onUpdateProgress(Object obj) {
					opdsOnUpdateProgress(holder, obj);
				}

				@Override
				public void onPostExecute(Object obj) {
					holder.opdsAdapter.notifyDataSetChanged();
					if (iReader.getNextpage() != null) {
						L.i(TAG, "has more data : " + iReader.getNextpage().getLinkhref());
						// for load more loop
						holder.loadingMore = false;
					}
					holder.rlWaitMore.setVisibility(View.GONE);
				}

			});
			holder.opdsLoadMoreTask = opdsSiteLoadTask;
			initIReaderLoginInfo();
			opdsSiteLoadTask.setIReader(iReader);
			opdsLoginHandler.setHolder(holder);

			L.i(TAG, "has more page!");
			opdsSiteLoadTask.execute(iReader.getNextpage().getLinkhref());
		}
	}

	/**
	 * Shows the standard no-network message and returns true when offline.
	 */
	protected boolean noNetwork() {
		boolean hasNetwork = NetUtil.checkNetwork(context);
		if (!hasNetwork) {
			ToastManager.showNoNetWorkMessage(context);
		}
		return !hasNetwork;
	}

	/**
	 * Returns an empty string instead of null when the entry has no cover link, and logs the case.
	 */
	private String getCoverUrl(Entry item) {
		String linkhref;
		if (item.getBookcover() != null && item.getBookcover().getLinkhref() != null) {
			linkhref = item.getBookcover().getLinkhref();
		} else {
			Log.e(TAG, "error! book cover url is null!");
			linkhref = "";
		}
		return linkhref;
	}

	/**
	 * book url for download
	 */
	private String getBookUrl(Entry item) {
		String linkhref;
		if (item.getLink() != null && item.getLink().getLinkhref() != null) {
			linkhref = item.getLink().getLinkhref();
		} else {
			Log.e(TAG, "error! book url is null!");
			linkhref = "";
		}
		return linkhref;
	}

	/**
	 * Null-safe book link: an empty string when the link or its href is missing.
	 */
	private String getLinkUrl(Entry item) {
		String linkhref = item.getLink() == null ? "" : (item.getLink().getLinkhref() == null ? "" : item.getLink().getLinkhref());
		return linkhref;
	}

	private String dealAuthorname(String autorname) {
		if (autorname == null) {
			autorname = "未知";
		} else {
			int subIndex = -1;
			if ((subIndex = autorname.indexOf("http:")) != -1) {
				autorname = autorname.substring(0, subIndex);
			}
		}
		return autorname;
	}

	/**
	 * Ignored when offline, during a transition, or for the footer row, whose position equals the
	 * adapter count. The adapter's handleEntryType picks which callback below runs for the clicked
	 * map.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (!noNetwork()) {
				if (isInitContent) {
					L.i(TAG, "is init content " + isInitContent);
				} else {
					if (position < getCurHolder().opdsAdapter.getCount()) {
						L.i(TAG, "onItemClick ++");
						Map<String, Entry> map = getCurHolder().opdsAdapter.getItem(position);

						getCurHolder().opdsAdapter.handleEntryType(new OpdsSiteAdapter.EntryTypeHandler() {

							@Override
							public void isNullEntry() {
							}

							@Override
							public void isDirEntry(Entry dirEntry) {
								loadOpdsSiteData(initOpdsSiteList(), dirEntry.getLink().getLinkhref(), true, null);
								getCurHolder().tvSubTitle.setText(dirEntry.getTitle());// title
							}

							@Override
							public void isDataEntry(Entry dataEntry) {
								gotoBookDetailActivity(dataEntry);
							}

							@Override
							public void isLoginEntry(Entry loginEntry) {
								// Prompts only when the DAO exists and has no credentials for this
								// catalog; the dialog then opens the entry. Otherwise the entry's
								// feed opens directly.
								if (loginInfoDao != null && loginInfoDao.get(Md5Util.strToMd5(iReader.getInitPath())) == null) {
									showOpdsLoginAlert(getString(R.string.opds_login_title), loginEntry, null);
								} else {
									loadOpdsSiteData(initOpdsSiteList(), loginEntry.getLink().getLinkhref(), true, null);
									getCurHolder().tvSubTitle.setText(loginEntry.getTitle());// title
								}
							}

							@Override
							public void isLogoutEntry(Entry logoutEntry) {
								// Logout deletes the stored credentials for this catalog and then
								// goes back one panel.
								if (loginInfoDao.delete(Md5Util.strToMd5(iReader.getInitPath()))) {
									Log.e(TAG, "delete success");
								} else {
									Log.e(TAG, "delete failed");
								}
								onBackPressed();
							}

							@Override
							public void isRegisterEntry(Entry dataEntry) {
								// Opens the registration link in another app; if parsing or
								// starting the activity throws, the exception is caught and
								// printed.
								try {
									Uri uri = Uri.parse(dataEntry.getLink().linkhref);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}, map);

					}
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (OpdsContentAdapter != null)
			OpdsContentAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes both DAOs and unregisters the receiver registered in onCreate. It detaches the last
	 * download listener by its book's ssid, then destroys the provider.
	 */
	@Override
	protected void onDestroy() {
		if (loginInfoDao != null) {
			loginInfoDao.close();
		}
		if (libraryDao != null) {
			libraryDao.close();
		}
		unregisterReceiver(bookDownLoadedReceiver);
		if (bookDownloadListener != null) {
			String taskId = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(taskId, bookDownloadListener);
		}
		bookDownloadProvider.destroy();
		super.onDestroy();
	}

	/**
	 * Per-panel state: views, the initial and load-more tasks, the adapter, the saved next-page
	 * link, and the loadingMore flag that gates onScroll. isCanceled is set once
	 * clearSubContentData runs for the panel.
	 */
	private class SubContentViewHolder {
		ListView lvContent;
		TextView tvSubTitle;
		RelativeLayout rlWaitMore;
		View pbChannelWait;
		ContentCenterOpdsSiteLoadTask opdsTask;
		ContentCenterOpdsSiteLoadTask opdsLoadMoreTask;
		int countCurPage; // 当前加载的最后一行
		OpdsSiteAdapter opdsAdapter;
		OpdsLibrariesAdapter opdsLibraryAdapter;
		Button btnOpdsHome;
		ImageView btnSearch;
		boolean isCanceled = false;

		Link nextPage;
		boolean loadingMore = false;
	}

	/**
	 * Calls iReader.getSearchpath off the main thread. It sends HAS_SEARCH_PATH with a non-empty
	 * path, or else NOT_HAS_SEARCH_PATH. Nothing is sent when no holder is set or the holder was
	 * cancelled. setHandler must be called before start.
	 */
	public class GetSearchPathThread extends Thread {

		private Handler handler;
		private SubContentViewHolder holder;

		public void run() {
			super.run();
			String searchPath = iReader.getSearchpath();
			if (searchPath != null && !searchPath.equals("") && holder != null && !holder.isCanceled) {
				handler.obtainMessage(GetSearchPathHandler.HAS_SEARCH_PATH, searchPath).sendToTarget();
			} else {
				if (holder != null && !holder.isCanceled) {
					handler.sendEmptyMessage(GetSearchPathHandler.NOT_HAS_SEARCH_PATH);
				}
			}
		}

		public void setHandler(Handler searchPathHandler) {
			this.handler = searchPathHandler;
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}

	}

	/**
	 * Created in onCreate, so messages run on the activity's thread. It shows or hides the search
	 * button of the holder set last. A new or changed path is stored in the library record keyed
	 * by the MD5 of IReader.path.
	 */
	private class GetSearchPathHandler extends Handler {

		public static final int HAS_SEARCH_PATH = 1;
		public static final int NOT_HAS_SEARCH_PATH = 2;
		private SubContentViewHolder holder;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HAS_SEARCH_PATH:
				if (!OpdsSiteActivity.this.isFinishing()) {
					getHolder().btnSearch.setVisibility(View.VISIBLE);
					if (msg.obj != null) {
						OpdsLibraryInfo libraryInfo = libraryDao.get(Md5Util.strToMd5(IReader.path));
						if (libraryInfo != null
								&& (libraryInfo.getSearchUrl() == null || libraryInfo.getSearchUrl().equals(msg.obj) == false)) {
							libraryInfo.setSearchUrl((String) msg.obj);
							libraryDao.update(libraryInfo);
						}
					}
				}
				break;
			case NOT_HAS_SEARCH_PATH:
				if (!OpdsSiteActivity.this.isFinishing()) {
					getHolder().btnSearch.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		private SubContentViewHolder getHolder() {
			return holder;
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	}

	/**
	 * Receives login events from iReader and acts on the holder set by the latest load or
	 * load-more.
	 */
	private class LocalLoginHandler extends Handler {

		private SubContentViewHolder holder;

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// For message 1, msg.obj is a map with message and path keys; the path is retried in
			// the holder once the user logs in.
			case 1:
				Map<String, Object> list = (Map<String, Object>) msg.obj;
				showOpdsLoginAlert((String) list.get("message"), (String) list.get("path"), holder);
				break;
			case 2:
				ToastManager.showTextToast(context, "连接服务器失败");
				break;
			}
		}

		public void setHolder(SubContentViewHolder holder) {
			this.holder = holder;
		}
	};

	/**
	 * Handles only the root panel's search and back buttons; sub-panel buttons have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			gotoSearch();
		} else if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}

	}

	/**
	 * Tracks one queued book. A pending notice is handled like a start, and a
	 * FileAlreadyExistException error counts as completion.
	 */
	class BookDownloadListener extends DownloadListenerImpl {

		private Book book;

		public BookDownloadListener(Book book) {
			this.book = book;
		}

		@Override
		public void onStart(String id) {
			// Copies the cached cover into the book's folder when the download starts, then
			// redraws the latest sub-panel list.
			copyOpdsCover2BookFolder(id);
			OpdsContentAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCancel(String id) {
		}

		@Override
		public void onProgress(String id, long existLength, long totalLength, long speed) {}

		@Override
		public void onCompleted(String id) {
			// Marks the book complete in memory and in the shelf database, redraws through the
			// handler, and broadcasts BOOK_DOWNLOADED. The broadcast carries the activity-wide
			// SSID of the last book queued.
			book.completed = 1;
			shelfDao.updateCompletedFlag(book.ssid);
			handler.obtainMessage(DOWNLOAD_COMPLETED).sendToTarget();
			Intent intent=new Intent();
			intent.setAction(BOOK_DOWNLOADED);   
			intent.putExtra("ssid", SSID);
			L.i("发送ssid = " + SSID);
			sendBroadcast(intent);
			
		}

		@Override
		public void onError(String id, Throwable error) {
			if (error instanceof FileAlreadyExistException) {
				onCompleted(id);
			}
		}

		@Override
		public void onPending(String id) {
			super.onPending(id);
			onStart(id);
		}
	}
}
