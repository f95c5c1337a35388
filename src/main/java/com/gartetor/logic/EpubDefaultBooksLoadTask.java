/*
 * Fetches the default EPUB book list from the URL given first to execute, using JsonParser. It
 * publishes each parsed BookInfo to the listener one at a time, then hands the parser's Boolean
 * result to the listener's onPostExecute. The listener can be set in the constructor or later, and
 * each callback is skipped while it is null.
 */
package com.gartetor.logic;

import com.gartetor.document.BookInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class EpubDefaultBooksLoadTask extends
	MyAsyncTask<String, BookInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    public EpubDefaultBooksLoadTask(AsyncTaskListener asyncTaskListener) {
	this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
	if (asyncTaskListener != null) {
	    asyncTaskListener.onPreExecute();
	}
    }

    @Override
    protected Boolean doInBackground(String... params) {
	String cataUrl = params[0];
	List<BookInfo> listBooks = new ArrayList<BookInfo>();
	// The parser fills listBooks in place and returns a flag; books are published whenever the
	// list is non-empty, even if the flag is false.
	boolean result = JsonParser.getepubDefaultBooks(cataUrl, listBooks);
	if (listBooks.size() > 0) {
	    for (BookInfo bookInfo : listBooks) {
		publishProgress(bookInfo);
	    }
	}
	return result;
    }

    @Override
    protected void onProgressUpdate(BookInfo... values) {
	// Updates that arrive after a cancel are dropped here, because publishProgress in the loop is
	// called without a cancel check.
	if (!isCancelled() && asyncTaskListener != null) {
	    asyncTaskListener.onUpdateProgress(values[0]);
	}
    }

    @Override
    protected void onPostExecute(Boolean result) {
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
