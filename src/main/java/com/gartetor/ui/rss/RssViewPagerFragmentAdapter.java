/*
 * Builds one pager fragment for each item of a list shared with the caller. getItem picks the
 * fragment by resource type first (book, journal and two web-page types), and otherwise by the
 * adapter mode and the item's version. setPrimaryItem resets font size, and add state for
 * new-style articles, each time a different page becomes primary.
 */
package com.gartetor.ui.rss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.ui.WebAppViewerWithBarFragment;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;

import java.util.ArrayList;
import java.util.List;

public class RssViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = RssViewPagerFragmentAdapter.class
			.getSimpleName();
	private Fragment mPrimaryFragment;
	/**
	 * Channel uuid for article fragments; empty until setChannelUuid.
	 */
	private String uuid = "";
	/**
	 * Held by reference, so clear and add change the caller's list and the caller must notify the
	 * adapter.
	 */
	private ArrayList<RssChannelItemInfo> channelItemList;
	private Context mContext;
	public static final int COLECTION_TYPE = 0;
	public static final int FAVORITE_TYPE = 1;
	/**
	 * Defaults to 0, i.e. COLECTION_TYPE, unless setAdapaterType is called.
	 */
	private int type;
	private String cataId;

	public RssViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public RssViewPagerFragmentAdapter(FragmentManager fm,
			ArrayList<RssChannelItemInfo> tempChannelList,Context context) {
		super(fm);

		channelItemList = tempChannelList;
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		// Position must be within the shared list.
		RssChannelItemInfo channelItemInfo = channelItemList.get(position);

		// Type 11 opens a book detail page built from the item's search info, id and article.
		if (channelItemInfo.getResourceType() == 11) {
			Bundle extras = new Bundle();
			SearchResultInfo searchResultInfo = ClassBridge
					.RssChannelItemInfo2SearchResultInfo(channelItemInfo);
			extras.putInt(BookDetailActivity.TYPE, 3);
			extras.putParcelable(BookDetailActivity.SEARCH_RESULT_INFO,
					searchResultInfo);
			extras.putString(BookDetailActivity.DX_NUMBER,
					channelItemInfo.getId());
			extras.putString(BookDetailActivity.D, channelItemInfo.getArticle());
			fragment = BookDetailActivity.BookDetailFragment.newInstance(extras);
		} else if (channelItemInfo.getResourceType() == 12) {
			// Type 12 opens a journal detail page flagged as coming from favorites.
			fragment = new JournalDetailActivity.JournalDetailFragment();
			SearchResultInfo searchResultInfo = ClassBridge
					.RssChannelItemInfo2SearchResultInfo(channelItemInfo);
			Bundle extras = new Bundle();
			extras.putParcelable("searchResultInfo", searchResultInfo);
			extras.putBoolean("isFromFavorite", true);
			fragment.setArguments(extras);

		}else if (channelItemInfo.getResourceType() == 101){//活动公告
			// Type 101 opens a web viewer on the item's detail URL with favorites type 101.
			WebViewerParams params = new WebViewerParams();
			params.setTitle(channelItemInfo.getTitle());
			params.setUrl(channelItemInfo.getDeatilUrl());
			params.setUseClientTool(0);
			params.setHomeAction(ProductConfig.homeAction);
			params.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
			params.setFavoritesType(101);
			params.setFrom("\u6d3b\u52a8\u516c\u544a");
			fragment = WebAppViewerWithBarFragment.newInstance_2(params);
		}else if (channelItemInfo.getResourceType() == 102) {//系列讲座
			// Type 102 is set up like 101 but without the home broadcast action.
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			params.setTitle(channelItemInfo.getTitle());
			params.setUrl(channelItemInfo.getDeatilUrl());
			params.setUseClientTool(0);
			params.setHomeAction(ProductConfig.homeAction);
			params.setFavoritesType(102);
			params.setFrom("\u7cfb\u5217\u8bb2\u5ea7");
			fragment = WebAppViewerWithBarFragment.newInstance_2(params);
		}else if (type == FAVORITE_TYPE) {
			// In favorite mode version 0 gets the older fragment; others get the new one with the
			// item's own channel uuid and category.
			if (channelItemInfo.getVersion() == 0) {
			fragment = RssArticleFragment.newInstance(uuid, position,
					channelItemInfo);
			}else {
				fragment = NewRssArticleFragment.newInstance(channelItemInfo.getChnlUuid(), position,
						channelItemInfo,channelItemInfo.getCataId());
			}
		} else {
			// In collection mode the older fragment is used only for version 0 items with a stored
			// article and no network; all else gets the new fragment with the adapter's uuid and
			// cataId.
			if (channelItemInfo.getVersion() == 0
					&& channelItemInfo.getArticle() != null
					&& !NetUtil.checkNetwork(mContext)) {
				fragment = RssArticleFragment.newInstance(uuid, position,
						channelItemInfo);
			} else {
				fragment = NewRssArticleFragment.newInstance(uuid, position,
						channelItemInfo,cataId);
			}
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return channelItemList.size();
	}

	public void clear() {
		channelItemList.clear();
	}

	public void add(RssChannelItemInfo channelItemInfo) {
		channelItemList.add(channelItemInfo);
	}
	public void addAll(List<RssChannelItemInfo> channelItemInfos) {
		channelItemList.addAll(channelItemInfos);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		Fragment fragment = (Fragment) object;
		// Reference comparison makes the resets run once per page change rather than on every
		// call.
		if (mPrimaryFragment != fragment) {
			L.i(TAG, "setPrimaryItem:" + position);
			mPrimaryFragment = fragment;
			if (mPrimaryFragment instanceof RssArticleFragment) {
				((RssArticleFragment) mPrimaryFragment).resetFontSize();
			} else if (mPrimaryFragment instanceof NewRssArticleFragment) {
				((NewRssArticleFragment) mPrimaryFragment).resetFontSize();
				((NewRssArticleFragment) mPrimaryFragment).resetAddState();
			}
		}
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentStatePagerAdapter returns the fragment already created for a position when one
		// exists, which onActivityResult callers rely on.
		return super.instantiateItem(container, position);
	}

	public Fragment getPrimaryFragment() {
		return mPrimaryFragment;
	}

	public void setChannelUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setAdapaterType(int type){
		this.type = type;
	}
	public void setCataId(String cataId){
		this.cataId = cataId;
	}
}
