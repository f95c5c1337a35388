/*
 * Downloads a PDF named by the "url" extra into the app's download folder on a background thread,
 * then opens it in the reader screen and closes itself. LoadingThread chooses a file name, reuses
 * an existing file, or else downloads into a .temp file, checks the content is a PDF and renames
 * it into place. Results reach the handler as DOWNLOAD_OK with the path or DOWNLOAD_ERROR with an
 * optional message; both end this screen. onDestroy sets the thread's finished flag so it stops
 * posting results.
 */
package com.gartetor.scholarship.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.elnoren.core.DefaultActivity;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.scholarship.R;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 下载在线pdf文件并用阅读器打开
 *
 */
public class ReadOnlinePdf extends DefaultActivity {

	private static final int DOWNLOAD_OK = 0;
	private static final int DOWNLOAD_ERROR = 1;

	private String downloadPath;
	private LoadingThread downloadThread;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_path);
		downloadPath = ConstantModule.homeFolder + "/download";
		File filePath = new File(downloadPath);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		downloadThread = new LoadingThread(url, null);
		downloadThread.start();
	}

	class LoadingThread extends Thread {
		private String url;
		private String fileName;
		/**
		 * Set by finish() from onDestroy; it is checked before posting results so a closed screen
		 * gets no further outcome.
		 */
		private boolean finished = false;

		public LoadingThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
			finished = false;
		}

		@Override
		public void run() {
			// A dxid query parameter names the file, e.g. dxid=123 gives "123.pdf"; without one,
			// the MD5 of the URL is used.
			if (fileName == null) {
				String dxid = NetUtil.getParam(url, "dxid");
				if (dxid == null || dxid.equals("")) {
					fileName = Md5Util.strToMd5(url) + ".pdf";
				} else {
					fileName = dxid + ".pdf";
				}
			}
			File file = new File(downloadPath, fileName);
			// A name whose path resolves outside the download folder, e.g. a dxid containing
			// "../", is replaced by the MD5 name.
			if (!isInsideFolder(file, downloadPath)) {
				fileName = Md5Util.strToMd5(url) + ".pdf";
				file = new File(downloadPath, fileName);
			}
			// An already downloaded file is opened without fetching again.
			if (file.exists()) {
				handler.obtainMessage(DOWNLOAD_OK, file.getAbsolutePath())
						.sendToTarget();
			} else {
				File savedFile = new File(downloadPath, Md5Util.strToMd5(url)
						+ ".temp");
				if (!savedFile.exists()) {
					try {
						savedFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				long downloadSize = 0;
				boolean done = false;
				try {
					// Both branches set done, so at most one download attempt is made.
					while (!finished && !done) {
						downloadSize = NetUtil.downloadFile(url, savedFile);
						Log.v("wsg", "downloadSize == " + downloadSize);
						if (downloadSize > 0) {
							done = true;
							int len = (int) savedFile.length();
							byte[] datas = new byte[len];
							FileInputStream is = null;
							try {
								is = new FileInputStream(savedFile);
								is.read(datas);
								String str = new String(datas);
								// A PDF starts with the "%PDF" signature; any other body is
								// treated as an error page, and one containing "暂不提供全文" gets a
								// specific message.
								if (str.startsWith("%PDF")
										|| str.startsWith("%pdf")) {
									savedFile.renameTo(file);
									if (!finished) {
										handler.obtainMessage(DOWNLOAD_OK, file.getAbsolutePath()).sendToTarget();
									}
								} else {
									if (!finished) {
										String error = null;
										if (str.contains("暂不提供全文")) {
											error = getString(R.string.no_online_resource_try_transmit);
										}
										handler.obtainMessage(DOWNLOAD_ERROR,
												error).sendToTarget();
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// Runs after the rename too; by then the temp path no longer
								// exists, so only a rejected download is removed.
								savedFile.delete();
							}
							continue;
						} else {
							done = true;
							if (!finished) {
								handler.obtainMessage(DOWNLOAD_ERROR)
										.sendToTarget();
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
				}
			}
		}

		public void finish() {
			finished = true;
		}

	}

	/**
	 * Canonical paths resolve ".." and links; the separator is appended so a sibling such as
	 * "download2" does not match "download". An IOException counts as outside.
	 */
	private boolean isInsideFolder(File file, String folder) {
		try {
			String base = new File(folder).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_OK:
				String bookPath = (String) msg.obj;
				openBook(bookPath);
				finish();
				break;
			case DOWNLOAD_ERROR:
				if (msg.obj != null) {
					ToastManager
							.showTextToast(ReadOnlinePdf.this, (String) msg.obj);
				} else {
					ToastManager.showTextToast(ReadOnlinePdf.this, "获取文件失败");
				}
				finish();
				break;
			}
		}
	};

	/**
	 * 打开book
	 * 
	 * @param bookPath
	 */
	protected void openBook(String bookPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("file://" + bookPath));
		intent.putExtra("fromJCXT", false);
		intent.putExtra("title", title);
		intent.putExtra("deleteAfterRead", getIntent()
				.getBooleanExtra("deleteAfterRead", false));
		intent.setClass(this, ReaderEx4Phone.class);
		startActivity(intent);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onDestroy() {
		if (downloadThread != null)
			downloadThread.finish();
		super.onDestroy();
	}
}
