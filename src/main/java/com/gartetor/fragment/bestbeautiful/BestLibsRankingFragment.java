/*
 * Shows a ranking of library entries in a paging gallery. After the view is built, a background
 * thread fetches the ranking list and hands it to the main-thread handler. The handler appends the
 * list to the static dataList, refreshes the adapter and page counter, and starts cover downloads
 * for any images not yet cached. Each finished download refreshes the adapter again, and getView
 * draws whatever bitmaps the cache now holds. A click on the already-selected item opens a detail
 * activity. Its result can move the selection or trigger a redraw.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.SlidePageGallery;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BestLibsRankingFragment extends Fragment {
	public final static int REQUEST_IMAGE = 0;
	private SlidePageGallery mGallery;
	private ImageView ivPrevious, ivNext;
	private RelativeLayout pagerLayout;
	private ViewPager mViewPager;
	private View pbWait;
	private TextView tvPage;
	
	/**
	 * Static, so every instance of this fragment shares one list. onCreateView replaces it with a
	 * new empty list, and onDestroy clears it. Each element holds its entry under the key
	 * "bestLibsInfo".
	 */
	public static List<Map<String, BestLibsInfo>> dataList;
	/**
	 * Position last reported by the gallery's selection listener. The click handler and
	 * onActivityResult compare against it.
	 */
	private int selectedNum = 0;
	
	private MyImageAdapter adapter;
	
	private ImageCache imageCache;
	
	private final int PER_PAGE_COUNT = 3;
	
	/** 命名规则 ： String  PRE_STRING = "图片尺寸标识"***/
	private final String PRE_STRING = "mid";
	
	private final int DATA_OK = 0;
	
	/**
	 * Created on the thread that builds the fragment, so UI changes run on the main thread even
	 * though the data arrives from GetDataThread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATA_OK:
				pbWait.setVisibility(View.GONE);
				List<Map<String, BestLibsInfo>> list = (List<Map<String, BestLibsInfo>>) msg.obj;
				// Moves the fetched entries into dataList, then empties the thread's list so the
				// entries are held only once.
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
					list.clear();
				}
				if (dataList.size() > 0) {
					// The page counter starts at the first item, for example "1/20" for twenty
					// entries. Only the next arrow is shown, because the previous arrow has
					// nothing to go back to.
					tvPage.setText("1/" + dataList.size());
					tvPage.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
					
					adapter.notifyDataSetChanged();
					
					downloadCover();
				}
				break;
			}
		};
	};
	
	public static BestLibsRankingFragment getInstance(Context context) {
		BestLibsRankingFragment fragment = new BestLibsRankingFragment();
		
		return fragment;
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before asynGetData, because the handler and the adapter both use this list.
		dataList = new ArrayList<Map<String, BestLibsInfo>>();
		imageCache = ImageCache.getInstance();
		
		View ret = inflater.inflate(R.layout.best_beautiful_libs_ranking, null);
		pagerLayout = (RelativeLayout) ret.findViewById(R.id.pagerLayout);
		mGallery = (SlidePageGallery) ret.findViewById(R.id.mGallery);
		ivPrevious = (ImageView) ret.findViewById(R.id.ivPrevious);
		ivNext = (ImageView) ret.findViewById(R.id.ivNext);
		tvPage = (TextView) ret.findViewById(R.id.tvProgress);
		pbWait = ret.findViewById(R.id.pbWait);
		
		adapter = new MyImageAdapter(getActivity(), dataList);
		mGallery.setAdapter(adapter);
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedNum = position;
				int len = dataList.size();
				// The counter is 1-based, so with 20 items position 0 shows "1/20". The previous
				// arrow is hidden at position 0 and the next arrow is hidden at position 19.
				tvPage.setText( (position + 1) + "/" + dataList.size());
                ivPrevious.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                ivNext.setVisibility(position == (len - 1) ? View.INVISIBLE : View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on an item that is not the selected one does nothing here. Only the
				// selected item opens the detail screen, which receives its position and "ranking"
				// as the source.
				if (selectedNum == position) {
					Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("from", "ranking");
					startActivityForResult(intent, REQUEST_IMAGE);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		
		return ret;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		asynGetData();
	}
	
	private GetDataThread getDataThread;
	/**
	 * Called from onActivityCreated, after onCreateView has created dataList, the adapter and the
	 * views that the handler updates.
	 */
	private void asynGetData() {
		if (getDataThread != null)
			getDataThread.setFinished(true);
		
		getDataThread = new GetDataThread();
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		private boolean finished = false;
		
		public GetDataThread() {
			
		}
		
		@Override
		public void run() {
			List<Map<String, BestLibsInfo>> tempList = new ArrayList<Map<String, BestLibsInfo>>();
			
			// Builds the request by formatting the ranking URL template with the arguments 1 and
			// 20. JsonParser fills tempList from that URL. The list is then posted to the handler,
			// even when it is empty.
			String url = String.format(WebInterfaces.BESTLIBS_RANK_URL, 1, 20);
			JsonParser.getBestLibsRankInfo(url, tempList);
			
			handler.obtainMessage(DATA_OK, tempList).sendToTarget();
			return;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	
	private void downloadCover() {
		// Needs the activity to supply the application context for the download tasks. If the
		// fragment is detached, no downloads start.
		if (getActivity() == null)
			return;
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				String imageUrl = dataList.get(i).get("bestLibsInfo").getImageUrl();
				if (StringUtil.isEmpty(imageUrl))
					continue;
				
				imageUrl = imageUrl.replace("{type}", PRE_STRING);
				// Only entries with no cached bitmap are downloaded. Entries already on disk are
				// drawn by getView without a new request.
				Bitmap bitmap = imageCache.getLocalImgByUrl(imageUrl, PRE_STRING);
				if (bitmap == null) {
					WebImgDownlaodTask downLoadTask = new WebImgDownlaodTask(
							getActivity().getApplicationContext());
					downLoadTask.setFromResource(true);
					downLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						public void onPostExecute(Object param) {
							// Redraws the gallery so that getView picks up the newly cached bitmap
							// from the image cache.
							adapter.notifyDataSetChanged();
						};
					});
					downLoadTask.execute(new String[] {
						imageUrl,
						PathUtil.getImageLocalPath(imageUrl, PRE_STRING)
					});
				}
			}
		}
	}
	
	class MyImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, BestLibsInfo>> list;
		
		public MyImageAdapter (Context context, List<Map<String, BestLibsInfo>> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_image, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.img_list_item);
				holder.tvGood = (TextView) convertView.findViewById(R.id.tvGood);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
				holder.tvSchoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
				holder.tvCenter = (TextView) convertView.findViewById(R.id.tvCenter);
				
 				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With no data there is no row to build, so null is returned.
			if (list.size() <= 0)
				return null;
			
			BestLibsInfo bestLibsInfo = list.get(position).get("bestLibsInfo");
			// Entries without an image show their text content in the centre instead. If both
			// image URL and content are empty, the row keeps whatever the recycled view held.
			if (StringUtil.isEmpty(bestLibsInfo.getImageUrl())) {
				if (!StringUtil.isEmpty(bestLibsInfo.getContent())) {
					holder.imageView.setImageDrawable(null);
					holder.tvCenter.setText(bestLibsInfo.getContent());
					holder.tvCenter.setVisibility(View.VISIBLE);
				}
			} else {
				String imageUrl = bestLibsInfo.getImageUrl().replace("{type}", PRE_STRING);
				Bitmap bitmap = imageCache.getLocalImgByUrl(imageUrl, PRE_STRING);
				if (bitmap != null) {
					holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.imageView.setImageBitmap(bitmap);
				}
			}
			
			int goodSize = bestLibsInfo.getGoodSize();
			String strGood = "";
			// Formats the like count. For example, 999 shows "999", exactly 1000 shows "1K", and
			// 1500 shows "1k+".
			if (goodSize < 1000) {
				strGood = goodSize + "";
			}
			else if (goodSize == 1000) {
				strGood = "1K";
			} else {
				strGood = "1k" + "+";
			}
			holder.tvGood.setText(strGood);
			
			if (!StringUtil.isEmpty(bestLibsInfo.getUserName())) {
				holder.tvUserName.setText(bestLibsInfo.getUserName());
			}
			
			if (!StringUtil.isEmpty(bestLibsInfo.getSchoolName())) {
				holder.tvSchoolName.setText(bestLibsInfo.getSchoolName());
			}

			return convertView;
		}

	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView tvGood;
		TextView tvUserName;
		TextView tvSchoolName;
		TextView tvCenter;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Log.i("wsg", "onActivityResult() >>>>>>>>>>>  ");
			// If the detail screen returns no position, the current selection is used, so the
			// gallery only moves when the user paged to another entry there.
			int position = data.getIntExtra("position", selectedNum);
			boolean addToGood = data.getBooleanExtra("addToGood", false);
			Log.d("wsg", "selectedNum : " + selectedNum + " position : " + position);
			
			if (position != selectedNum) {
				mGallery.setSelection(position);
			}
			
			// The row is redrawn only when the detail screen reports that the entry was liked.
			if (addToGood) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the shared static list when this fragment is destroyed.
		dataList.clear();
	}
	
}
