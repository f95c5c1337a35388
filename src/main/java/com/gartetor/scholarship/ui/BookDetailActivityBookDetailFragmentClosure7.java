package com.gartetor.scholarship.ui;

import android.util.Log;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.scholarship.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Background thread that fills a list of detail URL entries from the fragment's detailUrl and
 * search result, then posts it to the fragment's handler.
 */
class BookDetailActivityBookDetailFragmentClosure7 extends Thread {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure7(BookDetailActivity.BookDetailFragment bookDetailFragment){
		this.bookDetailFragment=bookDetailFragment;
	}

	@Override
	public void run() {
		// 网络请求
		try {
			List<BookDetailUrlInfo> tempList = new ArrayList<BookDetailUrlInfo>();
			Log.d("wsg", "phone's detailUrl = "+this.bookDetailFragment.detailUrl);
			JsonParser.getISBNDetailUrl(this.bookDetailFragment.detailUrl, tempList, this.bookDetailFragment.searchResultInfo2);
			// Message what 0 carries the filled list to the handler on its own thread.
			this.bookDetailFragment.mHandler.obtainMessage(0, tempList).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
