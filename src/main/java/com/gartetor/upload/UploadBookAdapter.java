/*
 * Fills recycled UploadView rows from a list of upload records and ties each row to its task in
 * UploadManager. getView inflates a row or reuses one, then bindView rebinds it only when the
 * row's current record has a different upid. A rebind moves the progress listener from the old
 * task id to the new one. The list is whatever object the caller passes to setBooks.
 */
package com.gartetor.upload;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.UploadOperation.UploadViewEventAdapter;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class UploadBookAdapter extends BaseAdapter {

	private Context mContext;
	private List<UploadFileInfo> books;
	private UploadViewEventAdapter eventAdapter;
	private LayoutInflater inflater;
	private final String TAG = UploadBookAdapter.class.getSimpleName();

	public UploadBookAdapter(Context context) {
		this.mContext = context;
		books = new ArrayList<UploadFileInfo>();
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The event adapter is set on every call, but the row is rebound only for a new upid. A reused
	 * row already showing the same upload keeps its listener and progress display.
	 */
	public void bindView(View view, Context context, int position) {
		UploadFileInfo newBook = books.get(position);
		((UploadView) view).setEventAdapter(eventAdapter);
		UploadFileInfo oldBook = ((UploadView) view).getBook();
		if (oldBook == null || !newBook.getUpid().equals(oldBook.getUpid())) {
			handleView(newBook, (UploadView) view);
		}
	}

	/**
	 * The old listener must be removed before clearOldInfo nulls the book; otherwise the old id is
	 * lost and the view keeps receiving the previous task's events.
	 */
	private void handleView(UploadFileInfo newBook, UploadView view) {
		// 更改监听器
		UploadFileInfo oldBook = view.getBook();
		if (oldBook != null) {
			String oldBookId = oldBook.getUpid();
			if (UploadManager.hasTask(oldBookId)) {
				UploadManager.removeListener(oldBookId, view);
			}
		}
		view.clearOldInfo();
		view.setBook(newBook);
		view.changeOutInfo(newBook);
		view.setOnClickListener(view);
		String newBookId = String.valueOf(newBook.getUpid());
		Log.i(TAG, "newBookId=" + newBookId);
		// Only tasks known to UploadManager get a listener; a finished or unknown id leaves the
		// row showing just its title.
		if (UploadManager.hasTask(newBookId)) {
			UploadManager.addListener(newBookId, view);
		}
		// A queued task shows the waiting text at once instead of waiting for its first callback.
		if (UploadManager.hasPendingTask(newBookId)) {
			view.onPending(newBookId);
		}
	}

	public int getCount() {
		return books.size();
	}

	public Object getItem(int position) {
		return books.get(position);
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int layoutId;
		layoutId = R.layout.book_upload_item;
		if (convertView == null) {
			view = inflater.inflate(layoutId, null);
		} else {
			view = convertView;
		}
		bindView(view, mContext, position);
		return view;
	}

	public void setEventAdapter(UploadViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	public List<UploadFileInfo> getBooks() {
		return books;
	}

	public void setBooks(List<UploadFileInfo> books) {
		this.books = books;
	}

}
