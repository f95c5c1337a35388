/*
 * Shows recommended RSS channels in a cover-flow view and passes taps on them to the inherited
 * listener. onActivityCreated creates an empty list, gives it to the adapter in ChnnelType mode,
 * attaches that to fCoverFlow and starts NPRecommentLoadTask with
 * WebInterfaces.RESOURCE_NP_RECOMMENT. The task clears the list first and appends each channel it
 * reports as progress. Each channel's icon is then fetched to the path from
 * PathUtil.getLocalIconPath, which is where the adapter looks. Unlike the book fragment, finishing
 * the load does not call the listener.
 */
package com.gartetor.coverFlow;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.NPRecommentLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class NpCoverFlowFragment extends CoverFlowFragment {

	private NPRecommentLoadTask curTask;
	private List<RssChannelInfo> curList;
	private FancyCoverFlowSampleAdapter<RssChannelInfo> coverFlowAdapter;

	/**
	 * Makes sure the fragment has a non-null arguments Bundle before it is returned.
	 */
	public static NpCoverFlowFragment newInstance() {

		NpCoverFlowFragment npFragment = new NpCoverFlowFragment();

		Bundle argus = npFragment.getArguments();
		if (argus == null) {
			argus = new Bundle();
		}
		npFragment.setArguments(argus);
		return npFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter keeps this list object itself, so it must be created first and then only
		// changed in place, never replaced.
		curList = new ArrayList<RssChannelInfo>();
		coverFlowAdapter = new FancyCoverFlowSampleAdapter<RssChannelInfo>(
				getActivity(), curList, FancyCoverFlowSampleAdapter.ChnnelType);
		fCoverFlow.setAdapter(coverFlowAdapter);
		// Loading starts only once the adapter is attached, because every callback refreshes it
		// through fCoverFlow.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void loadData() {

		curTask = new NPRecommentLoadTask(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				// Clearing here means each run rebuilds the list rather than adding to it.
				curList.clear();
			};

			@Override
			public void onPostExecute(Object obj) {
				coverFlowAdapter.notifyDataSetChanged();
				// Selects the second channel only when there are at least three, e.g. 3 channels
				// put channel 1 in the centre with neighbours on both sides.
				if (curList.size() > 2) {
					fCoverFlow.setSelection(1, true);
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				RssChannelInfo channelInfo = (RssChannelInfo) obj;
				curList.add(channelInfo);
				// The icon download starts per channel as it arrives, not after the whole list is
				// loaded.
				downloadCover(channelInfo);
			}
		});

		curTask.execute(WebInterfaces.RESOURCE_NP_RECOMMENT);
	}

	private void downloadCover(RssChannelInfo channelInfo) {
		ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(
				getActivity());
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				fCoverFlow.requestLayout();
				coverFlowAdapter.notifyDataSetChanged();
			}
		});
		task.execute(channelInfo.getImgUrl(), channelInfo.getUuid(),
				PathUtil.getLocalIconPath(channelInfo.getImgUrl()));
	}

	@Override
	public void onDestroy() {
		// Cancels the list load if it is still running; icon tasks started by downloadCover are
		// not kept and so are not cancelled here.
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (curList.size() > 0) {
			// Positions run up to Integer.MAX_VALUE, so modulo maps them onto real entries;
			// position 5 with 2 channels picks channel 1.
			int position = arg2 % curList.size();
			if (position < curList.size()) {
				RssChannelInfo rssChannelInfo = curList.get(position);
				if (null != rssChannelInfo && null != listener) {
					listener.OnCoverItemClick(rssChannelInfo);
				}
			}
		}
	}

	@Override
	public void coverFlowMove() {
		// Steps the cover flow one item right by sending a D-pad key press, skipped while the list
		// is empty.
		if (curList.size() > 0) {
			fCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}

}
