/*
 * Reads the protocol and parses usestyle from its query. It then builds an AsynPathRequest from
 * the user-name and uniqueId extras and shows a cancelable progress dialog. Finally it runs an
 * AsynPathRequestHelper whose overrides send success to onPathResponse and turn a failure into
 * setResult(code) plus finish, with no dialog of their own. onDestroy dismisses the progress
 * dialog if it is still showing.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.other.document.Book;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

/**
 * Asks the path server about a book protocol (extra "bookProtocal") and hands the answer back.
 * The protocol's "usestyle" says what the caller wants: 2 = download (the caller adds the book to the
 * shelf from the result), otherwise read online: the reader (extra "readerAction") is started with the
 * answer. The result is RESULT_OK with the extras usestyle, response (PathResponse) and bookProtocal,
 * or, on failure, the error code (AsynPathRequestHelper.ERROR_*) as result code.
 */
public class PathRequestActivity extends Activity {
	private static final String TAG = "PathRequestActivity";

	private String bookProtocol;
	private int usestyle;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bookProtocol = intent.getStringExtra("bookProtocal");
		if (TextUtils.isEmpty(bookProtocol)) {
			// An empty or missing protocol ends the activity at once, with the 400 code as the
			// result.
			setResult(AsynPathRequestHelper.ERROR_HTTP_400);
			finish();
			return;
		}
		usestyle = StringUtil.parseInt(NetUtil.getParam(bookProtocol, "usestyle"));

		String userName = intent.getStringExtra("userName");
		if (userName == null) {
			// The extra_user_name extra is used only when userName is absent.
			userName = intent.getStringExtra("extra_user_name");
		}
		AsynPathRequest pathClient = new AsynPathRequest();
		pathClient.setUserName(userName);
		pathClient.setUniqueId(intent.getStringExtra("uniqueId"));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		// Cancelling does not stop the worker thread. Its later answer is ignored, because
		// onPathResponse and onException both check isFinishing.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		progressDialog.show();

		// No HttpAsyncClient is set on pathClient, so request goes through NetUtil.
		new AsynPathRequestHelper() {
			@Override
			protected void proccesPathResponse(String protocol, PathResponse response) {
				onPathResponse(response);
			}

			@Override
			protected void onException(int errorCode, Exception e, PathResponse response) {
				// This picks the code the same way as the base onException: a nonzero server code
				// wins over errorCode.
				int code = response != null && response.getErrorCode() != 0 ? response.getErrorCode() : errorCode;
				Log.w(TAG, "path request failed: " + code, e);
				if (!isFinishing()) {
					// The error code becomes the activity's result code, which a caller can pass
					// to AsynPathRequestHelper.sendEmptyMessage.
					setResult(code);
					finish();
				}
			}
		}.setPathClient(pathClient).setContext(this).execute(bookProtocol);
	}

	private void onPathResponse(PathResponse response) {
		if (isFinishing()) {
			return;
		}
		// Every usestyle except 2 opens the reader first. RESULT_OK with the answer is returned in
		// both cases.
		if (usestyle != 2) {
			openReader(response);
		}
		Intent data = new Intent();
		data.putExtra("usestyle", usestyle);
		data.putExtra("response", response);
		data.putExtra("bookProtocal", bookProtocol);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Starts the reader on the online book, as ReaderEx.gotoBookReader does. */
	private void openReader(PathResponse response) {
		String readerAction = getIntent().getStringExtra("readerAction");
		// Without readerAction nothing is started, yet RESULT_OK is still returned.
		if (TextUtils.isEmpty(readerAction)) {
			return;
		}
		Book book = new Book();
		book.ssid = response.getSSId();
		book.title = response.getBookName();
		book.author = response.getAuthor();
		book.publisher = response.getPublisher();
		book.publishdate = response.getPublishDate();
		book.pageNum = response.getPages();
		book.bookProtocol = bookProtocol;
		book.fromType = Book.FROM_TYPE_ONLINE;
		book.extInfo = bookProtocol;

		Intent reader = new Intent(readerAction);
		// The reader intent is limited to this app's own package.
		reader.setPackage(getPackageName());
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The caller's extras are copied first, so the keys put below replace any that have
			// the same name.
			reader.putExtras(extras);
		}
		reader.putExtra("readtype", 1);
		reader.putExtra("resdata", response);
		reader.putExtra("ssid", response.getSSId());
		reader.putExtra("fromType", Book.FROM_TYPE_ONLINE);
		reader.putExtra("bookProtocal", bookProtocol);
		reader.putExtra("bookInfo", book);
		// A missing reader is only logged, and the result still goes back to the caller.
		try {
			startActivity(reader);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no reader for " + readerAction, e);
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
