/*
 * Resolves a download URL for one book id on a background thread. It looks up the book's assist
 * record, formats the detail request URL from that record's fields and parses the JSON reply. The
 * ePub link is preferred over the PDF link. The protocol prefix is stripped and the text after the
 * coverurl parameter is gb2312-encoded. setBookDownloadAssistDao must be called before execute, or
 * the result is null. The listener receives the result once and is then cleared.
 */
package com.gartetor.logic;

import com.gartetor.util.StringUtil;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.BookDownloadAssistInfo;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求下载路径异步类。
 */
public class RequestBookPathTask extends MyAsyncTask<String, Void, String> {

    private AsyncTaskListener taskListener;
    private SqliteBookDownloadAssistDao bookDownloadAssistDao;

    @Override
    protected String doInBackground(String... params) {
        String ssid = params[0];
        String url = null;
        // A null or empty id skips the lookup and yields null.
        if (ssid != null && !ssid.equals("")) {
            if (bookDownloadAssistDao == null) {
                return null;
            }
            BookDownloadAssistInfo assistInfo = bookDownloadAssistDao.get(ssid);
            if (assistInfo == null) {
                return null;
            } else {
                // 构建url路径
                String path = String.format(WebInterfaces.BOOK_DOWNLOAD_URL, assistInfo.getDxNumber(), assistInfo.getD(), assistInfo.getUnitid());

                // 解析Json串
                List<BookDetailUrlInfo> bookDetailUrlInfos = new ArrayList<BookDetailUrlInfo>();
                // The return value matters only when the list comes back empty; a non-null value
                // then becomes the task result in place of a URL.
                String isSuccess = JsonParser.getBookDetailUrl(path, bookDetailUrlInfos);
                if (bookDetailUrlInfos.size() > 0) {
                    // Only the first entry of the reply is used.
                    BookDetailUrlInfo bookDetailUrlInfo = bookDetailUrlInfos.get(0);
                    if (bookDetailUrlInfo != null) {
                        // 先获取ePub下载路径
                        String epubUrl = bookDetailUrlInfo.getEpuburl();
                        // A non-empty ePub link decides the result on its own: if it lacks the
                        // prefix, url stays null and the PDF link is not tried.
                        if (!StringUtil.isEmpty(epubUrl)) {
                            if (epubUrl.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL)) {
                                // String.replace removes every occurrence of the prefix, not only
                                // the leading one.
                                url = epubUrl.replace(ScholarshipWebInterfaces.PROTOCOL_BOOK_DOWNLOAD_URL, "");
                                url = getDownloadUrl(url);
                            }
                        } else {
                            // 获取pdf下载路径
                            String downloadUrl = bookDetailUrlInfo.getDownurl();
                            if (!StringUtil.isEmpty(downloadUrl) && downloadUrl.startsWith(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL)) {
                                url = downloadUrl.replace(ScholarshipWebInterfaces.PROTOCOL_BOOK_READ_URL, "");
                                url = getDownloadUrl(url);
                            }
                        }
                    }
                } else if (isSuccess != null) {
                    return isSuccess;
                }
            }
        }
        return url;
    }

    /**
     * 获取下载URL，对coverurl参数之后的内容进行gb2312编码。
     */
    protected String getDownloadUrl(String downUrl) {
        // The last coverurl= is used; 9 is its length, so the split falls just after the equals
        // sign. For example, "p?coverurl=a b" becomes "p?coverurl=a+b".
        int index = downUrl.lastIndexOf("coverurl=");
        if (index != -1) {
            int length = downUrl.length();
            String beforIndex = downUrl.substring(0, index + 9);
            String afterIndex = downUrl.substring(index + 9, length);
            StringBuffer sBuffer = new StringBuffer(beforIndex);
            String string = null;
            try {
                string = URLEncoder.encode(afterIndex, "gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sBuffer.append(string);
            downUrl = sBuffer.toString();
        }
        return downUrl;
    }

    public AsyncTaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(AsyncTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (taskListener != null) {
            taskListener.onPostExecute(result);
        }
        // The listener is dropped after one delivery.
        taskListener = null;
    }

    public SqliteBookDownloadAssistDao getBookDownloadAssistDao() {
        return bookDownloadAssistDao;
    }

    public void setBookDownloadAssistDao(SqliteBookDownloadAssistDao bookDownloadAssistDao) {
        this.bookDownloadAssistDao = bookDownloadAssistDao;
    }

}
