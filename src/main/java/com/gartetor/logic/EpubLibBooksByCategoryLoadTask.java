/*
 * Loads one page of books for a category from the URL given first to execute. JsonParser fills a
 * BookInfo list and returns the page's PageInfo. Each book is published to the listener, and the
 * PageInfo becomes the task result passed to the listener's onPostExecute. Callbacks are skipped
 * while the listener is null, and progress is dropped after a cancel.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.document.BookInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.List;

public class EpubLibBooksByCategoryLoadTask extends
		MyAsyncTask<String, BookInfo, PageInfo> {

	private static final String TAG = EpubLibBooksByCategoryLoadTask.class
			.getSimpleName();
	private AsyncTaskListener asyncTaskListener;

	public EpubLibBooksByCategoryLoadTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected PageInfo doInBackground(String... params) {
		String bookUrl = params[0];
		L.i(TAG, "" + bookUrl);
		List<BookInfo> bookInfoList = new ArrayList<BookInfo>();
		// The book list is filled in place, while the returned PageInfo carries the paging data on
		// to the task result.
		PageInfo pageInfo = JsonParser.getnBookListByCategory(bookUrl,
				bookInfoList);
		// An empty list still ends the task with the PageInfo, so the listener can receive a page
		// with no books.
		if (bookInfoList != null && bookInfoList.size() > 0) {
			for (BookInfo bookInfo : bookInfoList) {
				publishProgress(bookInfo);
			}
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(BookInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
