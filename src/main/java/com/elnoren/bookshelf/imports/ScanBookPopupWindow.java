/*
 * Shows a bottom popup that scans a directory tree in the background and keeps a live count of the
 * matching files it finds, by type. The constructor sets up the views and starts a ListFilesTask.
 * Each file the task reports goes through FileTaskListener.onUpdateProgress, which raises a
 * counter, groups the file under its parent folder in importFiles and redraws the counts. When the
 * task finishes without being cancelled, the grouped list goes to ScanBookResultActivity.
 * Cancelling or dismissing the popup stops the task.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class ScanBookPopupWindow extends PopupWindow {
	//扫描资源类型
	private final int scanType;
	//扫描类型-书籍
	public static final int SCAN_BOOK_TYPE = 0;	
	
	private Context context;
	private TextView tvTitle;
	private TextView tvFoundBooks;
	private Button btnCancel;

	/**
	 * The placeholder order must match the argument order in setTextViews, or the counts will show
	 * under the wrong labels.
	 */
	private String foundBooks = "PDZ(%d)  PDZX(%d)  EPUB(%d)\nPDF(%d)  TXT(%d)  PDG(%d)";
	private String foundFiles = "PDZX(%d)  EPUB(%d) PDF(%d) TXT(%d)";
	private String foundMp3s = "MP3(%d)";

	private ListFilesTask listFilesTask;
	
	/**
	 * Holds one entry per parent folder, and each entry holds the found files as children. It is
	 * filled only by addFile on the listener's callbacks.
	 */
	private List<ImportFileInfo> importFiles;
	private int foundPdz = 0;
	private int foundPdzx = 0;
	private int foundPdf = 0;
	private int foundEpub = 0;
	private int foundTxt = 0;
	private int foundPdg = 0;
	private int foundMp3 = 0;
	/**
	 * Counts every non-null item the task reports, whether or not it matched a type, so it can be
	 * larger than the sum of the type counters.
	 */
	private int scanFiles = 0;

	public ScanBookPopupWindow(Context context, String path,  int scanType) {
		super(context);
		this.scanType = scanType;
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup view = (ViewGroup)inflater
			.inflate(Res.getResourceId(context, "layout", "add_book_scan"), null);
		this.setContentView(view);
		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setOutsideTouchable(true);
		this.setAnimationStyle(Res.getResourceId(context, "style", "popupwindow_bottom_anmation"));

		tvTitle = (TextView)view.findViewById(Res.getResourceId(context, "id", "tvTitle"));
		tvFoundBooks  = (TextView)view.findViewById(Res.getResourceId(context, "id", "tvFoundBooks"));
		btnCancel = (Button)view.findViewById(Res.getResourceId(context, "id", "btnCancel"));
		btnCancel.setOnClickListener(onCancelListener);
		// Any dismissal, including a tap outside the popup, cancels the scan. listFilesTask is
		// never null here, because the constructor creates it before the popup can be shown.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				listFilesTask.cancel(true);
			}
		});
		
		setTextViews(context);

		importFiles = new ArrayList<ImportFileInfo>();
		// Starts the scan as soon as the popup is built, before the caller shows it.
		listChildFiles(path);
	}

	/**
	 * Redraws the title and counts from the current counters. If scanType matches none of the
	 * three known types, the count text is left unchanged.
	 */
	private void setTextViews(Context context) {
		tvTitle.setText(context.getString(Res.getResourceId(context, "string", "import_has_scanned_files"), scanFiles));
		if(scanType == SCAN_BOOK_TYPE){
			tvFoundBooks.setText(String.format(foundBooks, foundPdz, foundPdzx, foundEpub, foundPdf, foundTxt, foundPdg));
		}else if(scanType == UploadFileInfo.bookType){
			tvFoundBooks.setText(String.format(foundFiles, foundPdzx, foundEpub, foundPdf, foundTxt));
		}else if(scanType == UploadFileInfo.audioType){
			tvFoundBooks.setText(String.format(foundMp3s, foundMp3));
		}
	}

	private void listChildFiles(String path) {
		// Stops an earlier running task so that two scans never feed the same counters and list.
		if(listFilesTask != null && !listFilesTask.isCancelled()){
			listFilesTask.cancel(true);
		}
		
		listFilesTask = new ListFilesTask();
		listFilesTask.setListener(new FileTaskListener());
		FileComparatorFactory comparatorFactory = new FileComparatorFactory(); 
		listFilesTask.setComparator(comparatorFactory.getNameUpComparator());
		if(scanType == SCAN_BOOK_TYPE){
			listFilesTask.setFilter(new BookFilter());
		}else if(scanType == UploadFileInfo.bookType){
			listFilesTask.setFilter(new UploadBookFileFilter());
		}else{
			listFilesTask.setFilter(new UploadAudioFileFilter());
		}
		listFilesTask.setDFS(true);
		
		final RoboInjector injector = RoboGuice.getInjector(context);
		IBookDao bookDao = injector.getInstance(IBookDao.class);	
		IShelfDao shelfDao = injector.getInstance(IShelfDao.class);	
		listFilesTask.setBookDao(bookDao);
		listFilesTask.setShelfDao(shelfDao);
		
		// The listener callbacks are wired before execute, so no progress update is missed.
		listFilesTask.execute(new String[] {path });
	}
	
	/**
	 * Used by the Cancel button. It stops the task before dismissing, so onPostExecute sees
	 * isCancelled() as true and does not open the result screen.
	 */
	public void canceScanTask() {
		if(listFilesTask != null && !listFilesTask.isCancelled()){
			listFilesTask.cancel(true);
		}

		this.dismiss();
	}

	private View.OnClickListener onCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			canceScanTask();
		}
	};

	/**
	 * Groups a file under its parent folder by a linear search of importFiles. For example,
	 * /a/x.pdf followed by /a/y.txt gives one entry for /a with two children, and /b/z.epub then
	 * adds a second entry.
	 */
	private void addFile(ImportFileInfo importFile) {
		boolean exist = false;
		
		for (ImportFileInfo ifi : importFiles) {
			if(ifi.equals(importFile.getParentFile())){
				//父目录已存在
				ifi.addChild(importFile);
				exist = true;
				break;
			}
		}
		
		if(!exist){
			ImportFileInfo parent = new ImportFileInfo(importFile.getParent());
			parent.addChild(importFile);
			importFiles.add(parent);
		}
	}
	
	class FileTaskListener extends AsyncTaskListenerImpl {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// A scan cancelled by the button or by dismissal ends here with no navigation.
			if(!listFilesTask.isCancelled()){
				final Intent intent = new Intent(context, ScanBookResultActivity.class);
				// The list is wrapped in a HashMap under "data" so it travels as one Serializable
				// extra.
				HashMap<String, List<ImportFileInfo>> item =new HashMap<String, List<ImportFileInfo>>();
				item.put("data", importFiles);
				intent.putExtra("files", item);
				intent.putExtra("scanType", scanType);
				// The 500 ms delay keeps the final counts on screen briefly. The isShowing check
				// skips navigation if the popup was closed during that time.
				getContentView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isShowing()) {
							return;
						}
						dismiss();
						((Activity)context).startActivityForResult(intent, 65281);
						((Activity)context).overridePendingTransition(Res.getResourceId(context, "anim", "slide_in_right"), Res.getResourceId(context, "anim", "scale_out_left"));
					}
				}, 500);
			}
		}

		@Override
		public void onUpdateProgress(Object obj) {
			super.onUpdateProgress(obj);
			if(obj != null){
				// The task reports ImportFileInfo objects, so this cast and the later casts hold.
				File file = (File)obj;
				if(scanType == SCAN_BOOK_TYPE){ //书籍
					// Only regular files are counted in book mode. In each branch the first type
					// check that matches wins, so a file is counted at most once.
					if(file.isFile()){
						if(BookFilter.isPdzFile(file)){
							foundPdz++;
							addFile((ImportFileInfo)file);
						}else if(BookFilter.isEpubFile(file)){
							foundEpub++;
							addFile((ImportFileInfo)file);
						}else if(BookFilter.isPdfFile(file)){
							foundPdf++;
							addFile((ImportFileInfo)file);
						}else if(BookFilter.isTxtFile(file)){
							foundTxt++;
							addFile((ImportFileInfo)file);
						}else if(BookFilter.isPdzxFile(file)){
							foundPdzx++;
							addFile((ImportFileInfo)file);
						}
					}
				}else if(scanType == UploadFileInfo.bookType){ //文档
					if(BookFilter.isPdzxFile(file)){
						foundPdzx++;
						addFile((ImportFileInfo)file);
					}else if(BookFilter.isEpubFile(file)){
						foundEpub++;
						addFile((ImportFileInfo)file);
					}else if(BookFilter.isPdfFile(file)){
						foundPdf++;
						addFile((ImportFileInfo)file);
					}else if(BookFilter.isTxtFile(file)){
						foundTxt++;
						addFile((ImportFileInfo)file);
					}
				}else if(scanType == UploadFileInfo.audioType){ //音频
					if(UploadAudioFileFilter.isMp3File(file)){
						foundMp3++;
						addFile((ImportFileInfo)file);
					}
				}

				scanFiles ++;
				// Redrawing after every reported item makes the title count up while the scan
				// runs.
				setTextViews(context);
			}
		}
	}
}
