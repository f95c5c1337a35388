/*
 * Uploads one file and its metadata as a multipart HTTP POST in the background and reports
 * progress and outcome through a listener proxy keyed by the upload id. onPreExecute fires
 * onStart. doInBackground builds the form, attaches the WebView cookie for the URL, and returns
 * the HTTP status or -1. Progress callbacks record uploadSize, and onPostExecute reports
 * completion or error, then deletes the DAO record. UploadManager calls onCancelled directly,
 * which stops the transfer through the entity and client held in fields.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerProxy;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.StringUtil;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.CustomMultiPartEntity;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UpLoadTask extends MyAsyncTask<Void, Integer, Integer> {
	private UploadFileInfo uploadFileInfo;
	private long uploadSize;
	private long totalSize;
	/**
	 * Kept as fields so onCancelled can reach the entity and client created inside doInBackground;
	 * both are null until that step runs.
	 */
	private CustomMultiPartEntity multipartContent = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private boolean interrupt = false;
	private Context context;
	/**
	 * Shared by reference with any task built through the copy constructor, so listeners added to
	 * either task reach both.
	 */
	private DownloadListenerProxy proxy;
	private String id;

	/**
	 * The cached upload id is the key for every callback and for UploadManager's lookups.
	 */
	UpLoadTask(Context context, UploadFileInfo uploadFileInfo, DownloadListener listener) {
		this.context = context;
		this.uploadFileInfo = uploadFileInfo;
		id = uploadFileInfo.getUpid();
		
		proxy = new DownloadListenerProxy();
		proxy.add(listener);
	}

	/**
	 * Builds a second task over the same context and upload info, then points it at the original
	 * task's proxy instead of the fresh one.
	 */
	public UpLoadTask(UpLoadTask task) throws MalformedURLException {
		this(task.context, task.uploadFileInfo, null);
		// 复制事件监听器
		proxy = task.proxy;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Stays -1 when building or sending fails; onPostExecute treats that as an error because
		// it is not 200.
		int stataCode = -1;
		httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String url = uploadFileInfo.getUploadUrl();
		httpPost = new HttpPost(url);
		
		// 添加cookie头
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		httpPost.addHeader("Cookie", cookie);

		try {
			multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// The count is narrowed to int before publishing; onProgressUpdate stores it
					// in uploadSize, which onPostExecute compares against totalSize.
					publishProgress((int) (num));
				}
			});


			// The file type is sent as its decimal string; each optional part below is added only
			// when its value is non-empty.
			multipartContent.addPart("restype",
					stringBody("" + uploadFileInfo.getFileType()));
			if (!StringUtil.isEmpty(uploadFileInfo.getLocalPath())) {
				multipartContent.addPart("files",
						new FileBody(new File(uploadFileInfo.getLocalPath())));
			}
            if (!StringUtil.isEmpty(uploadFileInfo.getTitle())) {
                multipartContent.addPart("title", stringBody(uploadFileInfo.getTitle()));
            }
			if (!StringUtil.isEmpty(uploadFileInfo.getAutor())) {
			    String autor = uploadFileInfo.getAutor();
			    // Author is capped at 100 characters, source at 300 and description at 600; e.g. a
			    // 150-character author sends only its first 100.
			    if (autor.length() > 100) {
			        autor = autor.substring(0, 100);
			    }
				multipartContent.addPart("author",
						stringBody(autor));
			}
			if (!StringUtil.isEmpty(uploadFileInfo.getBooksource())) {
			    String source = uploadFileInfo.getBooksource();
                if (source.length() > 300) {
                    source = source.substring(0, 300);
                }
				multipartContent.addPart("source", stringBody(source));

			}
			if (!StringUtil.isEmpty(uploadFileInfo.getAbstracts())) {
				String abstracts = uploadFileInfo.getAbstracts();
				if(abstracts.length()>600){
					abstracts = abstracts.substring(0,600);
				}
				multipartContent.addPart("description",
						stringBody(abstracts));
			}
			
			// Measured after every part is added so the total covers the whole body;
			// onProgressUpdate and onPostExecute read it later.
			totalSize = multipartContent.getContentLength();
			// 发送文件
			httpPost.setEntity(multipartContent);
			// 执行上传
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			stataCode = response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Aborts the request after a transport failure; the status stays -1.
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		} catch (Exception e) {
			// Any other failure is only logged, without aborting, and still yields -1.
			Log.e("UpLoadTask", "", e);
		}
		
		return stataCode;
	}

	private ContentBody stringBody(String text) {
		StringBody strBody = null;
		try {
			strBody = new StringBody(text, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strBody;
	}

	@Override
	protected void onPreExecute() {
		proxy.onStart(id);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Reports bytes sent against the total measured before execution; the last argument is
		// always 0 here.
		proxy.onProgress(id, values[0], totalSize, 0);

		uploadSize = values[0];
	};

	@Override
	protected void onPostExecute(Integer result) {
		// Success needs HTTP 200 and also the last reported progress equal to the full content
		// length, so a 200 after partial progress still reports an error.
		if (result == 200 && uploadSize == totalSize) {
			proxy.onCompleted(id);
		} else {
			proxy.onError(id, null);
		}

		// The uploading record is removed whether the upload succeeded or failed.
		SqliteUploadingDao uploadingDao = SqliteUploadingDao.getInstance(context.getApplicationContext());
		uploadingDao.delete(id);
	}

	public void addListener(DownloadListener listener) {
		proxy.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		proxy.remove(listener);
	}

	public void removeAllListeners() {
		proxy.removeAll();
	}

	/**
	 * Returns the proxy itself, so invoking its callbacks notifies the registered listeners.
	 */
	public DownloadListener getListeners() {
		return proxy;
	}

	public String getId() {
		return id;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		interrupt = true;
		// 任务尚未开始上传时实体还未创建
		if (multipartContent != null) {
			multipartContent.setCancel(interrupt);
		}
		// Shutting down the connection manager ends the in-flight request that execute is blocked
		// on.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
