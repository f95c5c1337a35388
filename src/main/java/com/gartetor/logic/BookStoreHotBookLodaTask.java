/*
 * Fetches the bookstore's hot-book list from WebInterfaces.BOOK_STORE_HOT through JsonParser and
 * streams it to a listener. The listener is given at construction and first gets onPreExecute. It
 * then gets one onUpdateProgress per book on the UI thread and finally the parse result as a
 * Boolean.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.HotBookInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class BookStoreHotBookLodaTask extends MyAsyncTask<Void, HotBookInfo, Boolean>{

	private AsyncTaskListener asyncTaskListener;
	public BookStoreHotBookLodaTask(AsyncTaskListener asyncTaskListener){
		this.asyncTaskListener = asyncTaskListener;
	}
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		List<HotBookInfo> hotBooks = new ArrayList<HotBookInfo>();
		boolean resutl = JsonParser.getHotBookStoreBooks(WebInterfaces.BOOK_STORE_HOT,
				hotBooks);
		// Books are published only when parsing succeeded and found at least one book, so a
		// failure produces only onPostExecute(false).
		if(resutl && hotBooks.size() > 0){
			for(HotBookInfo hb : hotBooks){
				publishProgress(hb);
			}
		}
		return resutl;
	}
	@Override
	protected void onProgressUpdate(HotBookInfo... values) {
		// Progress that arrives after cancel is dropped.
		if(!isCancelled() && asyncTaskListener != null){
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
	}
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	

}
