/*
 * Handler on the main looper. execute runs AsynPathRequest.request on a new thread and posts back
 * either the result or the thrown exception, so proccesPathResponse and onException always run on
 * the main thread. handleMessage sorts each message into success, a server error code carried in
 * the response, or a connect failure. Any other message code above RESULT_FIRST_USER is itself
 * taken as an error code. setPathClient must be called before execute; without it the worker's
 * exception is reported as ERROR_CONNECT.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.superlib.R;

/**
 * 向路径服务器请求书籍协议对应的书籍信息，并在主线程上交给 proccesPathResponse；
 * 出错时（请求失败，或 PathRequestActivity 返回的错误结果码经 sendEmptyMessage 送来）调用 onException，
 * 默认按错误码提示用户。
 */
public abstract class AsynPathRequestHelper extends Handler {
	private static final String TAG = "AsynPathRequestHelper";

	/** 书籍地址已过期，需重新取得书籍协议 */
	public static final int ERROR_PATH_EXPIRED = 300;
	public static final int ERROR_HTTP_400 = 400;
	/** 未登录或无权限 */
	public static final int ERROR_NOT_LOGIN = 401;
	/** 服务器上没有这本书 */
	public static final int ERROR_BOOK_NOT_FOUND = 404;
	public static final int ERROR_HTTP_500 = 500;
	/** 无法连接路径服务器 */
	public static final int ERROR_CONNECT = 600;

	/**
	 * These two message codes are matched before the default branch, so they never mix with the
	 * result codes handled there.
	 */
	private static final int MSG_RESPONSE = 0x50415401;
	private static final int MSG_EXCEPTION = 0x50415402;

	protected Context context;
	protected AsynPathRequest pathClient;
	/**
	 * Alerts are on by default: onException shows a dialog unless setAlert(false) was called.
	 */
	private boolean alert = true;

	public AsynPathRequestHelper() {
		// The main looper is used so that the worker's messages are handled on the UI thread, even
		// if the helper was built on another thread.
		super(Looper.getMainLooper());
	}

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public AsynPathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}

	/** 出错时是否弹出提示 */
	public AsynPathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}

	/** 在后台线程上请求路径服务器 */
	public void execute(final String bookProtocol) {
		// Each call starts its own thread, so concurrent calls run in parallel and each posts its
		// own message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PathResponse response = pathClient.request(bookProtocol);
					// The protocol travels with the response so that the main thread knows which
					// request this answer belongs to.
					obtainMessage(MSG_RESPONSE, new Object[] { bookProtocol, response }).sendToTarget();
				} catch (Exception e) {
					Log.w(TAG, "path request " + bookProtocol, e);
					obtainMessage(MSG_EXCEPTION, e).sendToTarget();
				}
			}
		}, TAG).start();
	}

	/** 成功取得书籍信息 */
	protected abstract void proccesPathResponse(String bookProtocol, PathResponse response);

	/**
	 * 请求失败。errorCode 为错误码（见 ERROR_*），response 为服务器的错误应答（可能为 null）。
	 */
	protected void onException(int errorCode, Exception e, PathResponse response) {
		// Nothing is shown unless alerts are on and the context is an Activity that is not
		// finishing.
		if (!alert || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		// A nonzero server code overrides the caller's code. For example, a response code of 404
		// with an errorCode of 600 shows the book-not-found text.
		int code = response != null && response.getErrorCode() != 0 ? response.getErrorCode() : errorCode;
		String msg = context.getString(messageOf(code));
		if (response != null && response.getErrorMsg() != null) {
			// The server's own message is added on a new line below the local text.
			msg += "\n" + response.getErrorMsg();
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.pathserver_error)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static int messageOf(int code) {
		switch (code) {
		case ERROR_HTTP_400:
			return R.string.pathserver_http_error_400;
		case ERROR_NOT_LOGIN:
			return R.string.pathserver_not_login;
		case ERROR_BOOK_NOT_FOUND:
			return R.string.pathserver_book_not_found_500;
		case ERROR_HTTP_500:
			return R.string.pathserver_http_error_500;
		case ERROR_CONNECT:
			return R.string.pathserver_http_error_connect;
		// Any other code, for example 300, gets the generic error text.
		default:
			return R.string.pathserver_error;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RESPONSE: {
			Object[] result = (Object[]) msg.obj;
			String bookProtocol = (String) result[0];
			PathResponse response = (PathResponse) result[1];
			// A null response is handled like a failed connection.
			if (response == null) {
				onException(ERROR_CONNECT, null, null);
			} else if (response.getErrorCode() != 0) {
				onException(response.getErrorCode(), null, response);
			} else {
				proccesPathResponse(bookProtocol, response);
			}
			break;
		}
		case MSG_EXCEPTION:
			onException(ERROR_CONNECT, (Exception) msg.obj, null);
			break;
		default:
			// Activity 结果码：RESULT_CANCELED(0) 与 RESULT_FIRST_USER(1) 以下不是错误，其余为错误码
			if (msg.what > Activity.RESULT_FIRST_USER) {
				// For example, a result code of 404 passed in through sendEmptyMessage reaches
				// onException with no exception and no response.
				onException(msg.what, null, null);
			}
			break;
		}
	}
}
