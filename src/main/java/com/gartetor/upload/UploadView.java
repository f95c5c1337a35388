/*
 * Row view that shows one upload's title, byte counts, percent and a cancel button, and receives
 * UploadManager progress callbacks as a DownloadListener. Callbacks whose id matches the bound
 * book compute the progress fields and post a message code to handler. The handler updates the
 * widgets and forwards finish, cancel and error to the event adapter. The view registers as a
 * WindowListener while attached and drops its UploadManager listener when the window is hidden.
 */
package com.gartetor.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.UploadOperation.UploadViewEventAdapter;
import com.gartetor.upload.UploadOperation.WindowListener;
import com.superlib.R;

import java.text.DecimalFormat;

/**
 * 上传进度显示控件
 */
public class UploadView extends LinearLayout implements OnClickListener, DownloadListener, WindowListener {

	LayoutInflater inflater;
	TextView titleView;
	Button btnCance;
	private TextView tvLoadSize;
	private ProgressBar progressBar;
	private Context mContext = null;
	private UploadFileInfo book;
	/**
	 * Percent from 0 to 100, written by the callbacks and read when the handler draws.
	 */
	private int processValue = 0;
	private String processText;
	protected final String TAG = UploadView.class.getSimpleName();
	private UploadViewEventAdapter eventAdapter;
	private long totalBytes;

	private static final DecimalFormat dfFolat = new DecimalFormat("#.#");
	/**
	 * Two decimals with thousands grouping, used by bytesString.
	 */
	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	public UploadView(Context context) {
		this(context, null);
	}

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.tvUploadtitle);
		tvLoadSize = (TextView) findViewById(R.id.tvLoadSize);
		progressBar = (ProgressBar) findViewById(R.id.uploadProgressBar);
		btnCance = (Button) findViewById(R.id.btnCanceUpload);
		btnCance.setOnClickListener(this);
	}

	public void setBook(UploadFileInfo book) {
		this.book = book;
	}

	public void changeOutInfo(UploadFileInfo book) {
		titleView.setText(book.getTitle());
	}

	/**
	 * Resets the row before it is bound to another upload.
	 */
	public void clearOldInfo() {
		book = null;
		processValue = 0;
	}

	public UploadFileInfo getBook() {
		return book;
	}

	/**
	 * Cancel only forwards the request; the row disappears later, after UploadManager reports
	 * onCancel and CANCE_UPLOAD reaches the handler.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnCanceUpload) {
			eventAdapter.onCanceUpload(book);
		}
	}

	public void setEventAdapter(UploadViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	/**
	 * Truncates to one decimal. For example, 1,572,864 bytes gives 1 whole megabyte plus
	 * 524,288*10/1,048,576 = 5, so "1.5M"; 500 bytes gives "500b".
	 */
	public String formate(long bytes) {
		return (bytes / 1024 > 0 ? (bytes / (1024 * 1024) > 0 ? (bytes / (1024 * 1024) + "." + (bytes % (1024 * 1024) * 10 / (1024 * 1024)) + "M")
				: (bytes / 1024 + "." + (bytes % 1024 * 10 / 1024) + "k")) : bytes + "b");
	}

	protected String processText(int exsitBytes, int totalBytes) {
		return bytesString(exsitBytes) + "/" + bytesString(totalBytes);
	}

	protected ViewGroup getProcessContainer() {
		return this;
	}

	/**
	 * Divides by 1024 until below 1024 or at the "T" unit. For example, 1536 becomes 1.5, giving
	 * "1.50K".
	 */
	String bytesString(int btyes) {
		String[] units = { "B", "K", "M", "G", "T" };
		float size = btyes;
		int counter = 0;
		while (counter < units.length - 1 && size >= 1024) {
			size /= 1024;
			counter++;
		}
		return df.format(size) + units[counter];
	}

	/**
	 * A Handler built without a Looper uses the constructing thread's Looper, so widget updates
	 * run on the thread that created the view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_START:
				break;
			case UPLOADING:
				// Drops queued duplicate progress messages; the fields already hold the newest
				// values, so only one redraw is needed.
				handler.removeMessages(UPLOADING);
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText(processText + "(" + String.format("%d%%", processValue) + ")");
				progressBar.setProgress(processValue);
				break;
			case UPLOAD_FINISHED:
				eventAdapter.onFinishUpload(book);
				break;
			case PAUSE_UPLOAD:
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText(String.format("%d%%", processValue));
				progressBar.setProgress(processValue);
				break;
			case TOTAL_LENGTH:

				tvLoadSize.setText(String.format("%d%%", processValue));
				progressBar.setProgress(processValue);
				tvLoadSize.setVisibility(View.VISIBLE);
				break;
			case RESUME_UPLOAD:
				Log.i(TAG, "resume download");
				tvLoadSize.setText(String.format("%d%%", processValue));
				progressBar.setProgress(processValue);
				tvLoadSize.setVisibility(View.VISIBLE);
				break;
			case CANCE_UPLOAD:
				eventAdapter.onRemoveUpload(book);
				break;
			case PENDING_UPLOAD:
				tvLoadSize.setText("等待");
				break;
			case UPLOAD_ERROR:
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText("上传出错");
				eventAdapter.onRemoveUpload(book);
				break;
			}
		};
	};

	public void onCancel(String id) {
		// Id checks matter because a recycled row may still receive events for another task.
		if (id.equals(book.getUpid())) {
			handler.sendEmptyMessage(CANCE_UPLOAD);
		}
	}

	public void onStart(String id) {
		handler.sendEmptyMessage(UPLOAD_START);
	}

	public void onProgress(String id, long existLength, long totalLength, long speed) {
		if (id.equals(book.getUpid())) {
			totalBytes = totalLength;
			// For example, 250 of 1000 bytes gives 25; a total of 0 gives 0 instead of dividing.
			processValue = totalBytes == 0 ? 0 : (int) ((float) existLength * 100 / totalLength);
			processText = processText((int) existLength, (int) totalBytes);

			handler.sendEmptyMessage(UPLOADING);
		}
	}

	/**
	 * The finish message stays queued while any pending progress, pause or resume messages are
	 * removed, so no stale progress draws after completion.
	 */
	public void onCompleted(String id) {
		if (id.equals(book.getUpid())) {
			handler.sendEmptyMessage(UPLOAD_FINISHED);
			handler.removeMessages(UPLOADING);
			handler.removeMessages(PAUSE_UPLOAD);
			handler.removeMessages(RESUME_UPLOAD);

		}
	}

	public void onError(String id, Throwable error) {
		if (id.equals(book.getUpid())) {
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}
	}

	public void onCoverFinished() {

	}

	public void onPending(String id) {
		if (id.equals(book.getUpid())) {
			handler.sendEmptyMessage(PENDING_UPLOAD);
		}
	}

	/**
	 * Returns false after updating the percent; it is the only callback here that does not compare
	 * the id.
	 */
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		totalBytes = totalLength;
		processValue = totalBytes == 0 ? 0 : (int) ((float) existLength * 100 / totalLength);

		handler.sendEmptyMessage(TOTAL_LENGTH);
		return false;
	}

	/**
	 * onWindowShow adds nothing back, so this row gets no further progress events until the
	 * adapter binds it to a different upid.
	 */
	public void onWindowHidden() {
		if (book != null) {
			UploadManager.removeListener(book.getUpid(), this);
		}
	}

	public void onWindowShow() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration needs the event adapter, which bindView sets before getView returns the
		// row.
		if (eventAdapter != null) {
			eventAdapter.addWindowListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (eventAdapter != null) {
			eventAdapter.removeWindowListener(this);
		}
	}

	/**
	 * Message codes that the callbacks post to handler.
	 */
	public static final int UPLOAD_START = 0;
	public static final int UPLOADING = 1;
	public static final int UPLOAD_FINISHED = 2;
	public static final int PAUSE_UPLOAD = 3;
	public static final int RESUME_UPLOAD = 4;
	public static final int CANCE_UPLOAD = 5;
	public static final int PENDING_UPLOAD = 6;
	public static final int UPLOAD_ERROR = 7;
	public static final int TOTAL_LENGTH = 8;

}
