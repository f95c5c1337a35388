/*
 * Reads an OPDS catalog on a background thread through an injected IReaderEx and tags each entry
 * with a kind string (dir, data, register, login or logout). Each tagged entry goes to the
 * listener as a map with one key. The reader must be set with setIReader before execute.
 * onPostExecute clears the context and the listener, so a finished task holds neither.
 */
package com.gartetor.logic;

import android.content.Context;

import com.elnoren.util.Entry;
import com.gartetor.R;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.IReaderEx;
import com.gartetor.util.L;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OPDS站点加载
 */
public class ContentCenterOpdsSiteLoadTask extends
		MyAsyncTask<String, Map<String, Entry>, Void> {
	/**
	 * Entries whose title exactly matches one of these strings are rejected by isDirOrData and
	 * never published.
	 */
	private String[] deleteList = {"新功能：在线网页文集汇编","授权书目","合作伙伴","注册会员获取更多书籍"};
	private final String TAG = ContentCenterOpdsSiteLoadTask.class
			.getSimpleName();
	private Context context;
	private AsyncTaskListener asyncTaskListener;

	public ContentCenterOpdsSiteLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	public static final String OPDS_ISDIR = "dir";
	public static final String OPDS_ISDATA = "data";
	public static final String OPDS_REGISTER = "register";
	public static final String OPDS_LOGIN = "login";
	public static final String OPDS_LOGOUT = "logout";

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		List<Entry> listEntry = null;
		boolean flag = false;
		InputStream is = null;
		List<Map<String, Entry>> entryInfoList = new ArrayList<Map<String, Entry>>();
		if (iReader == null) {
			L.i(TAG, "do in background get a null ireader!");
		} else {
			iReader.setPath(url);
			is = iReader.getInputStream(url);

			if (is != null) {
				if (iReader.getSearchUrl() == null)
					flag = true;
				else
					flag = false;
				iReader.read(is, flag);
				listEntry = iReader.getEntrys();

				// count starts at the entry total and drops by one for each entry that isDirOrData
				// rejects; e.g. 10 entries with 2 rejected logs 8.
				int count = 0;
				count = listEntry.size();
				if (!listEntry.isEmpty()) {
					for (int i = 0; i < listEntry.size(); i++) {
						String ISDIR = isDirOrData(listEntry.get(i));
						if (ISDIR != null) {
							// Each map holds a single key, the kind string, so the listener reads
							// the kind from the key and the entry from the value.
							Map<String, Entry> entryInfo = new HashMap<String, Entry>();
							entryInfo.put(ISDIR, listEntry.get(i));
							entryInfoList.add(entryInfo);
						} else {
							count--;
						}
					}

					if (entryInfoList.size() > 0) {
						for (Map<String, Entry> entryInfo : entryInfoList) {
							// Cancellation is checked for each entry, so a cancel suppresses the
							// remaining updates while the loop itself still runs to the end.
							if (!isCancelled()) {
								publishProgress(entryInfo);
							}
						}
					}
					L.i(TAG, " 当前目录有 " + count + " 本书！");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Checks run in order: a null entry or link gives null, then the fixed titles for logout,
	 * register (compared after trim) and login, then the delete list, then the link type.
	 */
	private String isDirOrData(Entry data) {
		String ISDIR = null;
		if (data == null || data.getLink() == null) {
			return ISDIR;
		}
		if (data.getTitle().equals("退出我的书库")) {
			return OPDS_LOGOUT;
		}
		if (data.getTitle().trim().equals("免费注册")) {
			return OPDS_REGISTER;
		}
		// The login title comes from a string resource, so this needs the context, which stays set
		// only until onPostExecute.
		if (data.getTitle().equals(context.getString(R.string.opds_login_title))){
			return OPDS_LOGIN;
		}
		for (int j = 0; j < deleteList.length; j++) {
			if (data.getTitle().equals(deleteList[j])) {
				return ISDIR;
			}
		}

		// Any link type containing application/atom+xml counts as a directory; every other linked
		// entry counts as a data item.
		if (data.getLink().getLinktype()
				.contains("application/atom+xml"))
		{
			ISDIR = OPDS_ISDIR;
		} else{
				ISDIR = OPDS_ISDATA;
		}
		return ISDIR;
	}

	@Override
	protected void onProgressUpdate(Map<String, Entry>... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(null);
		}
		// Cleared after the final callback so the finished task keeps no reference to the context
		// or the listener.
		context = null;
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/**
	 * Must be set before execute; when it is null, doInBackground only logs and publishes nothing.
	 */
	private IReaderEx iReader;

	public IReaderEx getIReader() {
		return iReader;
	}

	public void setIReader(IReaderEx iReader) {
		this.iReader = iReader;
	}
}
