/*
 * Loads the recommended newspapers off the UI thread. doInBackground fills a list through
 * JsonParser.getRecommentNp from the address in params[0]. It then publishes each entry, so the
 * listener gets them one at a time through onUpdateProgress, and onPostExecute passes on the
 * parser's success flag. The listener comes from the constructor, can be replaced later, and may
 * be null, which every callback checks.
 */
package com.gartetor.logic;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取推荐报纸异步线程：params[0]为推荐报纸地址，逐个报告读到的报纸(RssChannelInfo)。
 */
public class NPRecommentLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

    private AsyncTaskListener asyncTaskListener;

    public NPRecommentLoadTask(AsyncTaskListener asyncTaskListener) {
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
        List<RssChannelInfo> npList = new ArrayList<RssChannelInfo>();
        // The whole list is parsed before any item is published, so the listener sees nothing
        // until the request is done. isOk is returned as the parser gave it, even when the loop
        // below stops early on cancel.
        boolean isOk = JsonParser.getRecommentNp(params[0], npList);
        for (RssChannelInfo npInfo : npList) {
            if (isCancelled()) {
                break;
            }
            publishProgress(npInfo);
        }
        return isOk;
    }

    @Override
    protected void onProgressUpdate(RssChannelInfo... values) {
        // Cancel is checked again on delivery, so no item reaches the listener once the task is
        // cancelled, even one published before.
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
