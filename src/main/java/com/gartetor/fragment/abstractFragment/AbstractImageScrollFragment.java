/*
 * Base for a banner that pages through items of type T, shows each item's title and moves to the
 * next page every six seconds. Subclasses supply the layout, the loading, the title, the cover URL
 * and a fragment for each item. As the async listener, onPreExecute empties the adapter and
 * onUpdateProgress adds one item at a time on the UI thread, also starting its cover download.
 * onPostExecute then checks the returned PageInfo, reports to the load-state fragment and starts
 * the timer. The flag notCanceled is shared by the timer thread and the handler, and onDestroyView
 * clears it to stop both.
 */
package com.gartetor.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.ToastManager;
import com.gartetor.util.onDataReadyCallBack;
import com.gartetor.widget.MyPagerIndicators;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 自动滚动图片新闻
 */
public abstract class AbstractImageScrollFragment<T> extends Fragment
		implements AsyncTaskListener, ViewPager.OnPageChangeListener, View.OnTouchListener, LoadStateFragment.OnReloadClickListener {

	public static final String TAG = AbstractImageScrollFragment.class.getSimpleName();
	private LoadSateCallback loadSateCallback;

	/**
	 * Implemented by the host activity. It receives true when a finger goes down on the pager and
	 * false on up or cancel.
	 */
	public static interface ForbiddenScrollCallBack {
		public void changeForbiddenScrollState(boolean isStop);
	}

	/* 禁止小窗口内的viewPager滚动 */
	private ForbiddenScrollCallBack callBack;

	private onDataReadyCallBack dataReadyCallBack;
	private ViewPager viewPager;
	private MyViewPagerAdapter myViewPagerAdapter;
	private MyPagerIndicators pagerIndicators;
	private TextView tvPictureNewsTitle;
	/**
	 * The index handed to pagerIndicators.addPage; it goes up by one for each item added.
	 */
	private int count = 0;

	protected boolean notCanceled = true;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * timer thread's messages are handled there. Message 1 moves to the next page and wraps
	 * around. For example, with 3 items and current page 2, the next index 3 equals the count, so
	 * the pager goes to 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages already queued when the view was destroyed are dropped here.
			if (!notCanceled) {
				return;
			}
			switch (msg.what) {
				case 1:
					int count = myViewPagerAdapter.getCount();
					int currIndex = viewPager.getCurrentItem();
					int nextIndex = currIndex + 1;
					if (nextIndex == count) {
						nextIndex = 0;
					}
					viewPager.setCurrentItem(nextIndex, true);
					break;
			}
		}
	};
	private float lastX = 0;
	private float lastY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		viewPager = (ViewPager) view.findViewById(R.id.vpImages);
		tvPictureNewsTitle = (TextView) view.findViewById(R.id.tvPictureNewsTitle);
		pagerIndicators = (MyPagerIndicators) view.findViewById(R.id.pagerIndicators);
		return view;
	}

	protected abstract int getLayoutRes();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		// The load-state fragment is placed in loadStateContainer with this fragment as its reload
		// listener. It must exist before loadImages, because results are reported to it.
		loadSateCallback = (LoadSateCallback) LoadStateFragment.getInstanceAndCommit(this, getFragmentManager(), R.id.loadStateContainer);
		loadImages();

	}

	private void initView() {
		myViewPagerAdapter = new MyViewPagerAdapter(getActivity().getSupportFragmentManager());
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// The indicator listener reports a fixed total of 4 pages, whatever the adapter holds.
		pagerIndicators.setPagerIndicatorsListener(new MyPagerIndicators.MyPagerIndicatorsListener() {

			@Override
			public void onIndicatorSelectEnd(int page) {
			}

			@Override
			public void onIndicatorSelected(int page) {
			}

			@Override
			public int getTotalPage() {
				return 4;
			}
		});
		viewPager.setOnTouchListener(this);
	}

	// 加载图片
	protected abstract void loadImages();

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPreExecute() {
		myViewPagerAdapter.clear();
	}

	/**
	 * A null result, or a total page count below 1, is a failure shown with no message. A count of
	 * 0 brings an empty-data toast and a retry prompt. Otherwise the data-ready listener is told,
	 * the first title and indicator are shown if any item arrived, and the timer starts.
	 */
	@Override
	public void onPostExecute(Object Obj) {
		boolean curLoadSuccess = true;
		PageInfo pageInfo = (PageInfo) Obj;
		if ((null == pageInfo) || (pageInfo.getTotalPage() < 1)) {
			curLoadSuccess = false;
		}

		if (curLoadSuccess) {
			L.i(TAG, "onPostExecute success");
			if (pageInfo.getCount() == 0) {
				ToastManager.showTextToast(getActivity(), R.string.message_no_data);
				loadSateCallback.loadFailed("获取数据为空，点击重试", 0);
			} else {
				loadSateCallback.loadSuccess(getFragmentManager());
				if (dataReadyCallBack != null) {
					dataReadyCallBack.onDataReady();
				}
				if (myViewPagerAdapter.getCount() > 0) {
					T pictureNewsInfo = myViewPagerAdapter.getItemInfo(0);
					tvPictureNewsTitle.setText(getNewsTitle(pictureNewsInfo));
					pagerIndicators.setSelectedIndicator(0);
				}
				loadSateCallback.loadSuccess(getFragmentManager());
				// Each successful load starts a further timer thread.
				startAutoScrollThread();
			}
		} else {
			loadSateCallback.loadFailed(null, 0);
		}
	}

	protected abstract String getNewsTitle(T pictureNewsInfo);

	/*
		启动自动滚动的线程
	*/
	private void startAutoScrollThread() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (notCanceled) {
					try {
						sleep(1000 * 6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!notCanceled) {
						return;
					}
					// The thread never touches views; it only posts message 1 to the UI-side
					// handler.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Clearing the flag ends the timer loop and mutes the handler. Dropping the callbacks
		// keeps the activity from being called after the view is gone.
		notCanceled = false;
		callBack = null;
		dataReadyCallBack = null;
		super.onDestroyView();
	}

	/**
	 * Receives one item per call. If the fragment has no activity the item is dropped. When the
	 * cover download finishes, the adapter is refreshed so pages can show the now-local image.
	 */
	@Override
	public void onUpdateProgress(Object Obj) {
		final T infor = (T) Obj;
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myViewPagerAdapter.add(infor);
				pagerIndicators.addPage(count);
				count++;

				WebImgDownlaodTask imgDownlaodTask = new WebImgDownlaodTask();
				imgDownlaodTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					@Override
					public void onPostExecute(Object Obj) {
						myViewPagerAdapter.notifyDataSetChanged();
					}
				});

				String url = getCoverUrl4Download(infor);
				imgDownlaodTask.execute(url, PathUtil.getImageLocalPath(url));
			}
		});
	}

	// 获取显示/下载图片的链接
	protected abstract String getCoverUrl4Download(T pictureNewsInfo);

	public abstract Fragment getItemFragment(T pictureNewsInfo, int position);

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	/**
	 * Keeps the title and the indicator in step with the current page, for both swipes and timer
	 * moves.
	 */
	@Override
	public void onPageSelected(int position) {
		T pictureNewsInfo = myViewPagerAdapter.getItemInfo(position);
		tvPictureNewsTitle.setText(getNewsTitle(pictureNewsInfo));
		pagerIndicators.setSelectedIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ForbiddenScrollCallBack) {
			callBack = (ForbiddenScrollCallBack) activity;
		}
		if (activity instanceof onDataReadyCallBack) {
			dataReadyCallBack = (onDataReadyCallBack) activity;
		}
	}

	/**
	 * Returns false so the ViewPager still handles the gesture itself. isMoved becomes true once
	 * the finger has moved more than 50 pixels on either axis from where it went down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				L.i(TAG, "ACTION_DOWN x:" + curX + ", y:" + curY);
				if (callBack != null) {
					callBack.changeForbiddenScrollState(true);
				}

				lastX = curX;
				lastY = curY;
				isMoved = false;
				break;

			case MotionEvent.ACTION_MOVE:
				float movedX = Math.abs(curX - lastX);
				float movedY = Math.abs(curY - lastY);
				L.i(TAG, "ACTION_MOVE movedX:" + movedX + ", movedY:" + movedY);
				if(movedX > 50 || movedY > 50){
					isMoved = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (callBack != null) {
					callBack.changeForbiddenScrollState(false);
				}
				L.i(TAG, "ACTION_MOVE x:" + curX + ", y:" + curY);
				break;

			case MotionEvent.ACTION_CANCEL:
				if (callBack != null) {
					callBack.changeForbiddenScrollState(false);
				}
				break;
		}
		return false;
	}

	private boolean isMoved;

	/**
	 * Asks the subclass for one fragment per item. add and clear call notifyDataSetChanged so the
	 * pager sees the change, and getItemInfo throws for an index outside the list.
	 */
	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<T> videoInfos = new ArrayList<>();

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getItemFragment(videoInfos.get(position), position);
		}

		@Override
		public int getCount() {
			return videoInfos.size();
		}

		public void add(T pictureNewsInfo) {
			videoInfos.add(pictureNewsInfo);
			notifyDataSetChanged();
		}

		public void clear() {
			videoInfos.clear();
			notifyDataSetChanged();
		}

		public T getItemInfo(int position) {
			return videoInfos.get(position);
		}
	}

	@Override
	public void onReloadClick() {
		loadSateCallback.loading(null, 0);
		loadImages();
	}

}
