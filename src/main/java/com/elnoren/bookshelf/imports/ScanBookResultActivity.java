/*
 * Shows a scan's result as one flat list: each folder row is followed by its files, and the
 * folder's childCount is set to how many files were found in it. For a book scan, each file not
 * yet on the shelf starts selected, taps toggle the selection, and the import button runs an
 * ImportBooksTask that closes the activity when it ends. For any other scan type the list can't be
 * selected, and a tap passes the file's path and the scan type to BookShelfManager.onUploadAction.
 * The rows list and the selected set are the same objects the adapter reads.
 */
package com.elnoren.bookshelf.imports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.R;
import com.elnoren.core.DefaultActivity;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The files a scan found (extra "files": {"data": folders holding the files found in them};
 * extra "scanType"), listed folder by folder. For a book scan the selected files are imported
 * to the shelf; for an upload scan a file is chosen and handed to the upload form.
 * Returns RESULT_OK once something was imported or uploaded.
 */
public class ScanBookResultActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * onActivityResult looks for this request code; a result carrying it with RESULT_OK sets this
	 * activity's result to OK and closes it.
	 */
	private static final int UPLOAD_REQUEST_CODE = 65281;

	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private int scanType;
	private final List<ImportFileInfo> rows = new ArrayList<ImportFileInfo>();
	private final Set<ImportFileInfo> selected = new LinkedHashSet<ImportFileInfo>();
	private ImportFileAdapter adapter;
	private Button btnImport;
	private ProgressBar pbLoading;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_book_result);
		// When the extra is missing, the screen behaves as a book scan.
		scanType = getIntent().getIntExtra("scanType", ScanBookPopupWindow.SCAN_BOOK_TYPE);
		Map<String, List<ImportFileInfo>> files = (Map<String, List<ImportFileInfo>>) getIntent()
				.getSerializableExtra("files");
		// A missing extra or a missing "data" key leaves rows empty, and the list's empty view is
		// shown instead.
		List<ImportFileInfo> folders = files == null ? null : files.get("data");
		if (folders != null) {
			for (ImportFileInfo folder : folders) {
				// This overwrites childCount with the number of files the scan found, not the
				// number of entries in the folder on disk.
				folder.setChildCount(folder.getChildren().size());
				rows.add(folder);
				for (ImportFileInfo file : folder.getChildren()) {
					rows.add(file);
					// Files to import start out selected; for example, 3 new files out of 5 found
					// give an enabled button with a count of 3.
					if (isBookScan() && !file.isImported()) {
						selected.add(file);
					}
				}
			}
		}

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(isBookScan() ? R.string.scan_result_import_title : R.string.scan_result_upload_title);
		btnImport = (Button) findViewById(R.id.btnImport);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ListView lvResult = (ListView) findViewById(R.id.lvResult);
		lvResult.setEmptyView(tvEmpty);
		adapter = new ImportFileAdapter(this, rows, selected);
		// For upload scans the adapter draws no selection, since a tap uploads the file instead.
		adapter.setSelectable(isBookScan());
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnImport.setOnClickListener(this);
		btnImport.setVisibility(isBookScan() ? View.VISIBLE : View.GONE);
		updateImportButton();
	}

	private boolean isBookScan() {
		return scanType == ScanBookPopupWindow.SCAN_BOOK_TYPE;
	}

	private void updateImportButton() {
		btnImport.setText(getString(R.string.import_selected_books, selected.size()));
		btnImport.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImportFileInfo file = rows.get(position);
		// Folder rows are only headers for their files, so taps on them do nothing.
		if (file.isDirectory()) {
			return;
		}
		if (isBookScan()) {
			if (!file.isImported()) {
				if (!selected.remove(file)) {
					selected.add(file);
				}
				updateImportButton();
				adapter.notifyDataSetChanged();
			}
		} else {
			// The upload is handed over with the file's path and the scan type as "uploadType".
			Intent intent = new Intent();
			intent.putExtra("filePath", file.getAbsolutePath());
			intent.putExtra("uploadType", scanType);
			BookShelfManager.getInstance().onUploadAction(this, intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.btnImport) {
			importSelected();
		}
	}

	private void importSelected() {
		if (selected.isEmpty()) {
			ToastManager.showTextToast(this, R.string.import_nothing_selected);
			return;
		}
		ImportBooksTask task = new ImportBooksTask(this);
		task.setShelfDao(shelfDao);
		task.setBookDao(bookDao);
		task.setUniqueId(uniqueId);
		// The task gets a copy because the listener removes each finished file from selected while
		// the task is still running.
		task.setSelectedFile(new ArrayList<ImportFileInfo>(selected));
		task.setListener(new AsyncTaskListenerImpl() {
			private int imported;

			@Override
			public void onPreExecute() {
				pbLoading.setVisibility(View.VISIBLE);
				btnImport.setEnabled(false);
			}

			@Override
			public void onUpdateProgress(Object progress) {
				ImportFileInfo file = (ImportFileInfo) progress;
				if (file.isImported()) {
					imported++;
				}
				selected.remove(file);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object result) {
				pbLoading.setVisibility(View.GONE);
				updateImportButton();
				ToastManager.showTextToast(ScanBookResultActivity.this,
						getString(R.string.import_books_done, imported));
				// Unlike the folder browser, this screen closes after importing, handing RESULT_OK
				// back even when nothing was imported.
				setResult(RESULT_OK);
				finish();
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPLOAD_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
