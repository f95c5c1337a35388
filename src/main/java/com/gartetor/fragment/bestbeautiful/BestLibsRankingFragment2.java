/*
 * Shows a ranking of library images as a horizontally paged carousel with a page counter and
 * previous/next arrows. A background GetDataThread fetches up to RANKING_COUNT entries and posts
 * them through the handler to the UI thread. There they are appended (initial load) or swapped in
 * (refresh) to the static dataList, the pager is notified, and cover downloads start. Each
 * finished download notifies the adapter again, so pages are rebuilt and read the now-cached
 * image. Tapping a page opens BestBeautifulLibImageActivity, and its result may move a newly liked
 * entry forward in dataList.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门图书馆图片排行榜
 */
public class BestLibsRankingFragment2 extends Fragment implements LoadStateFragment.OnReloadClickListener {
	/**
	 * Sent as the page size together with page number 1, so one fetch asks for at most 15 entries.
	 */
	private final int RANKING_COUNT = 15;
	private GetDataThread getDataThread;
	private LoadSateCallback loadSateCallback;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Index of the shown page, kept by onPageSelected and by scrollToLeft/scrollToRight, and
	 * passed to the image activity when a page is tapped.
	 */
	private int selectedNum = 0;
	/**
	 * Static and shared with BestLibsRankingImgFragment; each map holds its entry under the key
	 * "bestLibsInfo". It is recreated in onCreateView and cleared in onDestroy.
	 */
	public static List<Map<String, BestLibsInfo>> dataList;
	private final int DATA_OK = 0;
	/**
	 * Set in onActivityCreated from the 240 dp width; on a density-2 screen this is 480 px.
	 */
	public static int IMAGE_WIDTH_IN_PX;
	private final int IMAGE_WIDTH_IN_DP = 240;
	/**
	 * Left edge of a horizontally centred image, (screen width - image width) / 2; a 1080 px
	 * screen with a 480 px image gives 300, and IMAGE_RIGHT_MIN then becomes 780.
	 */
	public static int IMAGE_LEFT_MAX;
	public static int IMAGE_RIGHT_MIN;
	private ViewPager mViewPager;
	private TextView tvPage;
	private ImageView ivPrevious, ivNext;
	public static final int REQUEST_IMAGE = 0;
	private static ImageCache imageCache;
	private RelativeLayout pagerLayout;
	/**
	 * Replaces the "{type}" placeholder in image URLs and also names the cached image variant.
	 */
	private static final String PRE_STRING = "mid";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dataList = new ArrayList<Map<String, BestLibsInfo>>();
		imageCache = ImageCache.getInstance();
		View view = inflater.inflate(R.layout.best_beautiful_libs_ranking2, null);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		ivPrevious = (ImageView) view.findViewById(R.id.ivPrevious);
		ivNext = (ImageView) view.findViewById(R.id.ivNext);
		tvPage = (TextView) view.findViewById(R.id.tvProgress);
		pagerLayout = (RelativeLayout) view.findViewById(R.id.pagerLayout);
		pagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one attached, so nearby pages are
		// not rebuilt on every swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(DisplayUtil.dp2px(getActivity(), 15));
		// forward touches outside the pager so side pages can be swiped too
		pagerLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedNum =position;
				Log.d("wsg", "selectedNum ==== "+selectedNum);
				// Shows a one-based counter; position 2 of 15 entries reads "3/15".
				tvPage.setText((position + 1) + "/" + dataList.size());
				ivPrevious.setVisibility( position == 0?View.INVISIBLE:View.VISIBLE);
				// Each arrow is hidden on the page it cannot move past: previous on the first
				// page, next on the last.
				ivNext.setVisibility( (position == (dataList.size() - 1)) ? View.INVISIBLE:View.VISIBLE);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pagerLayout != null) {
					// Redraws the container on every scroll step so the parts of side pages
					// outside the pager follow the movement.
					pagerLayout.invalidate();
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		return view;
	}

	public static BestLibsRankingFragment2 getInstance() {
		return new BestLibsRankingFragment2();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment loadStateFragment = LoadStateFragment.getInstanceAndCommit(this, getFragmentManager(),
				R.id.loadStateContainer);
		loadSateCallback = (LoadSateCallback) loadStateFragment;
		// The load-state callback is assigned first because the handler calls loadSuccess or
		// loadFailed on it when the result arrives.
		asynGetData(false);
		IMAGE_WIDTH_IN_PX = DisplayUtil.dp2px(getActivity(), IMAGE_WIDTH_IN_DP);
		IMAGE_LEFT_MAX = (DisplayUtil.getScreenWidthInPx(getActivity()) - IMAGE_WIDTH_IN_PX) / 2;
		IMAGE_RIGHT_MIN = IMAGE_LEFT_MAX + IMAGE_WIDTH_IN_PX;
	}

	private void asynGetData(boolean reFresh) {
		// Marks the older thread finished so its result is not posted; the thread itself keeps
		// running until its request returns.
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(reFresh);
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		private boolean reFresh = false;
		/**
		 * Read only after the network call returns, so setting it suppresses the post but not the
		 * request.
		 */
		private boolean finished = false;

		public GetDataThread(boolean reFresh) {
			this.reFresh = reFresh;
		}

		@Override
		public void run() {
			List<Map<String, BestLibsInfo>> tempList = new ArrayList<Map<String, BestLibsInfo>>();
			String recommendUrl = String.format(WebInterfaces.BESTLIBS_RANK_URL, 1, RANKING_COUNT);
			JsonParser.getBestLibsRankInfo(recommendUrl, tempList);
			if (!finished) {
				int temp = reFresh ? 1 : 0;
				// arg1 and arg2 both carry the refresh flag (1 for refresh, 0 for the initial
				// load), and obj carries the fetched list.
				handler.obtainMessage(DATA_OK, temp, temp, tempList).sendToTarget();
			}
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	/**
	 * Created without a Looper argument, so messages are handled on the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_OK:
				List<Map<String, BestLibsInfo>> list = (List<Map<String, BestLibsInfo>>) msg.obj;
				// Initial-load path: appends to dataList and reports success or failure to the
				// load-state fragment.
				if (msg.arg1 == 0) {
					if (list != null && list.size() > 0) {
						loadSateCallback.loadSuccess(getFragmentManager());
						dataList.addAll(list);
						pagerAdapter.notifyDataSetChanged();
						// Clears only the temporary list; dataList already holds its own
						// references to the maps.
						list.clear();
					} else {
						// With a network connection the failure text only offers a retry; without
						// one it first shows the no-network message.
						Context context = getActivity().getApplicationContext();
						if (NetUtil.checkNetwork(context)) {
							loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
						} else {
							loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n"
									+ getString(R.string.retry_load), 0);
						}
					}
					// Runs after either branch, so entries from an earlier load still get their
					// counter and covers even when this fetch returned nothing.
					if (dataList.size() > 0) {
						tvPage.setText(1 + "/" + dataList.size());
						tvPage.setVisibility(View.VISIBLE);
						ivNext.setVisibility(View.VISIBLE);
						downloadCover();
					}
				} else {
					// Refresh path: dataList is replaced only by a non-empty result, so an empty
					// fetch keeps the old entries; the pager then returns to selectedNum.
					if (list != null && list.size() > 0) {
						dataList.clear();
						dataList.addAll(list);
						list.clear();
						pagerAdapter.notifyDataSetChanged();
						mViewPager.setCurrentItem(selectedNum);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fragment form of one page that renders dataList at the "position" argument set by
	 * MyPagerAdapter2.getItem.
	 */
	public static class BestLibsRankingImgFragment extends Fragment {
		int mPosition;
		private View rootView;
		ImageView imageView;
		TextView tvGood;
		TextView tvUserName;
		TextView tvSchoolName;
		TextView tvCenter;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mPosition = getArguments().getInt("position");
			rootView = inflater.inflate(R.layout.list_item_image2, null);
			imageView = (ImageView) rootView.findViewById(R.id.img_list_item);
			tvGood = (TextView) rootView.findViewById(R.id.tvGood);
			tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
			tvSchoolName = (TextView) rootView.findViewById(R.id.tvSchoolName);
			tvCenter = (TextView) rootView.findViewById(R.id.tvCenter);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					intent.putExtra("position", mPosition);
					intent.putExtra("from", "ranking");
					startActivityForResult(intent, REQUEST_IMAGE);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// An empty list only logs, and the inflated page stays blank.
			if (dataList.size() <= 0) {
				Log.d("wsg", "dataList.size() =========== " + dataList.size());
			} else {
				BestLibsInfo bestLibsInfo = dataList.get(mPosition).get("bestLibsInfo");
				if (StringUtil.isEmpty(bestLibsInfo.getImageUrl())) {
					if (!StringUtil.isEmpty(bestLibsInfo.getContent())) {
						tvCenter.setText(bestLibsInfo.getContent());
						tvCenter.setVisibility(View.VISIBLE);
					}
				} else {
					// Only reads the local cache for the "mid" variant; nothing is downloaded
					// here.
					String url = bestLibsInfo.getImageUrl().replace("{type}", PRE_STRING);
					Bitmap bitmap = imageCache.getLocalImgByUrl(url, PRE_STRING);
					if (bitmap != null) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
					}
				}
				int goodSize = bestLibsInfo.getGoodSize();
				String goodString = new StringBuilder().append(goodSize).toString();
				tvGood.setText(goodString);
				if (!StringUtil.isEmpty(bestLibsInfo.getUserName())) {
					tvUserName.setText(bestLibsInfo.getUserName());
				}
				if (!StringUtil.isEmpty(bestLibsInfo.getSchoolName())) {
					tvSchoolName.setText(bestLibsInfo.getSchoolName());
				}
			}
		}
	}

	/**
	 * View-based adapter whose view fields point at the most recently instantiated page;
	 * instantiateItem must set them before calling initView, which writes into them.
	 */
	class MyPagerAdapter extends PagerAdapter {
		ImageView imageView;
		TextView tvGood;
		TextView tvUserName;
		TextView tvSchoolName;
		TextView tvCenter;

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page makes notifyDataSetChanged remove and
			// re-create all attached pages. This is how downloaded covers, reordering and
			// refreshed data reach the screen.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_image2, null);
			imageView = (ImageView) view.findViewById(R.id.img_list_item);
			tvGood = (TextView) view.findViewById(R.id.tvGood);
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
			tvCenter = (TextView) view.findViewById(R.id.tvCenter);
			initView(position);
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(view, 0);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					// Sends selectedNum as read at click time rather than this page's own
					// position.
					intent.putExtra("position", selectedNum);
					intent.putExtra("from", "ranking");
					startActivityForResult(intent, REQUEST_IMAGE);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

			return view;
		}

		private void initView(int position) {
			// If dataList is empty, the freshly inflated page is left as is.
			if (dataList.size() > 0) {
				BestLibsInfo bestLibsInfo = dataList.get(position).get("bestLibsInfo");
				if (StringUtil.isEmpty(bestLibsInfo.getImageUrl())) {
					if (!StringUtil.isEmpty(bestLibsInfo.getContent())) {
						tvCenter.setText(bestLibsInfo.getContent());
						tvCenter.setVisibility(View.VISIBLE);
					}
				} else {
					String url = bestLibsInfo.getImageUrl().replace("{type}", "mid");
					// Decodes a sampled bitmap bounded by 240 x 360 dp. When this yields null the
					// placeholder stays until a download completion rebuilds the page and tries
					// again.
					Bitmap bitmap = imageCache.getLocalSampleImgByUrl(url, "mid",DisplayUtil.dp2px(getActivity(), IMAGE_WIDTH_IN_DP),DisplayUtil.dp2px(getActivity(), 360));
					if (bitmap != null) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
					}
				}
				int goodSize = bestLibsInfo.getGoodSize();
				// The count is turned into a String because TextView.setText(int) would treat the
				// number as a string resource id.
				String goodString = new StringBuilder().append(goodSize).toString();
				tvGood.setText(goodString);
				if (!StringUtil.isEmpty(bestLibsInfo.getUserName())) {
					tvUserName.setText(bestLibsInfo.getUserName());
				}
				if (!StringUtil.isEmpty(bestLibsInfo.getSchoolName())) {
					tvSchoolName.setText(bestLibsInfo.getSchoolName());
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;
			View view = (View) object;
			viewPager.removeView(view);
		}
	}

	/**
	 * FragmentStatePagerAdapter alternative that creates one BestLibsRankingImgFragment per
	 * position and passes the index in its arguments.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {

		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BestLibsRankingImgFragment fragment = new BestLibsRankingImgFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	}

	public void scrollToLeft() {
		if (selectedNum > 0) {
			// Pre-decrement updates selectedNum before the pager moves; onPageSelected then sets
			// it to the same value.
			mViewPager.setCurrentItem(--selectedNum, true);
		}
	}

	public void scrollToRight() {
		if (dataList.size() > 0) {
			// Stops at the last index, so the page can never pass the end of dataList.
			if (selectedNum < (dataList.size() - 1)) {
				mViewPager.setCurrentItem(++selectedNum, true);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dataList.clear();
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling when the view goes away stops a late result from being posted to views that
		// no longer exist.
		cancelLoad();
	}

	private void cancelLoad() {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
			getDataThread = null;
		}
	}

	@Override
	public void onReloadClick() {
		// Shows the loading state, then restarts as an initial load, whose result is appended to
		// dataList.
		loadSateCallback.loading(null, 0);
		cancelLoad();
		asynGetData(false);
	}

	/**
	 * Fetches again as a refresh, so the handler replaces dataList and returns to selectedNum.
	 */
	public void reFreshRanking(int position) {
		if (dataList != null) {
			asynGetData(true);
		}
	}
	
	/**
	 * Re-renders from the current dataList without a network request and re-syncs the counter.
	 */
	public void reFreshRanking() {
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(selectedNum);
			tvPage.setText((selectedNum + 1) + "/" + dataList.size());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Log.i("wsg","onActivityResult() >>>>>>>>>>>  ");
			// Falls back to selectedNum when the result carries no position.
			int position = data.getIntExtra("position", selectedNum);
			boolean addToGood = data.getBooleanExtra("addToGood", false);
			int newPosition = -1;
			Log.d("wsg", "selectedNum : " + selectedNum+" position : "+position);
			if (addToGood) {
				// Position 0 is already first, so nothing can move ahead of it.
				if (position > 0) {
					// move the liked item in front of the first item with fewer likes
					int addGood = dataList.get(position).get("bestLibsInfo").getGoodSize();
					// Finds the first earlier entry with fewer likes than the liked one. For
					// counts [9,7,4,5] with position 3 (5 likes), i=2 matches (4<5), so the item
					// moves from 3 to 2, giving [9,7,5,4]; if no earlier count is lower, it stays
					// in place.
					for (int i = 0; i < position; i++) {
						int goodSize = dataList.get(i).get("bestLibsInfo").getGoodSize();
						if (goodSize < addGood) {
							newPosition = i;
							break;
						}
					}
					if (newPosition > -1) {
						Map<String, BestLibsInfo> item = dataList.remove(position);
						dataList.add(newPosition, item);
					} 
				}
				// Notifies even when nothing moved, so attached pages rebuild from the current
				// entries.
				pagerAdapter.notifyDataSetChanged();
			}
			// Shows the moved entry at its new index, otherwise the position the activity
			// returned.
			if (newPosition > -1) {
				mViewPager.setCurrentItem(newPosition);
			} else {
				mViewPager.setCurrentItem(position);
			}
		}
	}

	/**
	 * Starts one download task per entry that has an image URL, saving the "mid" variant to the
	 * path from PathUtil. Each completion calls notifyDataSetChanged, so pages are rebuilt and
	 * pick up the cached file.
	 */
	private void downloadCover() {
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				String url = dataList.get(i).get("bestLibsInfo").getImageUrl();
				if (!StringUtil.isEmpty(url)) {
					url = url.replace("{type}", PRE_STRING);
					WebImgDownlaodTask task = new WebImgDownlaodTask();
					task.setFromResource(true);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						public void onPostExecute(Object result) {
							pagerAdapter.notifyDataSetChanged();
						};
					});
					task.execute(url, PathUtil.getImageLocalPath(url, PRE_STRING));
				}
			}
		}
	}
}
