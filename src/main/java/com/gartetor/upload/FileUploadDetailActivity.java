/*
 * Shows the uploads of one type, read from the SQLite uploading store, in a list and tells the
 * caller whether any upload finished. onCreate takes the type from the "type" extra, defaulting to
 * books, and loads the rows into uploadFileList. It hands that same list object to
 * UploadBookAdapter, so removals here change what the adapter shows once it is notified. Each row
 * view calls back into this activity for cancel, remove and finish events, and registers through
 * addWindowListener. onPause and onResume forward hidden and shown events to those views through
 * WindowEventMgr.
 */
package com.gartetor.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.UploadOperation.UploadViewEventAdapter;
import com.gartetor.upload.UploadOperation.WindowListener;
import com.gartetor.upload.book.BookUploadProvider;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.superlib.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 上传管理页
 */
public class FileUploadDetailActivity extends DefaultActivity implements OnClickListener, UploadViewEventAdapter {

	private ListView lvUploading;
	private TextView tvTitle = null;
	private TextView tvText;
	private TextView tvTips;
	private ImageView iv_item;
	private ImageView btnBack = null;
	private UploadBookAdapter uploadBookAdapter;
	private Context mContext;
	private GestureDetector gestureDetector;
	private GestureRelativeLayout subscriptionContentConter;
	private SqliteUploadingDao uploadingDao;
	private BookUploadProvider bookUploadProvider;
	private View view_no_content;
	private List<UploadFileInfo> uploadFileList;
	/**是否已完成过上传任务，退出时返回给调用方*/
	private boolean hasTaskFinsihed;
	/**
	 * Holds the row views registered while they are attached to the window, so pause and resume
	 * can reach every visible row.
	 */
	private WindowEventMgr windowEventMgr = new WindowEventMgr();
	
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_upload_detail);
		mContext = this;
		injectView();
		
		// The type picks both the title and which rows getAllUploading returns; onFinishUpload
		// queries again with this same type.
		type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
		if (type == UploadFileInfo.bookType) {
			tvTitle.setText(R.string.upload_detail);
		} else {
			tvTitle.setText(R.string.upload_audio_detail);
		}
		
		hasTaskFinsihed = false;
		bookUploadProvider = new BookUploadProvider();
		bookUploadProvider.bridge(mContext);
		uploadingDao = SqliteUploadingDao.getInstance(mContext);
		uploadFileList = uploadingDao.getAllUploading(type);
		uploadBookAdapter = new UploadBookAdapter(mContext);
		uploadBookAdapter.setEventAdapter(this);
		// setBooks stores this list reference itself, so the adapter and this activity share one
		// list.
		uploadBookAdapter.setBooks(uploadFileList);
		lvUploading.setAdapter(uploadBookAdapter);
		// Checked only here; later removals from the list do not toggle the empty view.
		if (uploadFileList.size() == 0) {
			view_no_content.setVisibility(View.VISIBLE);
		}
	}

	private void injectView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.title);
		tvText = (TextView) findViewById(R.id.tvText);
		tvText.setText(R.string.no_uploading);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvTips.setText("");
		iv_item = (ImageView) findViewById(R.id.iv_item);
		iv_item.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(this);
		lvUploading = (ListView) findViewById(R.id.lvUpload);
		view_no_content = findViewById(R.id.view_no_content);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A right fling closes the screen without calling setResult, unlike the back button and
		// back key.
		this.gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {
				FileUploadDetailActivity.this.finish();
				FileUploadDetailActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	}

	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			this.finishWithDataAndAnim();
			
		}
	}
	
	@Override
	public void onBackPressed() {
		finishWithDataAndAnim();
	}
	
	/**
	 * Always reports RESULT_OK; the caller reads "uploadFinished" to learn whether at least one
	 * upload completed while this screen was open.
	 */
	private void finishWithDataAndAnim() {
		Intent data = new Intent();
		data.putExtra("uploadFinished", this.hasTaskFinsihed);
		setResult(Activity.RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	protected void onDestroy() {
		// Releases the provider that was bridged to this context in onCreate.
		bookUploadProvider.destroy();
		super.onDestroy();
	}

	/**
	 * Stops the task and deletes its stored row; the list row goes away later, when the view
	 * receives onCancel and calls onRemoveUpload.
	 */
	public void onCanceUpload(UploadFileInfo uploadFileInfo) {
		bookUploadProvider.cancelTask(uploadFileInfo.getUpid());
		uploadingDao.delete(uploadFileInfo.getUpid());
	}

	public void onRemoveUpload(UploadFileInfo uploadFileInfo) {
		uploadFileList.remove(uploadFileInfo);
		uploadBookAdapter.notifyDataSetChanged();
	}

	/**
	 * Queries the store again instead of checking the in-memory list, so the screen closes only
	 * when no uploads of this type remain stored. For example, when the last of two uploads
	 * finishes, the query returns 0 rows and the screen exits with uploadFinished true.
	 */
	public void onFinishUpload(UploadFileInfo uploadFileInfo) {
		uploadFileList.remove(uploadFileInfo);
		uploadBookAdapter.notifyDataSetChanged();
		hasTaskFinsihed = true;
		if (uploadingDao.getAllUploading(type).size() == 0) {
			finishWithDataAndAnim();
		}
	}

	
	public void addWindowListener(WindowListener l) {
		windowEventMgr.addWindowListener(l);
	}

	
	public void removeWindowListener(WindowListener l) {
		windowEventMgr.removeWindowListener(l);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each UploadView answers onWindowHidden by removing its UploadManager listener.
		windowEventMgr.fireWindowHiddenEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		windowEventMgr.fireWindowShowEvent();
	}


	/**
	 * Implements the row-event interface only for its window-listener methods; its three upload
	 * callbacks throw UnsupportedOperationException.
	 */
	class WindowEventMgr implements UploadViewEventAdapter {
		/**
		 * Views add and remove themselves from attach and detach callbacks while the fire methods
		 * iterate over this list.
		 */
		List<WindowListener> listeners = Collections.synchronizedList(new LinkedList<WindowListener>());

		
		public void addWindowListener(WindowListener l) {
			listeners.add(l);
		}

		
		public void removeWindowListener(WindowListener l) {
			listeners.remove(l);
		}

		public void fireWindowHiddenEvent() {
			for (WindowListener l : listeners) {
				l.onWindowHidden();
			}
		}

		public void fireWindowShowEvent() {
			for (WindowListener l : listeners) {
				l.onWindowShow();
			}
		}

		public void onCanceUpload(UploadFileInfo uploadFileInfo) {
			throw new UnsupportedOperationException();
		}

		public void onRemoveUpload(UploadFileInfo uploadFileInfo) {
			throw new UnsupportedOperationException();
		}

		public void onFinishUpload(UploadFileInfo uploadFileInfo) {
			throw new UnsupportedOperationException();
		}

	}
}
