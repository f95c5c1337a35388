/*
 * Shows recommended books in a cover-flow view and reports load completion and cover taps to the
 * inherited listener. onActivityCreated creates an empty list, wraps it in the adapter in BookType
 * mode, attaches that to fCoverFlow and starts the recommendation task. The task clears the list
 * before running and appends each book it reports as progress. Each book also starts its own cover
 * download, and every finished download forces a relayout and refresh so the adapter can show the
 * newly stored image. The adapter holds this same list object, so adding to the list is what makes
 * items appear.
 */
package com.gartetor.coverFlow;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.util.Md5Util;
import com.gartetor.document.BaseBookInfo;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ReconmmetBooksLoadTask;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class BookCoverFlowFragment extends CoverFlowFragment {

	private ReconmmetBooksLoadTask curTask;
	private List<BaseBookInfo> curList;
	private FancyCoverFlowSampleAdapter<BaseBookInfo> coverFlowAdapter;

	/**
	 * Gives the new fragment an empty Bundle if it has no arguments, so later code can rely on
	 * getArguments() not being null.
	 */
	public static BookCoverFlowFragment newInstance() {

		BookCoverFlowFragment bookFlowFragment = new BookCoverFlowFragment();

		Bundle argus = bookFlowFragment.getArguments();
		if (argus == null) {
			argus = new Bundle();
		}
		bookFlowFragment.setArguments(argus);
		return bookFlowFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list must exist before the adapter is built, because the adapter keeps a reference
		// to this same object and the load callbacks fill it later.
		curList = new ArrayList<BaseBookInfo>();
		coverFlowAdapter = new FancyCoverFlowSampleAdapter<BaseBookInfo>(
				getActivity(), curList, FancyCoverFlowSampleAdapter.BookType);
		fCoverFlow.setAdapter(coverFlowAdapter);
		// Loading starts only after fCoverFlow has its adapter, because the callbacks call
		// notifyDataSetChanged and setSelection on it.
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

		curTask = new ReconmmetBooksLoadTask(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				// Clearing before each run keeps a repeated loadData from appending the same books
				// twice.
				curList.clear();
			};

			@Override
			public void onPostExecute(Object obj) {
				coverFlowAdapter.notifyDataSetChanged();
				// With three or more books, index 1 is selected so a book sits on each side of the
				// centre; for two or fewer the selection is left alone.
				if (curList.size() > 2) {
					fCoverFlow.setSelection(1, true);
				}
				listener.OnLoadOver();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				BaseBookInfo bookInfo = (BaseBookInfo) obj;
				curList.add(bookInfo);
				// The cover download starts as soon as each book arrives, so covers load while the
				// rest of the list is still coming in.
				downloadCover(bookInfo.getBookCover());
			}

		});
		curTask.execute();

	}

	private void downloadCover(String coverUrl) {
		WebImgDownlaodTask webImgDownlaodTask = new WebImgDownlaodTask(
				getActivity());
		webImgDownlaodTask.setFromResource(true);
		webImgDownlaodTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				fCoverFlow.requestLayout();
				coverFlowAdapter.notifyDataSetChanged();
			}
		});
		// The local file name comes from the URL through Md5Util.buildSsidByUrl. The adapter
		// derives the same path when it binds the book, which is how it finds the file this task
		// writes.
		int coverId = Md5Util.buildSsidByUrl(coverUrl);
		webImgDownlaodTask.execute(coverUrl,
				PathUtil.getLocalOpdsCoverPath(String.valueOf(coverId)));
	}

	@Override
	public void onDestroy() {
		// Only the list load is cancelled; the cover download tasks are not stored in any field.
		if (curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (curList.size() > 0) {
			// The adapter reports Integer.MAX_VALUE items, so the clicked position is folded back
			// into the list: position 7 with 3 books gives book 1.
			int position = arg2 % curList.size();
			if (position < curList.size()) {
				BaseBookInfo baseBookInfo = curList.get(position);
				if (null != listener && null != baseBookInfo) {
					listener.OnCoverItemClick(baseBookInfo);
				}
			}
		}
	}

	@Override
	public void coverFlowMove() {
		if (curList.size() > 0) {
			// Moves the cover flow one step by sending it a right D-pad key press, but only when
			// there is something to scroll.
			fCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}

}
