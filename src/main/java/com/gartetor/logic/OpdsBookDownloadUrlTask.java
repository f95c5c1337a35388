/*
 * Resolves the final download URL for an OPDS book. It requests the given URL with automatic
 * redirects turned off. On a 302 response it reads the Location header and calls itself with that
 * URL. The last URL reached goes to the listener as the task result, and on a network or protocol
 * error it is the URL reached so far.
 */
package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 获取OPDS下载链接
 */
public class OpdsBookDownloadUrlTask extends
    MyAsyncTask<String, Void, String> {

  private AsyncTaskListener asyncTaskListener;

  public OpdsBookDownloadUrlTask(AsyncTaskListener asyncTaskListener) {
    this.asyncTaskListener = asyncTaskListener;
  }

  @Override
  protected void onPreExecute() {
    if(asyncTaskListener != null) {
      asyncTaskListener.onPreExecute();
    }
  }

  @Override
  protected String doInBackground(String... params) {
    String pdzUrl = params[0];
    String coverUrl = setFormatUrl(pdzUrl);
    return coverUrl;
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    if(!isCancelled() && asyncTaskListener != null) {
      asyncTaskListener.onUpdateProgress(values[0]);
    }
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    if(asyncTaskListener != null) {
      asyncTaskListener.onPostExecute(result);
    }
  }

  @Override
  public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
    this.asyncTaskListener = asyncTaskListener;
  }

  /**
   * 获得URL最终的下载地址
   * @param pdzUrl 初始链接地址
   * @return 获取到的最终URL
   */
  private String setFormatUrl(String pdzUrl) {
    //创建Apache的Http请求对象
    DefaultHttpClient httpClient = new DefaultHttpClient();
    //设置重定向事件，不让自动重定向
    httpClient.setRedirectHandler(new RedirectHandler() {
      // Not consulted while isRedirectRequested returns false.
      public URI getLocationURI(HttpResponse response, HttpContext context)
          throws ProtocolException {
        return null;
      }
      // Returning false makes the client hand back the 302 response itself instead of following
      // it, so the Location header can be read below.
      public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
      }          
    });
    //创建GET请求
    HttpGet httpGet = new HttpGet(pdzUrl);
    // Example: A answers 302 to B and B answers 200. The outer call reads B and recurses, the
    // inner call gets 200 and returns B, and the outer call returns B. Only 302 is followed; any
    // other status returns the current URL.
    try {
      //执行请求，获得响应
      HttpResponse response = httpClient.execute(httpGet);
      //获得响应代码
      int statusCode = response.getStatusLine().getStatusCode();
      //如果是302重定向跳转
      if (statusCode == 302) {
        //获得响应的头
        Header header = response.getFirstHeader("Location");
        //获得新的地址
        pdzUrl = header.getValue();
        //递归加载，直到不再重定向
        pdzUrl = setFormatUrl(pdzUrl);
      }
    } catch (ClientProtocolException e) {
      // Errors are only printed and pdzUrl keeps its latest value, so a failure on a later hop
      // still returns the last redirected URL.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return pdzUrl;
  }

}
