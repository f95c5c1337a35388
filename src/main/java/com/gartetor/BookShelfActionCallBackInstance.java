/*
 * Serves as the shelf's callback layer: it opens other screens, asks for a fresh download path
 * when a book's path expires, picks saved library credentials for a book, and forwards login
 * checks to a bound login service. The service binder arrives through setLoginServiceBinder after
 * bindLogin connects, and unBindLogin clears it; until then login checks and ISBN scans do
 * nothing. Download failures go to an inner processor that counts non-network errors over time and
 * may offer a feedback dialog.
 */
package com.gartetor;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.bookshelf.BookShelfActionCallBack;
import com.elnoren.core.Res;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.NoMemoryException;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.logic.RequestBookPathTask;
import com.gartetor.opds.BookStoreActivity;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.upload.FileUploadFormActivity;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.ui.MainHandler;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class BookShelfActionCallBackInstance implements BookShelfActionCallBack {

	private static final String TAG = BookShelfActionCallBack.class
			.getSimpleName();
	/**
	 * Stays null until setLoginServiceBinder gets a LoginService binder, and goes back to null in
	 * unBindLogin; while it is null, checkLogin returns false and ISBN scans are dropped without a
	 * message.
	 */
	private LoginService.LoginServiceBinder loginServiceBinder;

	@Override
	public void onExecutePathExpired(Context context, Book book,
			AsyncTaskListenerImpl asyncTaskListenerImpl) {
		// The task is keyed by the book's ssid as a string, and its outcome goes to the caller's
		// listener, not back to this class.
		RequestBookPathTask task = new RequestBookPathTask();
		task.setTaskListener(asyncTaskListenerImpl);
		task.setBookDownloadAssistDao(
				SqliteBookDownloadAssistDao.getInstance(context));
		task.execute(String.valueOf(book.getSsid()));
	}

	@Override
	public void onSetOpdsLoginInfo(Context context, String bookProtocol) {
		L.i(TAG, bookProtocol + "");
		List<OpdsLoginInfo> infos =  SqliteLibraryLoginInfoDao.getInstance(context).getAll();
		// The shared credentials are cleared first so that an earlier book's login does not carry
		// over when nothing matches.
		ConstantModule.LoginName = null;
		ConstantModule.LoginPw = null;
		for(OpdsLoginInfo eachInfo: infos){
			int domainPosition = eachInfo.getMainUrl().indexOf(".");
			String linkStringAfterWWW = eachInfo.getMainUrl().substring(domainPosition);
			if(bookProtocol.contains(linkStringAfterWWW)){
				ConstantModule.LoginName = eachInfo.getUsername();
				ConstantModule.LoginPw = eachInfo.getPassword();
			}
		}
	}

	@Override
	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}

	@Override
	public void onAddBookAction(Context context) {
		// The context must be an Activity, because the transition call below casts it.
		Intent intent = new Intent(context , BookStoreActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left);
	}
	
	@Override
	public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
	}

	@Override
	public void onUploadAction(Context context, Intent intent) {
    	//上传本地文件界面
    	intent.setClass(context, FileUploadFormActivity.class);
    	((Activity) context).startActivityForResult(intent,
    			65281);
    	((Activity) context).overridePendingTransition(
    			R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onScannerAction(Context context) {
    	Intent intent = new Intent(context, CaptureActivity2.class);
    	intent.putExtra("use_defualt_isbn_activity", true);
		((Activity) context).startActivityForResult(intent,
				MainHandler.CAPTURE_REQUEST_CODE);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}

	@Override
	public void onCaptureISBNLoading(Context context, String scanIsbn) {
    	Intent intent = new Intent(context , CaptureISBNLoading.class);
    	intent.putExtra("CaptureIsbn", scanIsbn);
    	// The checks run in order: the two machine prefixes go to the loading screen for a result,
    	// then a URL opens in an external viewer, then an ISBN needs the login service, and
    	// anything else only shows a toast.
    	if(scanIsbn.contains("BORROWMACHINE:") || scanIsbn.contains("GEDE:")){
    		((Activity) context).startActivityForResult(intent, 993);
    	}else if(RegexUtils.checkUrl(scanIsbn))	{
    		intent = new Intent(Intent.ACTION_VIEW);
    		Uri uri = Uri.parse(scanIsbn);
    		intent.setData(uri);
    		context.startActivity(intent);
    	}else if(RegexUtils.getISBN(scanIsbn) != null){
    		// With no binder, a valid ISBN is ignored, with no toast.
    		boolean binderHasCreated = loginServiceBinder != null; 
			if(binderHasCreated){
				boolean needLogin = loginServiceBinder.checkNeedLogin(context, MainHandler.LOGIN_REQUEST_CODE);
				// The loading screen opens only when the service says no login is needed;
				// otherwise the service handles login with LOGIN_REQUEST_CODE.
				if(!needLogin){
					context.startActivity(intent);
    			}
			} 
    	}else
    		ToastManager.showTextToast(context, R.string.scan_result_cannot_process);

	}
	
	@Override
	public boolean checkLogin(Context context,int requestCode) {
		boolean binderHasCreated = loginServiceBinder != null; 
		if (binderHasCreated) {
			return loginServiceBinder.checkNeedLogin(context, requestCode);
		}
		else {
			// Here false means the check could not run, so a caller cannot tell this apart from
			// "no login needed".
			Log.i(TAG, "loginServiceBinder == null");
		}
		return false;
	}
	
	@Override
	public void bindLogin(Context context, ServiceConnection conn){
		Intent intent = new Intent(context, LoginService.class);
		// With flags 0 the bind does not create the service, so the connection only completes once
		// the service is running.
		context.bindService(intent, conn, 0);
	}
	
	@Override
	public void unBindLogin(Context context, ServiceConnection conn) {
		// A null connection is ignored, and the binder is cleared only when an unbind actually
		// happens.
		if(conn != null){
			context.unbindService(conn);
			loginServiceBinder = null;
		}
	}
	
	private DownloadBookErrorProcessor downloadBookErrorProcessor;

	@Override
	public void onDownloadBookError(Context context, Book book, Throwable t) {
		// Created on the first error and kept for this instance's life, so error counts and the
		// dialog lock last across calls.
		if (downloadBookErrorProcessor == null){
			downloadBookErrorProcessor = new DownloadBookErrorProcessor();
		}
		downloadBookErrorProcessor.onDownloadBookError(context, book, t);
		
		// The low-space toast is added on top of the processor's handling.
		if (t instanceof NoMemoryException){
			ToastManager.showTextToast(context, Res.getResourceId(context, "string", "no_enough_space_for_book"));
		}
	}
	

	
	class DownloadBookErrorProcessor implements Runnable {

		/**
		 * Errors count only between 5 seconds and 10 minutes after the first one; after a dialog,
		 * no new one appears for 5 minutes.
		 */
		private static final long VALID_ERROR_MIN_TIME = 5 * 1000l;
		private static final long VALID_ERROR_MAX_TIME = 10 * 60 * 1000l;
		private static final long DIALOG_LOCK_TIME = 5 * 60 * 1000l;
		
		private CustomerDialog downloadErrorDlg;
		private int errorCount;
		private long firstErrorTime;
		private long lastShowDlgTime;
		private boolean hasShowDlg = false;
		
		public void onDownloadBookError(Context context, Book book, Throwable t) {
			// Network errors and a null throwable are not counted.
			if (!(t instanceof NetworkErrorException) && t != null) {
				this.errorCount++;
				
				// Example: errors at 0s, 2s and 3s; the third sees 3000 ms, not over 5000, so
				// nothing happens and the count stays 3; a fourth at 8s falls in the window, shows
				// the dialog and resets the count.
				if (errorCount == 1) {
					firstErrorTime = System.currentTimeMillis();
				} else if (errorCount >= 3) {
					
					// While locked, the count keeps rising but is not checked.
					if (!isDialogLocking()) {
						long timeFromFirstError = System.currentTimeMillis() - firstErrorTime;
				
						L.i("timeFromFirstError　" + timeFromFirstError);
						
						if (timeFromFirstError > VALID_ERROR_MIN_TIME && timeFromFirstError < VALID_ERROR_MAX_TIME) {
							errorCount = 0;
							FeedbackMessage fmsg = createFeedbackMessage(context, book, t);
					    	Bundle extras = new Bundle();
					    	extras.putSerializable("message", fmsg);
							showErrorDialog(context, extras);
							lastShowDlgTime = System.currentTimeMillis();
							hasShowDlg = true;
						}else if (timeFromFirstError >= VALID_ERROR_MAX_TIME) {
							// The reset leaves firstErrorTime as it is; the next error makes the
							// count 1 and records a new start time.
							errorCount = 0; //错误变得无效
						}
					}
				}
			}
		}
		
		private boolean isDialogLocking(){
			// Before any dialog, hasShowDlg is false, so nothing is locked.
			return hasShowDlg && (System.currentTimeMillis() - lastShowDlgTime < DIALOG_LOCK_TIME);
		}
		
		private FeedbackMessage createFeedbackMessage(Context context, Book book, Throwable t) {
				
				String info = null;
				String errorMsg = null;
				DownloadFileInfo downloadFileInfo = DownloadManager.getDownloadFileInfo(context, String.valueOf(book.getSsid()));
				// If there is no stored URL or the path server was unreachable, the report uses
				// the error message and the book protocol; otherwise it uses the exception class
				// and the real download URL.
				if(downloadFileInfo.getUrl() == null
					|| ( t.getMessage() != null && t.getMessage().contains("can't reach path server"))	) {
					errorMsg = t.getMessage();
					info = "downloadUrl=" + book.getBookProtocol();
				} else {
					errorMsg = t.getClass().getName();
					info = "downloadUrl=" + downloadFileInfo.getUrl();
				}
				
				String message = String.format("download book error: title=%s, ssid=%s, schoolId=%d, username=%s, ip=%s, error=%s", 
					book.getTitle(), book.getSsid(), getSchoolId(context), getUserName(context), DeviceUtil.getLocalIpAddress(), errorMsg);
				
                // The full stack trace is added to info, after the download URL.
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                info += ("&error=" + sw.toString());
                FeedbackMessage fmsg = new FeedbackMessage();
                fmsg.setContent(message);
                fmsg.setInfo(info);
                fmsg.setSign(1);
                fmsg.setMediaType(1);
                fmsg.setMessageType(1);
                fmsg.setState(1);
                fmsg.setTime(System.currentTimeMillis());
                fmsg.setOwner(SaveLoginInfo.getUsername(context));
                fmsg.setSchoolId(SaveLoginInfo.getSchoolId(context));
                L.i(fmsg.toString());
                return fmsg;
		}
		
		public void showErrorDialog(final Context context, final Bundle extras){
			//如果处于意见反馈界面，则不弹出该提示框
			ComponentName componentName = Utils.getAppTopActivity(context, ConstantModule.packageName);
			// No dialog while the user is already on the feedback screen.
			boolean inFeedBackPage = componentName != null 
					&& componentName.getClassName().equals(FeedbackActivity.class.getName());
			
			if(!inFeedBackPage){
				// The dialog is reused only while its owner activity is still alive; the owner is
				// set just after the first show.
				if(downloadErrorDlg !=null && !downloadErrorDlg.getOwnerActivity().isFinishing()){
						downloadErrorDlg.show();
				}else{
					downloadErrorDlg = new CustomerDialog(context);
					downloadErrorDlg.setMessage("图书下载失败，是否反馈给客服？")
					.setPositiveButton(R.string.yes, new  DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							//go to feedback page
					    	Intent intent = new Intent(context, FeedbackActivity.class);
					    	// These flags bring an existing feedback screen to the top instead of
					    	// stacking a new one.
					    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	intent.putExtras(extras);
							context.startActivity(intent);

						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
					downloadErrorDlg.setOwnerActivity((Activity) context);
				}
			}

		}
		
		@Override
		public void run() {
			
		}
		
	}

	@Override
	public void setLoginServiceBinder(IBinder service) {
		// Other binder types are ignored, and the earlier binder is kept.
		if(service != null && service instanceof LoginService.LoginServiceBinder){
			this.loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}
	}
}
