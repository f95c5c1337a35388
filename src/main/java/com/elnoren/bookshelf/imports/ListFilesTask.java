/*
 * Walks a directory as a background task and reports each visible entry as an ImportFileInfo
 * through progress updates. The start path is the first execute parameter. listChildFiles filters
 * the children, optionally sorts them, and skips hidden entries and paths containing
 * "ssreader/online_cache". In flat mode a folder is reported with the count of its filtered
 * children; in depth-first mode the walk recurses into it instead. Files are marked imported when
 * a BookFilter is in use and the shelf already holds them.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.util.Util;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class ListFilesTask extends MyAsyncTask<String, ImportFileInfo, Void>{

	private FileFilter filter;
	private Comparator<File> comparator;
	private AsyncTaskListener listener;

	/**
	 * With the default false, only the starting directory's direct children are listed.
	 */
	private boolean isDFS = false; // 是否深度优先遍历所有目录
	
	private IShelfDao shelfDao;
	private IBookDao bookDao;
	
	@Override
	protected Void doInBackground(String... params) {
		String path = params[0];
		listChildFiles(new File(path));
		return null;
	}
	
	private void listChildFiles(File dirFile) {
		
		// A null filter makes listFiles accept every entry; a null array, returned for an
		// unreadable directory, publishes nothing.
		File[] files = dirFile.listFiles(filter);
		if (files != null) {
			
			if (comparator != null) {
				// Sorting the whole array in place before the loop makes progress arrive in
				// comparator order.
				Arrays.sort(files, 0, files.length, comparator);
			}
			
			for(File file : files) {
				// Checked for every entry, inside recursion too, so a cancel stops the walk at the
				// next entry.
				if (isCancelled()) {
					return ;
				}
				
				// 去除在线缓存
				if (isOnlineCache(file.getAbsolutePath())) {
					continue;
				}
				if (file.isHidden()) { // 去除隐藏的文件或文件夹
					continue;
				}
				ImportFileInfo importFile = new ImportFileInfo(file.getAbsolutePath());
				if (file.isDirectory()) {
					// Recursion publishes all descendants before the folder's own entry, and in
					// this mode childCount is never set.
					if (isDFS) {
						listChildFiles(file);
					} else {
						File[] childs = file.listFiles(filter);
						if (childs != null) {
							importFile.setChildCount(childs.length);
						}
					}
				} else {
					// The shelf lookup runs only with a BookFilter, so the DAOs are needed only in
					// that case.
					if(filter instanceof BookFilter){
						if (isBookOnShelf(file)) {
							importFile.setImported(true);
						}
					}
				}
				
				publishProgress(importFile);
			}
		}
	}
	
	/**
	 * For pdz/pdzx names the stem is taken as a book id. If the file sits in that id's book
	 * directory, the shelf is checked by id; otherwise bookDao is checked by absolute path. For
	 * example, "42.pdzx" inside Util.getBookDirectory("42") gives shelfDao.isExist("42").
	 */
	private boolean isBookOnShelf(File bookFile) {
		String filePath = bookFile.getName();
		try {
			if (filePath.toLowerCase().lastIndexOf(".pdzx") > -1 || filePath.toLowerCase().lastIndexOf(".pdz") > -1) { // 以原来的相对路径判定
				String bookId;
				if (filePath.toLowerCase().lastIndexOf(".pdzx") > -1) {
					bookId = filePath.substring(0, filePath.toLowerCase().lastIndexOf(".pdzx"));
				} else {
					bookId = filePath.substring(0, filePath.toLowerCase().lastIndexOf(".pdz"));
				}
				
				File bookDirectory = Util.getBookDirectory(bookId);
				if(bookFile.getParentFile().equals(bookDirectory)){
					return shelfDao.isExist(bookId);
				} else {
					return bookDao.existPath(bookFile.getAbsolutePath());
				}
			} else {
				return bookDao.existPath(bookFile.getAbsolutePath());
			}
		} catch (NumberFormatException e) {
			return bookDao.existPath(bookFile.getAbsolutePath());
		}
	}
	
	private boolean isOnlineCache(String filePath) {
		return filePath.indexOf("ssreader/online_cache") > -1;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The completion callback is suppressed after a cancel, while the pre-execute and progress
		// callbacks are not.
		if(listener != null && !isCancelled()) {
			listener.onPostExecute(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		if(values != null && values.length > 0 && listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	public FileFilter getFilter() {
		return filter;
	}

	public void setFilter(FileFilter filter) {
		this.filter = filter;
	}

	public Comparator<File> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public AsyncTaskListener getListener() {
		return listener;
	}

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}
	
	public void setDFS(boolean isDFS) {
		this.isDFS = isDFS;
	}
	
	public void setShelfDao(IShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}
	
	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}
}
