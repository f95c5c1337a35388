/*
 * Lazily created, process-wide holder of one BookShelfActionCallBack, through which shelf code
 * reaches services the host app provides. These include login, user data, scanning, uploads,
 * expired download paths and download errors. Each method forwards to the callback when one is
 * set. Otherwise, void methods do nothing and queries fall back to an empty user name, school id 0
 * and false for login. setCallBack must run before the other calls for them to have any effect.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.other.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

public class BookShelfManager {
	
	private static BookShelfManager mInstance;
	
	/**
	 * Only one callback is held; a later setCallBack replaces it, and null turns every method back
	 * into a no-op or a default.
	 */
	private BookShelfActionCallBack callBack;
	
	private BookShelfManager() {
	}
	
	public static BookShelfManager getInstance() {
		if (mInstance == null) {
			mInstance = new BookShelfManager();
		}
		return mInstance;
	}
	
	public void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl listener) {
		if (callBack != null) {
			callBack.onExecutePathExpired(context, book, listener);
		}
		
	}
	
	public BookShelfActionCallBack getCallBack() {
		return callBack;
	}
	
	public void setCallBack(BookShelfActionCallBack callBack) {
		this.callBack = callBack;
	}
	
	public void onSetOpdsLoginInfo(Context context, String proto) {
		if (callBack != null) {
			callBack.onSetOpdsLoginInfo(context, proto);
		}
		
	}
	
	public String getUserName(Context context) {
		// With no callback the name is "", so callers see an empty name rather than null.
		return callBack != null ? callBack.getUserName(context) : "";
	}
	
	public int getSchoolId(Context context) {
		// With no callback this returns 0, which callers cannot tell apart from a real school id
		// of 0.
		return callBack != null ? callBack.getSchoolId(context) : 0;
		
	}
	
	public void onAddBookAction(Context context) {
		if (callBack != null) {
			callBack.onAddBookAction(context);
		}
		
	}
	
	public void onUploadAction(Context context, Intent uploadIntent) {
		if (callBack != null) {
			callBack.onUploadAction(context, uploadIntent);
		}
		
		
	}
	
	public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
		if (callBack != null) {
			callBack.onBookDownloadAssiteDaoDeleteBook(ssid);
		}
		
	}
	
	public void onScannerAction(Context context) {
		if (callBack != null) {
			callBack.onScannerAction(context);
		}
		
	}
	
	public void onCaptureISBNLoading(Context context, String bookuuid) {
		if (callBack != null) {
			callBack.onCaptureISBNLoading(context, bookuuid);
		}
		
	}
	
	public boolean checkLogin(Context context, int requetCode) {
		// With no callback, the check reports not logged in.
		return callBack != null ? callBack.checkLogin(context, requetCode) : false;
		
	}
	
	public void bindLogin(Context context, ServiceConnection conn) {
		if (callBack != null) {
			callBack.bindLogin(context, conn);
		}
		
	}
	
	public void unBindLogin(Context context, ServiceConnection conn) {
		if (callBack != null) {
			callBack.unBindLogin(context, conn);
		}
		
	}
	
	public void setLoginServiceBinder(IBinder binder) {
		if (callBack != null) {
			callBack.setLoginServiceBinder(binder);
		}
		
	}
	
	/**
	 * Errors are passed on only to the callback; with none set, the failure is silently dropped.
	 */
	public void onDownloadBookError(Context mContext, Book book, Throwable t) {
		if (callBack != null) {
			callBack.onDownloadBookError(mContext, book, t);
		}
		
	}
	
}
