/*
 * Lets the user browse external storage one folder at a time and see the book files in each
 * folder, with those already on the shelf marked. The user can then import a chosen set of those
 * files. listFolder is the only way a folder gets shown: it cancels any listing still running,
 * clears the shown rows and the selection, then starts a ListFilesTask whose progress callbacks
 * add rows one at a time. The files list and the selected set are the same objects the adapter
 * reads, so each change to them is followed by notifyDataSetChanged. A result with
 * SCAN_REQUEST_CODE and RESULT_OK lists the current folder again.
 */
package com.elnoren.bookshelf.imports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.R;
import com.elnoren.core.DefaultActivity;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Importing local books: browses the folders of the storage, shows the book files in them
 * (marking those already on the shelf), imports the files the user selects, or scans a folder
 * and its sub-folders for books (ScanBookPopupWindow).
 */
public class ImportLocalBooksActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * onActivityResult looks for this request code; a result carrying it with RESULT_OK sets this
	 * activity's own result to OK and reloads the current folder.
	 */
	static final int SCAN_REQUEST_CODE = 65281;

	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private TextView tvPath;
	private Button btnImport;
	private ProgressBar pbLoading;
	private ImportFileAdapter adapter;

	/**
	 * The top of browsing: goUp stops here, so a Back press at this folder leaves the activity.
	 */
	private File rootFolder;
	/**
	 * The folder now shown; the Up and Scan buttons and the reload after a scan all start from it.
	 */
	private File currentFolder;
	private final List<ImportFileInfo> files = new ArrayList<ImportFileInfo>();
	/**
	 * Shared with the adapter by reference. Because ImportFileInfo is a File, equality goes by
	 * path, so the same file is never held twice, and the LinkedHashSet keeps the order in which
	 * files were picked for the import.
	 */
	private final Set<ImportFileInfo> selected = new LinkedHashSet<ImportFileInfo>();
	/**
	 * Kept so it can be cancelled when another folder is listed and when the activity is
	 * destroyed.
	 */
	private ListFilesTask listTask;
	private ScanBookPopupWindow scanPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_local_books);
		tvPath = (TextView) findViewById(R.id.tvPath);
		btnImport = (Button) findViewById(R.id.btnImport);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		ListView lvFiles = (ListView) findViewById(R.id.lvFiles);
		adapter = new ImportFileAdapter(this, files, selected);
		lvFiles.setAdapter(adapter);
		lvFiles.setOnItemClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnUp).setOnClickListener(this);
		findViewById(R.id.btnScan).setOnClickListener(this);
		btnImport.setOnClickListener(this);

		rootFolder = Environment.getExternalStorageDirectory();
		listFolder(rootFolder);
	}

	private void listFolder(File folder) {
		// Cancel first, so the old listing's rows are not added after the list has been cleared
		// for the new folder.
		if (listTask != null) {
			listTask.cancel(true);
		}
		currentFolder = folder;
		tvPath.setText(folder.getAbsolutePath());
		files.clear();
		// The selection belongs to the old folder, so it is dropped with it, and the button shows
		// a count of 0 and is disabled until the user picks again.
		selected.clear();
		updateImportButton();
		adapter.notifyDataSetChanged();

		listTask = new ListFilesTask();
		listTask.setFilter(new BookFilter());
		listTask.setComparator(new FileComparatorFactory().getNameUpComparator());
		listTask.setShelfDao(shelfDao);
		listTask.setBookDao(bookDao);
		listTask.setListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onUpdateProgress(Object progress) {
				// Each progress value is one ImportFileInfo row, shown as soon as it arrives
				// rather than after the whole folder has been read.
				files.add((ImportFileInfo) progress);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object result) {
				pbLoading.setVisibility(View.GONE);
			}
		});
		listTask.execute(folder.getAbsolutePath());
	}

	private void updateImportButton() {
		btnImport.setText(getString(R.string.import_selected_books, selected.size()));
		btnImport.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Folders open. A book file not yet imported toggles in or out of the selection: remove
		// returns false when the file was absent, and then it is added. Imported files ignore
		// taps.
		ImportFileInfo file = files.get(position);
		if (file.isDirectory()) {
			listFolder(file);
		} else if (!file.isImported()) {
			if (!selected.remove(file)) {
				selected.add(file);
			}
			updateImportButton();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false at rootFolder or at a folder with no parent; onBackPressed uses this to decide
	 * whether to leave the activity.
	 */
	private boolean goUp() {
		File parent = currentFolder.getParentFile();
		if (currentFolder.equals(rootFolder) || parent == null) {
			return false;
		}
		listFolder(parent);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnUp) {
			goUp();
		} else if (id == R.id.btnScan) {
			// Kept in a field so onDestroy can cancel the popup's scan.
			scanPopup = new ScanBookPopupWindow(this, currentFolder.getAbsolutePath(),
					ScanBookPopupWindow.SCAN_BOOK_TYPE);
			scanPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else if (id == R.id.btnImport) {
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
		// The task gets a copy because the listener below removes each finished file from selected
		// while the task is still running.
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
				// Every reported file leaves the selection whether or not it was imported, but
				// only the ones marked imported are counted for the closing toast.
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
				ToastManager.showTextToast(ImportLocalBooksActivity.this,
						getString(R.string.import_books_done, imported));
				// RESULT_OK is set even when the count is 0, so the caller is told the shelf may
				// have changed.
				setResult(RESULT_OK);
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			// Reloading shows the files the scan imported as marked.
			listFolder(currentFolder);
		}
	}

	@Override
	public void onBackPressed() {
		// Back climbs one folder at a time and leaves only at rootFolder.
		if (!goUp()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (listTask != null) {
			listTask.cancel(true);
		}
		if (scanPopup != null) {
			scanPopup.canceScanTask();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
