/*
 * Shows the signed-in user's own best-libs entries as a paged list and lets the user open, page
 * through or delete them. onActivityCreated builds the shared static myList, binds the adapter and
 * starts the first load. Each BestLibsContentLoad then streams rows into myList one at a time and
 * ends with a PageInfo that sets totalPage and switches between the list, the empty view and the
 * load-state fragment. More pages are fetched when the list is scrolled to its end or when the
 * getNextPageAction broadcast arrives. Deleting goes from the adapter's delete icon through
 * onDeleteMyPoster, which confirms, calls the server and then updates myList.
 */
package com.gartetor.fragment.bestbeautiful;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.video.document.PageInfo;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.BestLibsContentLoad;
import com.gartetor.logic.BestLibsDeletePosterTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBestLibsFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		LoadStateFragment.OnReloadClickListener, View.OnClickListener {

	/**
	 * Current page load, kept so it can be detached and cancelled on reload or destroy.
	 */
	private BestLibsContentLoad task;
	private BestLibsDeletePosterTask delTask;

	private RelativeLayout rlWaitMore;
	private LinearLayout llNoInfo;
	private ListView lvContent;
	private View footerView;

	private MyBestLibsFragmentAdapter adapter;

	// 存储“我的作品”列表的所有显示数据
	public static List<Map<String, BestLibsInfo>> myList;

	/**
	 * Static paging state shared across instances; onDestroy resets it to 1 and 0 so the next
	 * instance starts from the first page.
	 */
	public static int currentPage = 1;
	public static int totalPage = 0;

	public static final String getNextPageAction = "com.superlib.getNextPageAction";
	/**
	 * Cover size tag used both in the download path and in the cache lookup; it must match the
	 * adapter's tag or covers are never found.
	 */
	private final String preString = "small";
	private final int IMG_REQUEST = 8;

	/**
	 * True from onPreExecute to onPostExecute of a page load; scroll and broadcast triggers skip
	 * paging while it is set.
	 */
	private boolean isLoading = false;

	private LoadSateCallback loadSateCallback;
	private BestBeautifulLibsNotifyCallback mNotifyCallback = null;
	private Activity mActivity = null;

	private ImageCache imageCache;

	/**
	 * Set after a successful load; a later page-1 load first commits a fresh LoadStateFragment
	 * before reporting its result.
	 */
	private boolean isRemoveLoadState;

	/**
	 * Lets other components ask for the next page by broadcast; ignored while a load is running.
	 */
	private BroadcastReceiver getextPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (intent.getAction().equals(getNextPageAction)) {
				if (!isLoading) {
					getNextPageData();
				}
			}
		}
	};

	public static MyBestLibsFragment getInstance() {
		return new MyBestLibsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.best_libs_my_fragment, null);
		lvContent = (ListView) mView.findViewById(R.id.lvContent);
		llNoInfo = (LinearLayout) mView.findViewById(R.id.llNoInfo);
		llNoInfo.setOnClickListener(this);

		// The footer holds the "loading more" spinner, hidden until a scroll-triggered page load
		// begins.
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.addFooterView(footerView);
		lvContent.setFooterDividersEnabled(false);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageCache = ImageCache.getInstance();

		// Created before the adapter on purpose: the adapter's constructor captures whatever
		// myList points to at that moment.
		myList = new ArrayList<Map<String, BestLibsInfo>>();
		adapter = new MyBestLibsFragmentAdapter(getActivity());
		adapter.setOnDeleteMyPoster(onDeleteMyPoster);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);

		Fragment loadStateFragment = LoadStateFragment.getInstanceAndCommit(this, getFragmentManager(),
				R.id.loadStateContainer);
		loadSateCallback = (LoadSateCallback) loadStateFragment;
		isRemoveLoadState = false;

		aysnGetdata(false);

		IntentFilter filter = new IntentFilter();
		filter.addAction(getNextPageAction);
		getActivity().registerReceiver(getextPageReceiver, filter);
	}

	public void setmNotifyCallback(BestBeautifulLibsNotifyCallback mNotifyCallback) {
		this.mNotifyCallback = mNotifyCallback;
	}

	/**
	 * With refresh true it asks for page 1 with a size of 1 and puts that single row at the head
	 * of myList. Otherwise it asks for currentPage with 10 rows and appends. Rows arrive one by
	 * one through onUpdateProgress, and each triggers its own cover download.
	 */
	public void aysnGetdata(final boolean refresh) {
		task = new BestLibsContentLoad();

		String url = null;
		if (refresh) {
			url = String.format(WebInterfaces.BESTLIBS_MY_URL, 1, 1);
		} else {
			url = String.format(WebInterfaces.BESTLIBS_MY_URL, currentPage, 10);
		}

		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				isLoading = true;
			}

			@Override
			public void onUpdateProgress(Object obj) {
				if (obj != null) {
					if (refresh) {
						myList.add(0, (Map<String, BestLibsInfo>) obj);
					} else {
						myList.add((Map<String, BestLibsInfo>) obj);
					}
					adapter.notifyDataSetChanged();
					downloadCover(((Map<String, BestLibsInfo>) obj).get("bestLibsInfo"));
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				isLoading = false;

				// A null result means the load failed; a PageInfo means it succeeded, even when it
				// holds no rows.
				if (obj != null) {
					PageInfo pageInfo = (PageInfo) obj;
					totalPage = pageInfo.getTotalPage();
					// The empty view is shown only on page 1, when the server reports zero pages
					// or no row arrived.
					if ((totalPage == 0 || myList.size() <= 0) && currentPage == 1) {
						llNoInfo.setVisibility(View.VISIBLE);
						lvContent.setVisibility(View.GONE);
					} else {
						if (llNoInfo.getVisibility() != View.GONE) {
							llNoInfo.setVisibility(View.GONE);
							lvContent.setVisibility(View.VISIBLE);
						}
						// On the last page the footer is removed, so no spinner stays at the end,
						// e.g. currentPage 3 of totalPage 3.
						if (currentPage == totalPage) {
							lvContent.removeFooterView(footerView);
						}
						Intent intent = new Intent(ApplicationConfig.notifyDataAction);
						if (getActivity() != null) {
							getActivity().sendBroadcast(intent);
						}
					}
				}

				boolean result = obj != null;

				if (isRemoveLoadState && currentPage == 1) {
					Fragment loadStateFragment = LoadStateFragment.getInstanceAndCommit(MyBestLibsFragment.this,
							getFragmentManager(), R.id.loadStateContainer);
					loadSateCallback = (LoadSateCallback) loadStateFragment;
					isRemoveLoadState = false;
				}

				if (result) {
					loadSateCallback.loadSuccess(getFragmentManager());
					isRemoveLoadState = true;
				} else {
					// Failure text depends on connectivity: the no-network message is added only
					// when the device is offline.
					if (NetUtil.checkNetwork(mActivity)) {
						loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
					} else {
						loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n"
								+ getString(R.string.retry_load), 0);
					}
				}
			}

		});

		task.execute(new String[] { url });
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	// 加载下一页数据
	private void getNextPageData() {
		// Advances only while pages remain: with currentPage 2 and totalPage 3 it loads page 3,
		// and after that it does nothing.
		if (currentPage < totalPage) {
			currentPage = currentPage + 1;
			aysnGetdata(false);
		}
	}

	/**
	 * Swaps the {type} placeholder in the image URL for "small" and downloads that file to the
	 * local path made from the URL and the size tag. When the download finishes it asks the cache
	 * for the image and redraws the list, so getView can find the bitmap with the same URL and
	 * tag.
	 */
	private void downloadCover(final BestLibsInfo bestLibsInfo) {
		String imgUrl = bestLibsInfo.getImageUrl();
		if (!StringUtil.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace("{type}", "small");
			WebImgDownlaodTask imgTask = new WebImgDownlaodTask();
			final String url = imgUrl;
			imgTask.setFromResource(true);
			imgTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					imageCache.getLocalImgByUrl(url, preString);
					adapter.notifyDataSetChanged();
				}
			});

			imgTask.execute(new String[] { imgUrl, PathUtil.getImageLocalPath(imgUrl, preString) });
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past myList.size() are the footer row and are ignored.
		if (position < myList.size()) {
			Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("from", "my");
			// The detail screen gets the row index and a "from" marker; its result comes back in
			// onActivityResult under IMG_REQUEST.
			startActivityForResult(intent, IMG_REQUEST);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so more than 1 means at least one data row; the load
		// starts when the last item is visible.
		if (totalItemCount > 1 && (totalItemCount == firstVisibleItem + visibleItemCount) && !isLoading) {
			if (NetUtil.checkNetwork(getActivity())) {
				rlWaitMore.setVisibility(View.VISIBLE);
				lvContent.setFooterDividersEnabled(true);
				getNextPageData();
			} else {
				ToastManager.showNoNetWorkMessage(getActivity());
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.llNoInfo) {
			if (mNotifyCallback != null) {
				mNotifyCallback.noInfoSwitchToPublish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen may return the last index viewed, which the list scrolls to, and
		// whether the entry was liked, which forces a redraw.
		if (data != null) {
			int position = data.getIntExtra("position", -1);
			boolean isAddToGood = data.getBooleanExtra("addToGood", false);
			if (position != -1) {
				lvContent.setSelection(position);
			}
			if (isAddToGood) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoad();
		getActivity().unregisterReceiver(getextPageReceiver);
		myList.clear();
		currentPage = 1;
		totalPage = 0;
		if (delTask != null) {
			delTask.setAsyncTaskListener(null);
			if (!delTask.isCancelled()) {
				delTask.cancel(true);
			}
			delTask = null;
		}
	}

	@Override
	public void onReloadClick() {
		loadSateCallback.loading(null, 0);
		cancelLoad();
		aysnGetdata(false);
	}

	private void cancelLoad() {
		if (task != null) {
			task.setAsyncTaskListener(null);
			if (!task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
		}
	}

	/**
	 * Callback the adapter calls with the row index when a delete icon is tapped.
	 */
	interface OnDeleteMyPoster {
		void deleteMyPoster(int position);
	}

	/**
	 * Asks for confirmation, then deletes on the server. During the request the adapter shows a
	 * spinner on that row. A reply starting with "$" counts as success: the "$" is stripped, the
	 * text is shown and the row is removed from myList, with the empty view shown if no rows
	 * remain. Any other reply is shown as an error and the row is restored.
	 */
	OnDeleteMyPoster onDeleteMyPoster = new OnDeleteMyPoster() {
		@Override
		public void deleteMyPoster(final int position) {
			new AlertDialog.Builder(mActivity).setTitle(R.string.notice).setMessage("删除后该作品将不能参加评选，确认是否删除？")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (NetUtil.checkNetwork(mActivity)) {
								final BestLibsInfo bestLibsInfo = myList.get(position).get("bestLibsInfo");
								delTask = new BestLibsDeletePosterTask();
								delTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
									@Override
									public void onPreExecute() {
										adapter.setDeleteItem(position);
										adapter.notifyDataSetChanged();
									}

									@Override
									public void onPostExecute(Object obj) {
										String msg = (String) obj;
										adapter.setDeleteItem(-1);
										if (msg.startsWith("$")) {
											msg = msg.replace("$", "");
											ToastManager.showTextToast(mActivity, msg);
											myList.remove(position);
											if (myList.size() > 0) {
												adapter.notifyDataSetChanged();
											} else {
												llNoInfo.setVisibility(View.VISIBLE);
												lvContent.setVisibility(View.GONE);
											}
											try {
												// Entries ranked 15 or better make the ranking
												// refresh at zero-based index order minus one, e.g.
												// order 3 refreshes index 2. A non-numeric order is
												// caught and only logged.
												int order = Integer.parseInt(bestLibsInfo.getOrders());
												if (order <= 15) {
													mNotifyCallback.reFreshRanking(order - 1);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											ToastManager.showTextToast(mActivity, msg);
											adapter.notifyDataSetChanged();
										}
									}
								});
								delTask.execute(String.format(WebInterfaces.BESTLIBS_DELETE_POSTER,
										bestLibsInfo.getId()));
							} else {
								ToastManager.showTextToast(mActivity, "没有连接网络，暂无法删除");
							}
						}
					}).setNegativeButton(R.string.no, null).create().show();
		}
	};

}
