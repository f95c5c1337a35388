/*
 * Receives a book from a peer over a Bluetooth or TCP socket and files it under the home folder,
 * reporting through notifications and progress broadcasts. acceptBookMsg reads the book's JSON
 * description and posts a notification whose intent starts AcceptFileService. acceptBookFile then
 * answers the sender with 1, reads an 8-byte size and the file bytes into a temporary file, and
 * replies 12 once the count matches. acceptBookCover stores the cover beside the book, and
 * acceptOver imports both into the shelf. The streams, sockets, book, target file and progress
 * record are fields shared by these calls, and each later step reads fields that an earlier one
 * set.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.Res;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class FileNotification {
	/**
	 * Put under "op" in the intent for AcceptFileService, marking a request to accept this book.
	 */
	public static final int ACCEPT_BOOK = 15;
	public static String TAG = "FileNotification";
	private BluetoothSocket bs;
	private DataInputStream dis;
	private DataOutputStream dos;
	private NotificationManager nm;
	private BookInfoUtil biu;
	private Service mContext;
	private Book mBook;
	private File mFile;
	/**
	 * Progress record carried in broadcasts; acceptBookMsg creates it with direction 1, and the
	 * broadcasting methods send whatever it holds at the time.
	 */
	private ProgressInfo pInfo;
	private Socket socket;

	/**
	 * An IOException while opening the streams is only printed, which leaves dis and dos null;
	 * acceptBookMsg checks for that and closes the socket.
	 */
	public FileNotification(BookInfoUtil biu, BluetoothSocket bs,
			Service mContext) {
		this.biu = biu;
		this.mContext = mContext;
		try {
			initConn(bs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public FileNotification(BookInfoUtil biu, Socket socket,
			Service mContext) {
		this.biu = biu;
		this.mContext = mContext;
		try {
			initConn(socket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notifyWhetherAcceptFile() {
		Intent mIntent = new Intent(mContext, AcceptFileService.class);
		Bundle myBundle = new Bundle();
		myBundle.putInt("op", ACCEPT_BOOK);
		myBundle.putSerializable("book", mBook);
		mIntent.putExtras(myBundle);
		// The book's hash code is both the request code and the notification id, so later
		// notifications for the same book replace this one, and FLAG_UPDATE_CURRENT gives a
		// matching pending intent the newest extras.
		PendingIntent pIntent = PendingIntent.getService(mContext,
				mBook.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "file_accept_tip"), mBook.title);
		baseNF.setLatestEventInfo(
				mContext,
				mContext.getString(Res.getResourceId(mContext, "string",
						"file_accept")),
				mContext.getString(Res.getResourceId(mContext, "string",
						"file_accept_tip"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
	}

	/**
	 * Needs mBook and pInfo from acceptBookMsg. The socket is closed before returning in every
	 * case: success, a rejected path or a failure.
	 */
	public void acceptBookFile() {
		Log.d("bookPath", String.valueOf(mBook.bookPath == null));
		// For a bookPath of /sdcard/a/MyBook.epub, fileName is MyBook.epub, filePath is MyBook,
		// and the book is written to homeFolder/MyBook/MyBook.epub; a name without a dot uses the
		// whole name as the folder name.
		String fileName = mBook.bookPath.substring(mBook.bookPath
				.lastIndexOf(File.separator) + 1);
		int dot = fileName.lastIndexOf(".");
		String filePath = dot < 0 ? fileName : fileName.substring(0, dot);
		File newPath = new File(ConstantModule.homeFolder, filePath);
		File baseDir = newPath.getAbsoluteFile().getParentFile();
		// Rejects any name that would resolve outside the home folder, such as "..", before
		// anything is created or written.
		if (baseDir == null
				|| !isInsideDir(baseDir, new File(newPath, fileName))) {
			notifyFail();
			closeSocket();
			return;
		}
		if (!newPath.isDirectory())
			newPath.mkdir();
		mFile = new File(newPath, fileName);
		// Bytes go to a _tmp file first, so an interrupted transfer never leaves a partial file
		// under the final name.
		File tempFile = new File(newPath, fileName + "_tmp");
		if (tempFile.isFile())
			tempFile.delete();
		FileOutputStream fos = null;
		try {
			// Writing 1 tells the sender to go ahead; it answers with the file size as a long,
			// followed by the bytes.
			dos.writeInt(1);
			long fileSize = dis.readLong();
			fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1000];
			int bl; // bytesRead
			long progress = 0;
			int temp = 0;
			notifyAccepting();
			pInfo.setBookSize((int) fileSize);
			final Intent intent = new Intent();
			intent.setAction("com.elnoren.showtransferprogress");
			final Bundle myBundle = new Bundle();
			myBundle.putInt("op", 13);
			myBundle.putSerializable("pInfo", pInfo);
			while ((bl = dis.read(buffer)) != -1) {
				fos.write(buffer, 0, bl);
				progress += bl;
				// temp counts reads, so op 13 is broadcast on the first read and every twelfth
				// after it, roughly every 12,000 bytes when reads fill the 1000-byte buffer.
				if (temp % 12 == 0) {
					pInfo.setCurProgress((int) progress);
					intent.putExtras(myBundle);
					mContext.sendBroadcast(intent);
				}
				temp++;
				// Completion is detected by byte count, not by end of stream: the old file is
				// replaced, bookPath is pointed at the new one, and 12 is sent as the
				// acknowledgment FileSend.sendBook waits for.
				if (progress == fileSize) {
					Log.d(TAG, "acceptFileOver...");
					if (mFile.isFile())
						mFile.delete();
					tempFile.renameTo(mFile);
					mBook.bookPath = mFile.getAbsolutePath();
					dos.writeInt(12);
					break;
				} else if (progress > fileSize) {
					Log.d(TAG, "progress:" + progress + ";fileSize:" + fileSize);
				}
			}
			// Reaching end of stream means the announced size was never matched, so it is handled
			// like an I/O error and reported through notifyFail.
			if (bl == -1)
				throw new IOException("accept error data");
		} catch (IOException e) {
			e.printStackTrace();
			notifyFail();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeSocket();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
	 * keeps /books from matching /books2/x. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator))
				dirPath += File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Uses the same notification id as the accept prompt, so it replaces that prompt with one that
	 * opens the transfer progress activity.
	 */
	private void notifyAccepting() {
		Intent mIntent = new Intent();
		mIntent.setAction("com.elnoren.booktransfer.TransferProgressActivity");
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "click_show_accept_progress"), mBook.title);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "file_accept")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"click_show_accept_progress"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
	}

	/**
	 * Reads one modified UTF-8 string holding the book as JSON, whose encoded form is limited to
	 * 65535 bytes by that format. It prepares the progress record with direction 1, where the
	 * sender uses 0, then asks the user. Any failure, including bad JSON, closes the socket.
	 */
	public void acceptBookMsg() {
		Log.d(TAG, "start acceptBookMsg()...");
		if (dos == null || dis == null) {
			closeSocket();
			return;
		}
		try {
			String bookStr = dis.readUTF();
			Book book = BookJsonUtil.fromJsonString(bookStr);
			setmBook(book);
			pInfo = new ProgressInfo();
			pInfo.setSsid(mBook.ssid);
			pInfo.setBookTitle(mBook.title);
			pInfo.setTransfer_direction(1);
			notifyWhetherAcceptFile();
		} catch (Exception e) {
			e.printStackTrace();
			closeSocket();
		}
		Log.d(TAG, "end acceptBookMsg()...");
	}

	/**
	 * Needs mFile from acceptBookFile, because the cover is stored as Cover.jpg in the book's
	 * folder. The cover has no length prefix: bytes are read until the sender closes the
	 * connection, as FileSend does after sendCover.
	 */
	public void acceptBookCover() {
		File coverFile = new File(mFile.getParentFile(), "Cover.jpg");
		File tempCoverFile = new File(mFile.getParentFile(), "Cover.jpg_tmp");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempCoverFile);
			byte[] buffer = new byte[1000];
			int bl; // bytesRead
			while ((bl = dis.read(buffer)) != -1) {
				fos.write(buffer, 0, bl);
			}
			if (coverFile.isFile())
				coverFile.delete();
			// The temporary copy replaces an existing cover only after the whole stream has been
			// read.
			tempCoverFile.renameTo(coverFile);
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after a read error as well, so the book is imported and reported as received
		// whether or not a new cover arrived.
		acceptOver();
	}

	/**
	 * Imports the received book and its file into the shelf, then posts the completion notice;
	 * notifyOver closes the socket too.
	 */
	public void acceptOver() {
		biu.importBooks2Shelf(mBook, mFile);
		notifyOver(mFile);
		closeSocket();
	}

	public void cancelAccept() {
		closeSocket();
	}

	/**
	 * Shows the failure under the book's notification id with an empty pending intent, and
	 * broadcasts op 14 so a progress screen can show the failed state.
	 */
	private void notifyFail() {
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "file_accept_fail"), mBook.title);
		Intent it = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "accept_fail")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"file_accept_fail"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
		Intent intent = new Intent();
		intent.setAction("com.elnoren.showtransferprogress");
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("pInfo", pInfo);
		myBundle.putInt("op", 14);
		intent.putExtras(myBundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Tapping the completion notice opens the received file in the reader; op 12 is broadcast as
	 * the finished state.
	 */
	private void notifyOver(File bookFile) {
		Intent mIntent = getOpenFileIntent(bookFile);
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				mBook.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification baseNF = new Notification();
		baseNF.defaults = Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.icon = Res.getResourceId(mContext, "drawable", "bookicon");
		baseNF.tickerText = mContext.getString(Res.getResourceId(mContext,
				"string", "file_accept_over"), mBook.title);
		baseNF.setLatestEventInfo(mContext, mContext.getString(Res
				.getResourceId(mContext, "string", "accept_over")), mContext
				.getString(Res.getResourceId(mContext, "string",
						"file_accept_over"), mBook.title), pIntent);
		nm.notify(mBook.hashCode(), baseNF);
		closeSocket();
		Intent intent = new Intent();
		intent.setAction("com.elnoren.showtransferprogress");
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("pInfo", pInfo);
		myBundle.putInt("op", 12);
		intent.putExtras(myBundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Names the reader activity explicitly, so the file opens there rather than in whatever app
	 * handles the type.
	 */
	private Intent getOpenFileIntent(File fileFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(fileFile);
		intent.setDataAndType(uri, "application/epub");
		ComponentName app = new ComponentName("com.elnoren",
				"com.elnoren.widget.ReaderEx");
		intent.setComponent(app);
		return intent;
	}

	public Book getmBook() {
		return mBook;
	}

	public void setmBook(Book mBook) {
		this.mBook = mBook;
	}

	private void closeConn() {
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

	/**
	 * Closes the streams and whichever socket initConn stored; a failing close is printed and does
	 * not stop the others.
	 */
	public void closeSocket() {
		closeConn();
		if (bs != null) {
			try {
				bs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			try {
				socket.close();
				Log.d(TAG, "closeSocket()...");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the socket before opening the streams, so closeSocket can still close it if getting a
	 * stream throws.
	 */
	public void initConn(Socket socket) throws IOException {
		this.socket = socket;
		dis = new DataInputStream(socket.getInputStream());
		dos = new DataOutputStream(socket.getOutputStream());
	}

	public void initConn(BluetoothSocket bs) throws IOException {
		this.bs = bs;
		dis = new DataInputStream(bs.getInputStream());
		dos = new DataOutputStream(bs.getOutputStream());
	}
}
