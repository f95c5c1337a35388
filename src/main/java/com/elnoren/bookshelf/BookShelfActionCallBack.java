package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.other.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * 书架动作回调
 */
public interface BookShelfActionCallBack {
	
	/**
	 * 获取用户名
	 *
	 * @return
	 */
	public String getUserName(Context context);
	
	/**
	 * 获取用户学校ID
	 *
	 * @return
	 */
	public int getSchoolId(Context context);
	
	/**
	 * 点击添加图书(加号按钮事件)
	 *
	 * @param context
	 */
	public void onAddBookAction(Context context);
	
	/**
	 * 上传本地图书
	 *
	 * @param context
	 */
	public void onUploadAction(Context context, Intent uploadIntent);
	
	/**
	 * 扫描条形码
	 *
	 * @param context
	 */
	public void onScannerAction(Context context);
	
	/**
	 * 扫码获取图书详情前回调
	 *
	 * @param context
	 */
	public void onCaptureISBNLoading(Context context, String bookuuid);
	
	/**
	 * 检测登录
	 *
	 * @param context
	 * @return
	 */
	public boolean checkLogin(Context context, int requetCode);
	
	/**
	 * Pass the same ServiceConnection to unBindLogin that was given here, so the same binding can
	 * be released.
	 */
	public void bindLogin(Context context, ServiceConnection conn);
	
	public void unBindLogin(Context context, ServiceConnection conn);
	
	/**
	 * Receives the login service binder. BookShelfManager forwards it only while a callback is
	 * set, and drops it otherwise.
	 */
	public void setLoginServiceBinder(IBinder binder);
	
	/**
	 * @param context
	 * @param proto
	 */
	public void onSetOpdsLoginInfo(Context context, String proto);
	
	/**
	 * 处理地址过期路径
	 *
	 * @param context
	 * @param book
	 * @param listener
	 */
	public void onExecutePathExpired(Context context, Book book, AsyncTaskListenerImpl listener);
	
	/**
	 * 从数据库删除图书
	 *
	 * @param ssid
	 */
	public void onBookDownloadAssiteDaoDeleteBook(String ssid);
	
	/**
	 * 处理图书下载错误
	 *
	 * @param t
	 */
	public void onDownloadBookError(Context mContext, final Book book, Throwable t);
	
}
