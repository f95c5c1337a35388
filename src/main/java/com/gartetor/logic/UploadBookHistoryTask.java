/*
 * Loads one page of upload records. doInBackground lets JsonParser.getUploadBookList fill a list
 * from the address in params[0] and return the paging info, then publishes each record so the
 * listener gets them one by one through onUpdateProgress. Finally the PageInfo goes to
 * onPostExecute. The listener is given to the constructor and can be replaced later.
 */
package com.gartetor.logic;

import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.PageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取上传记录(一页)：params[0]为上传记录地址，逐个报告记录(UploadFileInfo)，结束时给出分页信息(PageInfo)。
 */
public class UploadBookHistoryTask extends MyAsyncTask<String, UploadFileInfo, PageInfo> {

    private AsyncTaskListener asyncTaskListener;

    public UploadBookHistoryTask(AsyncTaskListener asyncTaskListener) {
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
        List<UploadFileInfo> uploadList = new ArrayList<UploadFileInfo>();
        // The records and the paging info come from the same call. pageInfo is returned as given
        // even when the loop below stops on cancel, so it may describe records that were never
        // delivered.
        PageInfo pageInfo = JsonParser.getUploadBookList(params[0], uploadList);
        for (UploadFileInfo info : uploadList) {
            if (isCancelled()) {
                break;
            }
            publishProgress(info);
        }
        return pageInfo;
    }

    @Override
    protected void onProgressUpdate(UploadFileInfo... values) {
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
