/*
 * Checks whether a path leads to a readable OPDS catalogue and, if so, describes it in an
 * OpdsLibraryInfo. setIReader must be called before execute, because doInBackground opens and
 * parses the path through that reader. A result is built only when the reader found entries. The
 * listener gets onPreExecute, then the result or null, and is then dropped.
 */
package com.gartetor.logic;

import android.content.Context;

import com.elnoren.util.Entry;
import com.elnoren.util.Md5Util;
import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.IReaderEx;

import java.io.InputStream;
import java.util.Map;

public class CheckOpdslibTask extends MyAsyncTask<String, Map<String, Entry>, OpdsLibraryInfo>{
	
	private final String TAG = CheckOpdslibTask.class.getSimpleName();
	private IReaderEx iReader;
	private AsyncTaskListener asyncTaskListener;
	public static final String OPDS_ISDATA = "data";
	public static final String OPDS_ISDIR = "dir";
	public static final String OPDS_LOGIN = "login";
	public static final String OPDS_LOGOUT = "logout";
	public static final String OPDS_REGISTER = "register";
	
	public CheckOpdslibTask(Context c){
	}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected OpdsLibraryInfo doInBackground(String... params) {
		OpdsLibraryInfo opds  = null;
		String entryPath = params[0];
		// Without a reader, or when no stream can be opened for the path, the result is null.
		if(iReader != null){
			iReader.setPath(entryPath);
			InputStream in = iReader.getInputStream(entryPath);
			if(in != null){
				// The second argument is true only while the reader has no search URL yet.
				iReader.read(in,iReader.getSearchUrl() == null);
				if(!iReader.getEntrys().isEmpty()){
					opds = new OpdsLibraryInfo();
					opds.setMainUrl(entryPath);
					// The uuid is the MD5 string of the entry path, so the same path always gets
					// the same uuid.
					String uuid = Md5Util.strToMd5(entryPath);
					opds.setUuid(uuid);
					if(iReader.getSearchUrl() != null){
						opds.setSearchUrl(iReader.getSearchUrl());
					}
				}
			}
		}
		return opds;
	}

	@Override
	protected void onPostExecute(OpdsLibraryInfo result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public IReaderEx getIReader() {
		return iReader;
	}

	public void setIReader(IReaderEx iReader) {
		this.iReader = iReader;
	}
	
	
}
