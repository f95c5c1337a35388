/*
 * Imports a chosen set of files and folders into the bookshelf as a background task. For each
 * entry, getBookType derives a numeric type from the file extension, or from whether a folder
 * holds .pdg files. getBookInfo then builds a Book with format-specific metadata and cover
 * handling, and openBook inserts or updates that Book through the DAOs, moves any temporary folder
 * into place and copies a pdz cover. Each handled entry is published as progress and is flagged
 * imported when a Book was produced. selectedFiles, shelfDao and bookDao are used without null
 * checks, so their setters must run before the task executes.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.gartetor.util.BitmapUtil;
import com.elnoren.util.IniReader;
import com.elnoren.util.Md5Util;
import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Util;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

public class ImportBooksTask extends MyAsyncTask<Void, ImportFileInfo, Void> {

	private Context mContext;
	private Collection<ImportFileInfo> selectedFiles;
	private IShelfDao shelfDao;
	private IBookDao bookDao;
	/**
	 * Optional; each lifecycle callback is skipped while this is null.
	 */
	private AsyncTaskListener listener;
	private MuPDFCore mupdfCore;
	private EpubParser epubParser;
	private PdgParserEx parser;
	/**
	 * Passed to the pdzx-to-epub conversion when a pdzx book has no cover yet; set through
	 * setUniqueId.
	 */
	private String uniqueId;
	
	/**
	 * The epub parser and pdg parser are created once here and reused for every file in the batch.
	 */
	public ImportBooksTask(Context context) {
		mContext=context;
		epubParser = EpubParser.getInstance(context);
		parser=new PdgParserEx();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		importBooks2Shelf(selectedFiles);
		return null;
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
		if(listener != null) {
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

	private void importBooks2Shelf(Collection<ImportFileInfo> selectedFiles) {
		
		// Each ImportFileInfo is handed to methods taking a File, so the entry is itself the file
		// or folder. Entries of type -1 (unknown or missing extension, or a folder without .pdg
		// files) are skipped and produce no progress at all.
		for(ImportFileInfo file : selectedFiles) {
			int bookType = getBookType(file);
			if(bookType > -1) {
				Book book = openBook(file, bookType);
				
				// Both branches publish, but only a produced Book sets the imported flag, which
				// lets the listener tell failures apart.
				if(book != null) {
					file.setImported(true);
					publishProgress(file);
					
				} else {
					publishProgress(file);	
				}
			}
		}
	}
	
	/**
	 * Returns null when no metadata could be read. A Book whose ssid is new to the shelf is
	 * inserted through shelfDao; an existing one is updated through bookDao instead.
	 */
	public Book openBook(File bookFile, int bookType) {
		Book book = getBookInfo(bookFile, bookType);
		if (book != null && !shelfDao.isExist(book.getSsid())) {
			shelfDao.insert(book);
		} else if (book == null){
			return null;
		} else {
			/**
			 * 更新
			 */
			bookDao.update(book);
		}
		
		String bookPath = book.getBookPath();
		String bookMd5 = Md5Util.strToMd5(bookPath);
		// A temporary folder keyed by the MD5 of the book path under the home folder is renamed
		// into the book's own directory, but only if that directory does not exist yet; otherwise
		// the temporary folder is left where it is.
		File tmpBookFolder = new File(ConstantModule.homeFolder.getAbsolutePath() + File.separator + bookMd5);
		Log.e("folder test", "tmpBookFolder" + tmpBookFolder);
		File bookFolder = UtilBookshelf.getBookDirectory(book);
		if (!bookFolder.exists() && tmpBookFolder.exists()) {
			tmpBookFolder.renameTo(bookFolder);
		}
		
		/**
		 * 拷贝封面
		 */
		if (bookType == 0){
			// Only pdz books: a Cover.jpg beside the file is copied to the cover location for the
			// ssid unless a cover already exists. mkdir creates just one missing directory level.
			File bookFileDir = bookFile.getParentFile();
			File coverFileFrom = new File(bookFileDir, "Cover.jpg");
			if (coverFileFrom.exists()) {
				File coverFileTo = UtilBookFileCover.getCoverFile(book.ssid);
				if (!coverFileTo.getParentFile().exists()) {
					coverFileTo.getParentFile().mkdir();
				}
				if (!coverFileTo.exists()) {
					FileManager fileManager = new FileManager();
					fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
				}
			}
		}
		return book;
	}

	/**
	 * Type codes outside 0 to 5 fall through every branch and leave the result null.
	 */
	public Book getBookInfo(File bookFile, int bookType) {
		Book book = null;
		if (bookType == 0) { // pdz
			book = getPdzBookInfo(bookFile);
			if (book == null) {
				return null;
			}
		} else if (bookType == 1) { // epub
			com.elnoren.other.document.Book epubBook = 
						epubParser.getBookInfo(bookFile.getAbsolutePath(), "com/elnoren/other/document/Book");
			// An epub is rejected only when both its title and its cover data are missing.
			if (epubBook.title == null && epubBook.coverData == null) {
				return null;
			}
			book = getEpubBookInfo(epubBook, bookFile);
			Bitmap coverBitmap = null;
			// The cover is written into the book directory as Cover.jpg only when no cover file
			// exists and the cover bytes decode to a bitmap; otherwise the epub is imported
			// without a cover.
			File coverFile = Util.getCoverFile(book);
			if (!coverFile.exists()) {
				if (epubBook.coverData != null) {
					coverBitmap = BitmapUtil.decodeBitmapByArray(epubBook.coverData);
				}
				if (coverBitmap != null) {
					BitmapUtil.saveBitmap2jpg(Util.getBookDirectory(book), "Cover.jpg", coverBitmap);
				} 
			}
		} else if (bookType == 3) { // 文件夹
			book = getPdgBookInfo(bookFile);
		} else if (bookType == 2) { // pdf
			book = getPdfBookInfo(bookFile);
			// The pdf cover is generated under the path-MD5 ssid that getPdfBookInfo assigns.
			UtilBookshelf.getPdfBookCover(bookFile, book.ssid, mContext);
		} else if (bookType == 4) { // txt
			book = getTxtBookInfo(bookFile);
		} else if(bookType == 5){ // pdzx
			book = getPdzxBookInfo(bookFile);
		}

		return book;
	}
	
	/**
	 * Returns null when PdzReader cannot read or parse the embedded metadata; the ssid comes from
	 * that metadata.
	 */
	private Book getPdzBookInfo(File bookFile) {
		PdzReader pdzReader = new PdzReader();
		Book bookInfo = pdzReader.getMetaData(bookFile.getAbsolutePath());
		if (bookInfo != null){
			bookInfo.setBookType(0);
			bookInfo.setBookPath(bookFile.getAbsolutePath());
			bookInfo.setCompleted(1);
		}
		return bookInfo;
	}

	private Book getEpubBookInfo(com.elnoren.other.document.Book epubBook, File epubFile) {
		Book bookInfo = new Book();
		setBookInfo(bookInfo, epubBook);
		// Epub and txt ssids are derived from the file by UtilBookshelf.getBookSsid.
		String bookId = UtilBookshelf.getBookSsid(epubFile);
		bookInfo.setSsid(bookId);
		bookInfo.setSsid(bookInfo.getSsid());
		bookInfo.setBookType(1);
		bookInfo.setBookPath(epubFile.getAbsolutePath());
		bookInfo.setCompleted(1);
		return bookInfo;
	}
	
	
	/**
	 * The title is the full file name, extension included; for example "notes.txt" stays
	 * "notes.txt".
	 */
	private Book getTxtBookInfo(File txtFile) {
		Book bookInfo = new Book();
		String tmpFileName = txtFile.getName();
		String bookId = UtilBookshelf.getBookSsid(txtFile);
		bookInfo.setSsid(bookId);
		bookInfo.setSsid(bookInfo.getSsid());
		bookInfo.setBookPath(txtFile.getAbsolutePath());
		bookInfo.setBookType(4);
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);
		return bookInfo;
	}
	@SuppressLint("DefaultLocale")
	private Book getPdzxBookInfo(File pdzxFile){
		PdzReader pdzReader = new PdzReader();
		Book bookInfo = pdzReader.getMetaData(pdzxFile.getAbsolutePath());
		if (bookInfo == null) {
			return null;
		}
		
		if (bookInfo != null){
			bookInfo.setBookType(5);
			bookInfo.setBookPath(pdzxFile.getAbsolutePath());
			bookInfo.setCompleted(1);
		}
		String filePath = pdzxFile.getName();
		// The id is the name before the last ".pdzx", located in a lowercase copy so the match
		// ignores case; for example "10012345.PDZX" gives "10012345".
		String bookId = filePath.substring(0, filePath.toLowerCase().lastIndexOf(".pdzx"));
		File bookDirectory = Util.getBookDirectory(bookId);
		
		// The file-name id replaces the metadata ssid only when the file lies in the directory
		// Util assigns to that id; book_source becomes 2 when the two ids already agreed.
		// Elsewhere the metadata ssid is kept.
		if (pdzxFile.getParentFile().equals(bookDirectory)) {
			if (bookId.equals(bookInfo.ssid)) {
				bookInfo.book_source = 2;
			}
			bookInfo.setSsid(bookId);
		} 
		File coverFile = Util.getCoverFile(bookInfo);
		// With no cover yet, the pdzx is converted to an epub path through the parser and
		// uniqueId, and the cover is extracted from it under the book's ssid.
		if (!coverFile.exists()) {
			String epubPath = UtilBookshelf.getPdzxToEpubBookPath(parser, pdzxFile.getAbsolutePath(), uniqueId);
			UtilBookshelf.getEpubBookCover(epubPath, epubParser, bookInfo.ssid);
		}
		return bookInfo;
	}

	/**
	 * Returns null when the path is not an existing directory. Metadata comes from bookinfo.dat
	 * when present, otherwise from the folder name.
	 */
	private Book getPdgBookInfo(File bookFile) {
		Book bookInfo = null;
		
		if (bookFile.exists() && bookFile.isDirectory()) {
			
			File bookInfoFile = new File(bookFile.getAbsolutePath() + File.separator + "bookinfo.dat");
			if (bookInfoFile.exists()) {
                try {
                	bookInfo = new Book();
                	
                	IniReader iniReader = new IniReader(bookInfoFile.getAbsolutePath());
                	// Title, author, page count, ss number and publish date are read from the
                	// "General Information" section of the INI-style file.
                	String bookName = iniReader.getValue("General Information", "书名");
                	String bookAuthor = iniReader.getValue("General Information", "作者");
                	String pageCount =  iniReader.getValue("General Information", "页数");
                	String bookSSid = iniReader.getValue("General Information", "SS号");
                	String publishDate = iniReader.getValue("General Information", "出版日期");
                	// A missing ss number, or one shorter than 4 characters after trimming, is
                	// replaced by the MD5 of the folder path, so the id stays stable for that
                	// location.
                	if (bookSSid == null || bookSSid.trim().length() < 4) {
                		bookInfo.setSsid(Md5Util.strToMd5(bookFile.getAbsolutePath()));
                	} else {
                		bookInfo.setSsid(bookSSid);
                	}
                	bookInfo.setTitle(bookName);
                	bookInfo.setAuthor(bookAuthor);
                	bookInfo.setPublishdate(publishDate);
                	if (pageCount != null && !pageCount.trim().equals("")) {
                		// An unparseable page count is logged and left unset; the import still
                		// proceeds.
                		try {
                			bookInfo.setPageNum(Integer.parseInt(pageCount.trim()));
                		} catch (NumberFormatException e) {
                			e.printStackTrace();
                		}
                	}
                	bookInfo.setBookPath(bookFile.getAbsolutePath());
                	bookInfo.setBookType(3);
                	bookInfo.setCompleted(1);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException drops the partly filled Book, so the method returns null.
					bookInfo = null;
				}
			} else {
				String bookFileName = bookFile.getName();
				// The folder name is split at the first underscore. "History_12345678" gives title
				// "History" and ssid "12345678"; "History_12" gives an ssid too short to keep, so
				// the path MD5 is used instead.
				int index_ = bookFileName.indexOf('_');
				
				if (index_ == -1) { // 无SS号
					bookInfo = new Book();
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setTitle(bookFileName);
					bookInfo.setSsid(Md5Util.strToMd5(bookFile.getAbsolutePath()));
					bookInfo.setCompleted(1);
				} else {
					String bookName = bookFileName.substring(0, index_);
					String bookSSid = bookFileName.substring(index_ + 1);
					if (bookSSid == null || bookSSid.length() < 4) {
						bookSSid = Md5Util.strToMd5(bookFile.getAbsolutePath());
					}
					if (TextUtils.isEmpty(bookSSid)) {
						return null;
					}
					bookInfo = new Book();
					bookInfo.setSsid(bookSSid);
					bookInfo.setTitle(bookName);
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setCompleted(1);
				}
				// Without bookinfo.dat, the page count is the number of .pdg files directly inside
				// the folder.
				bookInfo.setPageNum(getPdgFileCount(bookFile));
			}
			
		}
		
		return bookInfo;
	}
	
	private Book getPdfBookInfo(File pdfFile) {
		Book bookInfo = new Book();
		String tmpFileName = pdfFile.getName();
		// The ssid is the MD5 of the absolute path, so the same pdf at another path gets a
		// different id.
		String bookId = Md5Util.strToMd5(pdfFile.getAbsolutePath());
		bookInfo.setSsid(bookId);
		bookInfo.setBookPath(pdfFile.getAbsolutePath());
		bookInfo.setBookType(2);
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);
		return bookInfo;
	}
	
	private void setBookInfo(Book book, com.elnoren.other.document.Book epubBook) {
		book.setTitle(epubBook.title);
		book.setAuthor(epubBook.author);
		book.setSubject(epubBook.subject);
		book.setPublisher(epubBook.publisher);
		book.setPublishdate(epubBook.publishdate);
	}

	private int getBookType(File file) {
		int result = -1;
		
		// For files, the extension keeps its dot: "a.b.epub" passes ".epub" to Book.getBookType,
		// while a name with no dot gives -1. A directory is type 3 only if it directly holds at
		// least one .pdg file.
		if (file.isFile()) {
			String fileName = file.getName();
			int index = fileName.lastIndexOf('.');
			if (index > -1) {
				String ext = fileName.substring(index);
				result = Book.getBookType(ext);
			}
		} else {
			if (isContainPdgFile(file)) {
				result = 3;
			}
		}
		return result;
	}

	public boolean isContainPdgFile(File file) {
		return getPdgFileCount(file) > 0;
	}
	
	/**
	 * Counts only direct child files whose path ends in ".pdg", in any case; subfolders are not
	 * searched, and an unlistable directory counts as 0.
	 */
	private int getPdgFileCount(File dir) {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getAbsolutePath().toLowerCase().endsWith(".pdg");
			}
		};
		File[] childFiles = dir.listFiles(filter);
		return  childFiles == null ? 0 : childFiles.length;
	}

	public void setShelfDao(IShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void setSelectedFile(Collection<ImportFileInfo> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public AsyncTaskListener getListener() {
		return listener;
	}

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}
	public void setUniqueId(String uniqueId){
		this.uniqueId=uniqueId;
	}

}
