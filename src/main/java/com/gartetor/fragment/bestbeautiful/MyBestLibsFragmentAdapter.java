/*
 * Draws each of the user's best-libs entries: date, number, scaled cover, like count, text, review
 * state and a delete control. It reads rows straight from the fragment's shared static list, so
 * the fragment changes that list and calls notifyDataSetChanged to redraw. Taps on the delete icon
 * go back to the fragment through OnDeleteMyPoster. The deleteItem index picks the single row that
 * shows a spinner while its deletion runs.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.util.L;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyBestLibsFragmentAdapter extends BaseAdapter {

	/**
	 * The same list object as MyBestLibsFragment.myList at construction time, not a copy.
	 */
	private List<Map<String, BestLibsInfo>> dataList;

	private LayoutInflater inflater;
	private Context mContext;
	private ImageCache imageCache;

	/**
	 * Must match the fragment's size tag so covers downloaded there are found here.
	 */
	private final String preString = "small";

	private MyBestLibsFragment.OnDeleteMyPoster onDeleteMyPoster = null;

	/**
	 * Row index whose deletion is running; -1 means none.
	 */
	private int deleteItem = -1;

	public void setDeleteItem(int deleteItem) {
		this.deleteItem = deleteItem;
	}

	public void setOnDeleteMyPoster(MyBestLibsFragment.OnDeleteMyPoster onDeleteMyPoster) {
		this.onDeleteMyPoster = onDeleteMyPoster;
	}

	public MyBestLibsFragmentAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.imageCache = ImageCache.getInstance();
		// Captures the fragment's static list reference, so myList must already be assigned when
		// this runs.
		dataList = MyBestLibsFragment.myList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.best_libs_my_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			viewHolder.llPic = (LinearLayout) convertView.findViewById(R.id.llPic);
			viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvGood = (TextView) convertView.findViewById(R.id.tvGood);
			viewHolder.llPraise = (LinearLayout) convertView.findViewById(R.id.llPraise);
			viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			viewHolder.tvUnPassed = (TextView) convertView.findViewById(R.id.tvUnPassed);
			viewHolder.pbDel = (ProgressBar) convertView.findViewById(R.id.pbDelete);
			viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.ivDelete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so visibility changed for a failed-review row is reset here before
		// each bind.
		viewHolder.tvUnPassed.setVisibility(View.GONE);
		viewHolder.ivCheck.setVisibility(View.VISIBLE);
		viewHolder.llPic.setVisibility(View.VISIBLE);

		// A new listener is bound on each call so the icon always reports the row it now shows.
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteMyPoster != null) {
					onDeleteMyPoster.deleteMyPoster(position);
				}
			}
		});

		if (dataList.size() > 0) {
			BestLibsInfo info = dataList.get(position).get("bestLibsInfo");
			long insertTime = info.getInsertTime();
			if (insertTime > 0) {
				// insertTime is taken as milliseconds since the epoch and shown as month, day,
				// hour and minute.
				Date date = new Date(insertTime);
				L.e(insertTime + "");
				String dateStr = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
				viewHolder.tvDate.setText(dateStr);
				viewHolder.tvDate.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvDate.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(info.getNumber())) {
				viewHolder.tvNumber.setText("编号:" + info.getNumber());
				viewHolder.tvNumber.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvNumber.setVisibility(View.GONE);
			}

			String imgUrl = info.getImageUrl();
			if (!StringUtil.isEmpty(imgUrl)) {
				imgUrl = imgUrl.replace("{type}", "small");
				Bitmap bitmap = imageCache.getLocalImgByUrl(imgUrl, preString);
				if (bitmap != null) {
					int newHeight = DisplayUtil.dp2px(mContext, 130);
					// Keeps the aspect ratio at a fixed 130dp height: if that is 390px and the
					// bitmap is 300×200, the width becomes 390×300/200 = 585px.
					int newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
					viewHolder.ivPicture.setImageBitmap(BitmapUtil.scaleBitmap(bitmap, newWidth, newHeight));
				} else {
					// A placeholder is shown until the fragment's download finishes and redraws
					// the list.
					viewHolder.ivPicture.setImageResource(R.drawable.best_libs_rank_default_img);
				}
				viewHolder.ivPicture.setVisibility(View.VISIBLE);
				viewHolder.llPraise.setVisibility(View.VISIBLE);
				int goodSize = info.getGoodSize();
				String goodString;
				// Counts below 1000 are shown as is, exactly 1000 as "1K", and anything above as
				// "1k+": 999 gives "999" and 1001 gives "1k+".
				if (goodSize < 1000) {
					goodString = goodSize + "";
				} else if (goodSize == 1000) {
					goodString = "1K";
				} else {
					goodString = "1k+";
				}
				viewHolder.tvGood.setText(goodString);
			} else {
				viewHolder.llPic.setVisibility(View.GONE);
				viewHolder.llPraise.setVisibility(View.GONE);
			}

			if (StringUtil.isEmpty(info.getContent())) {
				viewHolder.tvContent.setVisibility(View.GONE);
			} else {
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setText(info.getContent());
			}

			// Review state: 0 shows the pending icon, 1 shows no icon, and -1 shows the failure
			// message while the icon is hidden; other values leave the icon as it was after the
			// reset.
			int isCheck = info.getIsCheck();
			if (isCheck == 0) {// 审核中
				viewHolder.ivCheck.setImageResource(R.drawable.checking);
			} else if (isCheck == 1) {// 通过
				viewHolder.ivCheck.setImageDrawable(null);
			} else if (isCheck == -1) {// 未通过
				viewHolder.ivCheck.setImageResource(R.drawable.check_fail);
				viewHolder.tvUnPassed.setVisibility(View.VISIBLE);
				viewHolder.tvUnPassed.setText(info.getCheckMsg());
				viewHolder.ivCheck.setVisibility(View.INVISIBLE);
			}

			// Only the row being deleted swaps its delete icon for a spinner; every other row
			// shows the icon.
			if (deleteItem == position) {
				viewHolder.pbDel.setVisibility(View.VISIBLE);
				viewHolder.ivDel.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.pbDel.setVisibility(View.INVISIBLE);
				viewHolder.ivDel.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tvDate;
		public TextView tvNumber;
		public LinearLayout llPic;
		public ImageView ivPicture;
		public TextView tvContent;
		public LinearLayout llPraise;
		public TextView tvGood;
		public ImageView ivCheck;
		public TextView tvUnPassed;
		public ProgressBar pbDel;
		public ImageView ivDel;
	}

}
