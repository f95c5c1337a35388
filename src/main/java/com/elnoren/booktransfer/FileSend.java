/*
 * Sends a book to a peer, as the counterpart of the receiving side: run offers the book, streams
 * the file once the peer accepts, then reconnects to send the cover, updating notifications and
 * progress broadcasts along the way. Subclasses supply the transport through createConn, which
 * must set dis and dos, and through closeSocket. A broadcast receiver registered in the
 * constructor lets another component cancel the send for this book. sendEnd unregisters it after a
 * sent cover or after an exception in run.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.Res;
import com.elnoren.other.document.Book;
import com.elnoren.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class FileSend implements Runnable {
	private static final String TAG = "FileSend";
	protected NotificationManager nm;
	protected Context mContext;
	protected Book mBook;
	protected File mFile;
	protected DataInputStream dis;
	protected DataOutputStream dos;
	private BroadcastReceiver bcr;
	private ProgressInfo pInfo;

	protected FileSend(Book book, Context context) {
		this.mContext = context;
		this.mBook = book;
		// A missing or blank bookPath is filled from Util.getBookFile and written back into the
		// Book itself, so the JSON sent to the peer and later steps carry it.
		if (book.bookPath == null || "".equals(book.bookPath.trim())) {
			File bookFile = Util.getBookFile(book);
			book.bookPath = bookFile.getAbsolutePath();
		}
		pInfo = new ProgressInfo();
		pInfo.setSsid(mBook.ssid);
		pInfo.setBookTitle(mBook.title);
		// Direction 0 marks sending; the receiving side uses 1.
		pInfo.setTransfer_direction(0);
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.elnoren.sendcontrol");
		bcr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "action:" + action);
				if ("com.elnoren.sendcontrol".equals(action)) {
					Bundle myBundle = intent.getExtras();
					int op = myBundle.getInt("op", -1);
					String ssid = myBundle.getString("ssid");
					// Only op 11 with this book's ssid cancels, so receivers for several sends can
					// coexist. cancelSend runs on a new thread because onReceive runs on the main
					// thread, and cancelSend sleeps and does socket I/O.
					if (mBook.ssid.equals(ssid) && op == 11) {
						new Thread(new Runnable() {
							public void run() {
								cancelSend();
							}
						}).start();
					}
				}
			}
		};
		mContext.registerReceiver(bcr, itf);
	}

	protected FileSend() {
	}

	/**
	 * Returns at once until the subclass has connected, because dis and dos stay null before that.
	 */
	public void run() {
		Log.d(TAG, "run......");
		if (dis == null || dos == null)
			return;
		try {
			if (sendBook()) {
				// sendBook has closed the first connection, so the cover goes over a new one after
				// a one-second pause.
				Thread.sleep(1000);
				createConn();
				sendCover();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyFail();
			sendEnd();
		}
	}

	/**
	 * Writes op 2 and the book as JSON, then waits for the receiver's status: 1 means accepted and
	 * 2 means refused. Any other status sends no file, closes the connection and still returns
	 * true.
	 */
	protected boolean sendBook() throws Exception {
		dos.writeInt(2);
		String bookStr = BookJsonUtil.toJsonString(mBook);
		dos.writeUTF(bookStr);
		int status = dis.readInt();
		if (status == 1) {
			mFile = new File(mBook.bookPath);
			long fileSize = mFile.length();
			// The size goes first because the receiver stops reading once its byte count reaches
			// this value.
			dos.writeLong(fileSize);
			pInfo.setBookSize((int) fileSize);
			byte[] buffer = new byte[1000];
			FileInputStream fis = new FileInputStream(mFile);
			int bl; // bytesRead
			long progress = 0;
			int temp = 0;
			notifySending();
			final Intent intent = new Intent();
			intent.setAction("com.elnoren.showtransferprogress");
			final Bundle myBundle = new Bundle();
			myBundle.putInt("op", 13);
			myBundle.putSerializable("pInfo", pInfo);
			while ((bl = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, bl);
				progress += bl;
				// Same cadence as on the receiving side: the first chunk, then every twelfth.
				if (temp % 12 == 0) {
					pInfo.setCurProgress((int) progress);
					intent.putExtras(myBundle);
					mContext.sendBroadcast(intent);
				}
				temp++;
			}
			fis.close();
			// The receiver writes 12 only after counting exactly fileSize bytes; any other reply
			// raises an exception, and run reports the failure.
			if (dis.readInt() == 12) {
				Log.d(TAG, "sendFileOver...");
			} else {
				throw new Exception("accept fail!");
			}
		} else if (status == 2) {
			notifyFail();
			closeSocket();
			return false;
		}
		closeSocket();
		return true;
	}

	private void notifySending() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elnoren.booktransfer.TransferProgressActivity");
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "click_show_send_progress"), mBook.title);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "book_send")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"click_show_send_progress"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
	}

	/**
	 * Op 3 is followed by the ssid and the raw image with no length prefix; the receiver reads
	 * until the connection closes, which sendOver triggers through sendEnd. Op 4 with the ssid
	 * says there is no Cover.jpg beside the book.
	 */
	protected void sendCover() throws IOException {
		File fileDir = mFile.getParentFile();
		File fileCover = new File(fileDir, "Cover.jpg");
		if (fileCover.isFile()) {
			dos.writeInt(3);
			dos.writeUTF(mBook.ssid);
			FileInputStream fis = new FileInputStream(fileCover);
			long coverSize = fileCover.length();
			Log.d(TAG, "coverSize:" + coverSize);
			byte[] buffer = new byte[1000];
			int bl; // bytesRead
			while ((bl = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, bl);
			}
			fis.close();
		} else {
			dos.writeInt(4);
			dos.writeUTF(mBook.ssid);
		}
		sendOver();
	}

	protected void sendOver() {
		notifyOver();
		sendEnd();
	}

	public void notifyOver() {
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "file_send_over"), mBook.title);
		Intent it = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "send_over")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"file_send_over"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
		Intent intent = new Intent();
		intent.setAction("com.elnoren.showtransferprogress");
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("pInfo", pInfo);
		myBundle.putInt("op", 12);
		intent.putExtras(myBundle);
		mContext.sendBroadcast(intent);
	}

	public void notifyFail() {
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "file_send_fail"), mBook.title);
		Intent it = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "send_fail")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"file_send_fail"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
		Intent intent = new Intent();
		intent.setAction("com.elnoren.showtransferprogress");
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("pInfo", pInfo);
		myBundle.putInt("op", 14);
		intent.putExtras(myBundle);
		mContext.sendBroadcast(intent);
	}

	protected void closeConn() {
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendEnd() {
		Log.d(TAG, "sendEnd......");
		if (bcr != null) {
			try {
				mContext.unregisterReceiver(bcr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeSocket();
	}

	/**
	 * Closing the current socket first makes a transfer blocked in run stop with an error. After
	 * half a second, a new connection carries op 5 and the ssid to the receiver, and the finally
	 * block closes that connection as well.
	 */
	private void cancelSend() {
		closeSocket();
		try {
			Thread.sleep(500);
			createConn();
			dos.writeInt(5);
			dos.writeUTF(mBook.ssid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket();
		}
	}

	/**
	 * Must open the transport and set dis and dos; run calls it again for the cover, and
	 * cancelSend calls it for the cancel message.
	 */
	public abstract void createConn() throws Exception;

	public abstract void closeSocket();
}
