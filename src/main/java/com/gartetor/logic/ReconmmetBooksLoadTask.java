/*
 * Downloads the recommended book list on a background thread and hands each book to the listener
 * as a separate progress update. It then reports the parser's success flag as the final result.
 * The listener can come from the constructor or the setter.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.BaseBookInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取推荐图书异步线程。
 */
public class ReconmmetBooksLoadTask extends MyAsyncTask<Void, BaseBookInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    public ReconmmetBooksLoadTask(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (asyncTaskListener != null) {
            asyncTaskListener.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<BaseBookInfo> recommentBooks = new ArrayList<BaseBookInfo>();
        // The parser fills the list in place; its return value becomes the result whether or not
        // any books were added.
        Boolean isOk = JsonParser.getRecommentBooks(WebInterfaces.BOOK_STORE_RECOMMENT, recommentBooks);
        if (recommentBooks.size() > 0) {
            for (BaseBookInfo bookInfo : recommentBooks) {
                // Books are published in list order, one per progress call.
                publishProgress(bookInfo);
            }
        }
        return isOk;
    }

    @Override
    protected void onProgressUpdate(BaseBookInfo... values) {
        if (!isCancelled() && asyncTaskListener != null) {
            // Only the first value is forwarded, matching the one-book publishProgress calls;
            // updates arriving after cancel are dropped.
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
