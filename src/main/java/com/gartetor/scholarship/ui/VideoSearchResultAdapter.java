/*
 * Renders each map in a caller-owned list as a row with the series title, speaker and cover. The
 * cover comes from ImageCache at the series' local cover path; while it is missing a loading
 * background shows, and the owner refreshes the list once a download finishes. A ListItemView
 * holder stored in each row's tag lets recycled rows skip view lookups.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;

import java.util.List;
import java.util.Map;

public class VideoSearchResultAdapter extends BaseAdapter {
	
	protected static final String TAG = VideoSearchResultAdapter.class.getSimpleName();
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	protected List<Map<String, Object>> list;
	private LayoutInflater listContainer;
	private Context context;
	private ImageCache imageCache = ImageCache.getInstance();
	private int layoutRes;
	
	/**
	 * Uses the default search row layout; the other constructor takes any layout that has the same
	 * three view ids.
	 */
	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> list){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.video_search_result_list_item;
		this.context = context;
	}
	
	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> list, int layoutRes){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the count follows the caller's changes once
		// notifyDataSetChanged is called.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click handlers must rely on position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only a new row is inflated and searched for views; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			listItemView = new ListItemView(); 
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView)convertView.findViewById(R.id.ivSearchRstCover);
			listItemView.tvTitle = (TextView)convertView.findViewById(R.id.tvSearchRstTitle);
			listItemView.tvAuthor = (TextView)convertView.findViewById(R.id.tvSearchRstAuthor);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		setView(position, listItemView);
		return convertView;
	}
	
	protected void setView(int position, ListItemView listItemView) {
		// Reads the "videoInfo" key; a row without one keeps whatever its views already show.
		VideoSeriesInfo resultInfo = (VideoSeriesInfo) list.get(position).get("videoInfo");
		if(resultInfo != null) {
			listItemView.tvTitle.setText(resultInfo.getTitle());
			listItemView.tvAuthor.setText("主讲人：" + resultInfo.getKeySpeaker());
			String coverPath = PathUtil.getLocalResourceCoverPath(resultInfo.getSerid());
			Bitmap bitmap = imageCache.getLocalImgByPath(coverPath);
			// Both branches set image and background, so a recycled row never keeps another
			// series' cover.
			if(bitmap != null) {
				listItemView.ivCover.setImageBitmap(bitmap);
				listItemView.ivCover.setBackgroundResource(R.drawable.video_cover_bg);
			}
			else {
				listItemView.ivCover.setBackgroundResource(R.drawable.video_loading_cover);
				listItemView.ivCover.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Holder for one row's views, kept in the row's tag.
	 */
	public final class ListItemView{
		public ImageView ivCover;
		public TextView tvAuthor;
		public TextView tvTitle;
	}
}
