/*
 * Supplies cover images for a cover-flow view from a shared list of either books or channels,
 * chosen by the type given to the constructor. It reports Integer.MAX_VALUE items so the view
 * scrolls without end, and getCoverFlowItem maps each position onto the list with modulo. It then
 * reads that item's image from local storage through ImageCache and falls back to a default
 * drawable. The fragments' download tasks write those files; the adapter only reads them, so a
 * refresh after a download shows the new cover.
 */
package com.gartetor.coverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.util.Md5Util;
import com.gartetor.document.BaseBookInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.superlib.R;

import java.util.List;

public class FancyCoverFlowSampleAdapter<T> extends FancyCoverFlowAdapter {

	public static final int BookType = 0;
	public static final int ChnnelType = 1;
	/**
	 * The list index bound most recently by getCoverFlowItem. getItem returns the element at this
	 * index whatever position it is asked for.
	 */
	private int itemIndex;
	private List<T> dataList;
	private Context mContext;
	private ImageCache imageCache;

	private int chnnelType;

	public FancyCoverFlowSampleAdapter(Context context, List<T> dataList,
			int type) {
		this.dataList = dataList;
		this.chnnelType = type;
		this.mContext = context;
		imageCache = ImageCache.getInstance();
		itemIndex = 0;
	}

	@Override
	public int getCount() {
		// An effectively endless count; positions repeat over the list, so position 10 with 4
		// items shows item 2.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(itemIndex);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

		// A new view is inflated only when no recycled one is passed in.
		if (null == reuseableView) {
			reuseableView = LayoutInflater.from(mContext).inflate(
					R.layout.item_book_coverflow, null);
		}
		ImageView imageView = (ImageView) reuseableView
				.findViewById(R.id.iv_cover);
		// With a null or empty list the view is returned unchanged, keeping whatever image it
		// already had.
		if (dataList != null && dataList.size() > 0) {
			itemIndex = i % dataList.size();
			Bitmap bm = null;
			String path;
			// Any type other than BookType is treated as a channel, and the cast assumes the list
			// holds elements of that class.
			if (chnnelType == BookType) {
				BaseBookInfo bookInfo = (BaseBookInfo) dataList.get(itemIndex);
				// This builds the same MD5-based path that BookCoverFlowFragment.downloadCover
				// writes to.
				int coverId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
				path = PathUtil.getLocalOpdsCoverPath(String.valueOf(coverId));
				bm = imageCache.getLocalImgByPath(path);
			} else {
				RssChannelInfo npInfo = (RssChannelInfo) dataList
						.get(itemIndex);
				path = PathUtil.getLocalIconPath(npInfo.getImgUrl());
				bm = imageCache.getLocalImgByPath(path);
			}

			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				imageView.setImageResource(R.drawable.default_cover_bg);
			}

		}

		return reuseableView;
	}

}
