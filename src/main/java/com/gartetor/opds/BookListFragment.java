/*
 * Shows a paged list of OPDS books for a search keyword or a series id, read through
 * EpubLibBooksByCategoryLoadTask. Each book arrives through onUpdateProgress into tempBookList,
 * and the whole page is appended to curBookList in onPostExecute. For each book, two background
 * tasks start: one fetches the cover, and one resolves the download URL, which sets the book's
 * type and ssnum and so turns on the adapter's state icon. A fling to the list's end loads the
 * next page while isMore is set and no load is running. Tapping a row's icon queues a download
 * through BookDownloadProvider. The download's listener copies the cover, marks the shelf entry
 * completed and broadcasts BOOK_DOWNLOADED, which refreshes the list.
 */
package com.gartetor.opds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.Md5Util;
import com.elnoren.video.document.PageInfo;
import com.gartetor.document.BookInfo;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.EpubLibBooksByCategoryLoadTask;
import com.gartetor.logic.OpdsBookDownloadUrlTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.widget.CustomerDialog;
import com.google.inject.Inject;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class BookListFragment extends RoboFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		BookInfoAdapter.BtnAddToBookShelfListener {
	private ListView lvBookView;
	private BookInfoAdapter bookInfoAdapter;
	/**
	 * Holds the rows the adapter shows. tempBookList holds only the books of the page currently
	 * loading.
	 */
	private List<BookInfo> curBookList;
	private boolean isSearch = false;
	private EpubLibBooksByCategoryLoadTask curTask;
	private RelativeLayout rlWaitMore;
	private View waitPressBar;
	/**
	 * curPage and pageCount come from the server's PageInfo. isMore is true while curPage <
	 * pageCount, and isLoading blocks a second scroll-triggered load.
	 */
	private int curPage = 1;
	private int pageCount = 0;
	private int mCurrentScrollState;
	private boolean isLoading = false;
	private boolean isMore = false;
	private View footerView;
	private View view;
	private String searchUrl;
	private String keyWord;
	private int seriesId;
	private List<BookInfo> tempBookList;

	@Inject
	private SharedPreferences preferences;
	@Inject
	private IBookDao bookDao;
	@Inject
	protected IShelfDao shelfDao;
	private BroadcastReceiver bookDownLoadedReceiver;
	public static final String BOOK_DOWNLOADED = "com.superlib.opds.downloaded";

	/**
	 * what codes for mHandler's messages. BOOK_INFO_INIT comes from a first-page load and
	 * BOOK_INFO_MORE from a next-page load.
	 */
	private static final int DOWNLOAD_COMPLETED = 1;
	private static final int BOOK_INFO_INIT = 2;
	private static final int BOOK_INFO_MORE = 3;
	protected static final int ACTIVITY_DOWNLOAD_OPDS = 1026562;
	private BookDownloadProvider bookDownloadProvider;

	public BookListFragment() {
		super();
		// Created in the constructor, so it exists before onActivityCreated registers it and
		// onDestroyView unregisters it.
		bookDownLoadedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(BOOK_DOWNLOADED)) {
					if (bookInfoAdapter != null) {
						bookInfoAdapter.notifyDataSetChanged();
					}
				}
			}
		};

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For DOWNLOAD_COMPLETED, obj is null because that message is sent without an object,
			// and the cast of null succeeds.
			PageInfo bookPageInfo = (PageInfo) msg.obj;

			switch (msg.what) {
			case DOWNLOAD_COMPLETED:
				bookInfoAdapter.notifyDataSetChanged();
				break;
			case BOOK_INFO_INIT:
				if (bookPageInfo != null) {
					rlWaitMore.setVisibility(View.GONE);
					// For example, totalPage 5 and cpage 2 set isMore true. A reply with cpage 5
					// sets it false, which stops paging in onScroll.
					pageCount = bookPageInfo.getTotalPage();
					curPage = bookPageInfo.getCpage();
					if (curPage < pageCount) {
						isMore = true;
					} else {
						isMore = false;
					}
				} else {
					// A null PageInfo on the first page is treated as a load failure.
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case BOOK_INFO_MORE:
				if (bookPageInfo != null) {
					curPage = bookPageInfo.getCpage();
					if (curPage < pageCount) {
						isMore = true;
					} else {
						isMore = false;
					}
				}
				break;

			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// searchUrl is a format string taking the query parameter and then the page number. A
		// missing seriesId becomes -1, meaning keyword mode.
		if (getArguments() != null) {
			searchUrl = getArguments().getString("searchUrl");
			isSearch = getArguments().getBoolean("isSearch", false);
			keyWord = getArguments().getString("keyWord");
			seriesId = getArguments().getInt("seriesId", -1);
		}
		curBookList = new ArrayList<BookInfo>();
		tempBookList = new ArrayList<BookInfo>();
		bookInfoAdapter = new BookInfoAdapter(getActivity(), curBookList,
				shelfDao);
		bookInfoAdapter.setAddToBookShelfListener(this);
		lvBookView.setAdapter(bookInfoAdapter);
		lvBookView.setOnItemClickListener(this);
		lvBookView.setOnScrollListener(this);
		// If both conditions hold, loadData runs twice. The second call cancels the first because
		// add is false.
		if (isSearch && keyWord != null) {
			loadData(false);
		}
		if (seriesId > -1) {
			loadData(false);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BOOK_DOWNLOADED);
		// Registered here and unregistered in onDestroyView; the two calls must stay paired.
		getActivity().registerReceiver(bookDownLoadedReceiver, intentFilter);
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The footer is added here, before onActivityCreated sets the adapter.
		view = inflater.inflate(R.layout.fragment_book_list, null);
		lvBookView = (ListView) view.findViewById(R.id.contentLv);
		waitPressBar = view.findViewById(R.id.waitPressBar);
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		rlWaitMore.setVisibility(View.GONE);
		lvBookView.addFooterView(footerView);
		waitPressBar.setVisibility(View.VISIBLE);
		lvBookView.setFooterDividersEnabled(false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * With add false, the list restarts at page 1 and a still-running load is cancelled. With add
	 * true, curPage is used as loadNextPage already incremented it.
	 */
	public void loadData(final boolean add) {
		if (!add) {
			curPage = 1;
			if (curTask != null && !curTask.isFinished()) {
				curTask.cancel(true);
			}
		}

		// 加载数据
		curTask = new EpubLibBooksByCategoryLoadTask(
				new AsyncTaskListenerImpl() {

					@Override
					public void onPostExecute(Object obj) {
						rlWaitMore.setVisibility(View.GONE);
						waitPressBar.setVisibility(View.GONE);
						lvBookView.setFooterDividersEnabled(false);
						isLoading = false;
						PageInfo bookPageInfo = (PageInfo) obj;
						if (!add) {
							// A result with a single page removes the "more" footer. Nothing here
							// adds it back.
							if (bookPageInfo != null && bookPageInfo.getTotalPage() == 1) {
								lvBookView.setFooterDividersEnabled(true);
								lvBookView.removeFooterView(footerView);
							}

							mHandler.obtainMessage(BOOK_INFO_INIT, bookPageInfo)
									.sendToTarget();
						} else {
							mHandler.obtainMessage(BOOK_INFO_MORE, bookPageInfo)
									.sendToTarget();
						}
						// The page's books are appended only after the load ends. The handler
						// message posted above is handled later on the main thread.
						curBookList.addAll(tempBookList);
						bookInfoAdapter.notifyDataSetChanged();
						if (isSearch) {
							if (!add) {
								if (curBookList.size() == 0) {
									Toast.makeText(getActivity(),
											R.string.search_null,
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}

					@Override
					public void onUpdateProgress(Object obj) {
						BookInfo bookInfo = (BookInfo) obj;
						tempBookList.add(bookInfo);
						// The cover and the download URL are fetched only for valid URLs. Each
						// fetch ends with its own adapter refresh.
						if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
							downloadVCover(bookInfo.getBookCover());
						}
						if (StringHelper.isValidateUrl(bookInfo.getBookPath())) {
							dealWithBookRemotePath(bookInfo);
						}
					}

					@Override
					public void onPreExecute() {
						isLoading = true;
						if (add) {
							lvBookView.setFooterDividersEnabled(true);
							rlWaitMore.setVisibility(View.VISIBLE);
						} else {
							waitPressBar.setVisibility(View.VISIBLE);
							rlWaitMore.setVisibility(View.GONE);
							lvBookView.setFooterDividersEnabled(false);
							// A fresh load clears the visible list before any new books arrive.
							curBookList.clear();
							bookInfoAdapter.notifyDataSetChanged();
						}
						isLoading = true;
						tempBookList.clear();
					}

				});
		// A series id, when present, wins over the keyword.
		if (seriesId > -1) {
			curTask.execute(formatRequestUrl(seriesId));
		} else {
			curTask.execute(formatRequestUrl(keyWord));
		}

	}

	/**
	 * For example, a searchUrl of "%s-%d" with keyword abc and curPage 2 gives "abc-2".
	 */
	private String formatRequestUrl(String param) {
		return String.format(searchUrl, param, curPage);
	}

	private String formatRequestUrl(int param) {
		// The int overload keeps a %d query placeholder valid for series ids.
		return String.format(searchUrl, param, curPage);
	}

	/**
	 * Increments the page first, so loadData(true) requests the following page.
	 */
	private void loadNextPage() {
		curPage = curPage + 1;
		footerView.setVisibility(View.VISIBLE);
		loadData(true);
	}

	private void downloadVCover(String url) {
		WebImgDownlaodTask task = new WebImgDownlaodTask(getActivity());
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				bookInfoAdapter.notifyDataSetChanged();
			}
		});
		// Saves to the path BookInfoAdapter reads from, keyed by the hash of the cover URL.
		task.execute(
				url,
				PathUtil.getLocalOpdsCoverPath(String.valueOf(Md5Util
						.buildSsidByUrl(url))));
	}

	/* 解析书籍的下载地址，据此设置书籍格式和 ssnum */
	private void dealWithBookRemotePath(final BookInfo bookInfo) {
		OpdsBookDownloadUrlTask opdsUrlTask = new OpdsBookDownloadUrlTask(
				new AsyncTaskListenerImpl() {
					@Override
					public void onPostExecute(Object result) {
						String suffix = null;
						final String url = (String) result;
						int indexOfDot;
						if (url != null) {
							indexOfDot = url.lastIndexOf('.');
							if (indexOfDot > -1) {
								// The suffix keeps the dot, so a URL ending in "b.epub" gives
								// ".epub" for Book.getBookType.
								suffix = url.substring(indexOfDot);
							}
						}
						if (suffix != null) {
							bookInfo.setBookType(Book.getBookType(suffix));
						}
						// The MD5 of the resolved URL becomes ssnum. A non-empty ssnum makes the
						// adapter show and check the download icon.
						bookInfo.setSsnum(Md5Util
								.strToMd5((String) result));
						bookInfoAdapter.notifyDataSetChanged();
					}
				});
		opdsUrlTask.execute(bookInfo.getBookPath());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row's position equals curBookList.size(), so clicks on the footer are
		// ignored.
		if (position >= curBookList.size()) {
			return;
		}
		BookInfo bookInfo = curBookList.get(position);
		gotoBookDetailActivity(bookInfo);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer, so the check fires when the footer is in view during a
		// fling. It also needs a network connection, no load already running, and a page left to
		// load.
		if (totalItemCount > 1
				&& totalItemCount == firstVisibleItem + visibleItemCount
				&& mCurrentScrollState == SCROLL_STATE_FLING
				&& NetUtil.checkNetwork(getActivity()) && !isLoading && isMore) {
			loadNextPage();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}

	private final int GOTOBOOKSHELF_REQUEST_CODE = 0x40;

	private void gotoBookDetailActivity(BookInfo bookInfo) {
		Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		intent.putExtra("bookType", bookInfo.getBookType());
		startActivityForResult(intent, GOTOBOOKSHELF_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
	}

	private int coverSSID;

	/**
	 * coverSSID keeps the cover hash of the latest call. copyOpdsCover2BookFolder reads it when a
	 * download starts.
	 */
	private void downloadOpdsBook(final BookInfo bookInfo) {
		String filePath = bookInfo.getBookPath();
		String cover = bookInfo.getBookCover();
		coverSSID = Md5Util.buildSsidByUrl(cover);
		final Book book = new Book();
		book.setSsid(bookInfo.getDxid());
		// 标识下载来源是OPDS
		book.book_source = 2;
		book.title = bookInfo.getTitle();
		book.bookProtocol = filePath;
		book.bookType = bookInfo.getBookType();
		book.cover = cover;
		// The confirmation dialog and the stat event appear only when the download is actually
		// queued.
		boolean isSuccess = beginOPDSDownload(book, filePath);
		if (isSuccess) {
			StatWrapper.onDownloadBook(getActivity(),
					NetUtil.encodeParams(book.toNameValuePairs()));
			showBookShelfDialog(R.string.already_add_to_bookshelf);
		}
	}

	private BookDownloadListener bookDownloadListener;

	/**
	 * A book with an empty ssid (dxid) is not queued and false is returned. Each queued book
	 * replaces bookDownloadListener, so onDestroyView removes only the listener of the latest
	 * download.
	 */
	private boolean beginOPDSDownload(Book book, String downloadUrl) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(book.ssid)) {
			String classify = preferences.getString("classify", null);
			book.classify = classify;
			book.pdzUrl = downloadUrl;
			bookDownloadListener = new BookDownloadListener(book);
			bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener);
			isSuccess = true;
		}
		return isSuccess;
	}

	private void showBookShelfDialog(int msgId) {
		new CustomerDialog(getActivity())
				.setMessage(msgId)
				.setPositiveButton(R.string.goto_bookshelf,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoBookShelf();
							}
						}).setNegativeButton(R.string.i_know, null).show();
	}

	private void gotoBookShelf() {
		Intent intent = new Intent(getActivity(), BookShelf.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
	}

	@Override
	public void addToBookShelf(BookInfo bookInfo) {
		downloadOpdsBook(bookInfo);
	}

	// 将缓存的OPDS封面复制到书籍封面目录
	private void copyOpdsCover2BookFolder(String bookId) {
		String oriPath = PathUtil.getLocalOpdsCoverPath(String
				.valueOf(coverSSID));
		File destFile = UtilBookFileCover.getCoverFile(bookId);
		File oriFile = new File(oriPath);
		// mkdir creates only the last missing directory level.
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdir();
		}
		// The cached cover is copied only if the book has no cover yet and the cached file exists.
		if (!destFile.exists() && oriFile.exists()) {
			FileManager manager = new FileManager();
			manager.copyFile(oriFile, destFile.getParentFile(),
					destFile.getName());
		}
	}

	@Override
	public void onDestroyView() {
		// Releases, in order, the receiver, the download listener, the provider and any unfinished
		// load task.
		getActivity().unregisterReceiver(bookDownLoadedReceiver);
		if (bookDownloadListener != null) {
			String ssid = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(ssid, bookDownloadListener);
		}
		bookDownloadProvider.destroy();
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Reacts to one book's queued download, using that Book to update its shelf entry.
	 */
	class BookDownloadListener extends DownloadListenerImpl {
		private Book book;

		public BookDownloadListener(Book book) {
			this.book = book;
		}

		@Override
		public void onStart(String id) {
			copyOpdsCover2BookFolder(id);
			bookInfoAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPending(String id) {
			super.onPending(id);
			// A pending download is handled like a start, so the cover is copied and the icon
			// refreshed right away.
			onStart(id);
		}

		@Override
		public void onProgress(String id, long existLength, long totalLength,
				long speed) {
		}

		@Override
		public void onCancel(String id) {
		}

		@Override
		public void onCompleted(String id) {
			// Marks the shelf entry completed before the refresh, so the adapter's lookup then
			// shows the finished icon. The broadcast also reaches this fragment's own receiver.
			book.completed = 1;
			shelfDao.updateCompletedFlag(book.ssid);
			mHandler.obtainMessage(DOWNLOAD_COMPLETED).sendToTarget();

			Intent intent = new Intent();
			intent.setAction(BOOK_DOWNLOADED);
			intent.putExtra("ssid", id);
			if (getActivity() != null) {
				getActivity().sendBroadcast(intent);
			}
		}

		@Override
		public void onError(String id, Throwable error) {
			// A file that already exists counts as a finished download. Other errors are ignored.
			if (error instanceof FileAlreadyExistException) {
				onCompleted(id);
			}
		}
	}

	public void dismissWaitBar() {
		waitPressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Only stores the keyword. A new search still needs loadData(false).
	 */
	public void setKeyWord(String newText) {
		this.keyWord = newText;
	}

}
