/*
 * Turns page requests into bitmaps by picking a renderer from the state set on it. EPUB book types
 * go to the EPUB parser, laid out at screen size; a set MuPDF core renders PDF pages; otherwise a
 * PDG page file is found on disk and decoded. Page width follows one zoom level, applied to the
 * zoom width or else the screen width. The current page number, the page-info flag and the
 * end-of-page record are shared state, which next and previous lookups save and restore when only
 * peeking. It also holds the book's notes and the current page's word layout, from which it picks
 * the notes that fall on the page.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Gives the reader the bitmap of each page of the open book, from its renderer (PDF, PDG files or EPUB). */
public class BitmapManager {
	/**
	 * Bounds of zoomLevel; zoomedWidth multiplies by (10 + level) / 10, so -3 gives 70% of the
	 * width and 5 gives 150%.
	 */
	private static final int MIN_ZOOM = -3;
	private static final int MAX_ZOOM = 5;
	/**
	 * Each zoom step changes the EPUB font size by this much, and the font never drops below it.
	 */
	private static final int EPUB_FONT_STEP = 2;
	/**
	 * Name prefixes indexed by page type; getPdgFile rejects types below 1, so index 0 is never
	 * read.
	 */
	private static final String[] PDG_PREFIX = { "", "cov", "bok", "leg", "fow", "!", "" };

	private final Context context;

	private String filePath;
	private String bookName;
	private String bookKey;
	private String userName;
	private String uniqueId;
	private String pdfCacheFile;
	private String fontFilePath;
	private String ssoiac;
	private File homeFolder;
	private File infoRule;
	private int[] libIds;
	private int[] libBindingNums;
	private int bindingType;
	private PathResponse pathResponse;

	private PdgParserEx parser;
	private pdzParser pdfParser;
	private MuPDFCore mupdfCore;
	private EpubParser epubParser;

	private int count;
	private int startPage = 1;
	private int readType;
	private int readMode;
	private int bookType;
	private boolean categoryMode;
	/**
	 * Volatile, so a write by cancel() on one thread is seen at once by readers on other threads.
	 */
	private volatile boolean working;

	private int screenWidth;
	private int screenHeight;
	private int zoomWidth;
	private int zoomHeight;
	private int zoomLevel;

	/**
	 * 1-based; getBitmap(int) moves it for EPUB books, which is why next and previous lookups
	 * restore it.
	 */
	private int currentPageNum = 1;
	private boolean pageInfoExists;
	private BookPagesInfo currentRecord;
	private BookPagesInfo pageEndRecord = new BookPagesInfo();
	private BookPagesInfo defaultBookmark;
	/**
	 * push and pop both work at the head, so the last record pushed is the first popped.
	 */
	private final LinkedList<BookPagesInfo> recordBuffer = new LinkedList<BookPagesInfo>();
	private PageWordInfo curPageWordInfo;
	private List<NoteInfo> curBookNotes = new ArrayList<NoteInfo>();
	private int highLightColorTypeAutoChange;

	public BitmapManager(Context context) {
		this.context = context;
	}

	private boolean isEpub() {
		return bookType == 101 || bookType == 102;
	}

	/** the bitmap of a page, null when it can't be had */
	public Bitmap getBitmap(PageInfo pi) {
		// The order matters: EPUB first, then MuPDF when set, then PDG files; MuPDF pages are
		// 0-based, hence the -1.
		if (pi == null || pi.pageNo < 1) {
			return null;
		}
		if (isEpub()) {
			return getBitmap(pi.pageNo);
		}
		if (mupdfCore != null) {
			return drawPdfPage(pi.pageNo - 1);
		}
		File pdg = getPdgFile(pi.pageType, pi.pageNo);
		if (pdg == null || !pdg.isFile()) {
			return null;
		}
		// decodeFile gives null for a missing or unreadable image, and that null is passed on.
		Bitmap bmp = BitmapFactory.decodeFile(pdg.getAbsolutePath());
		return bmp == null ? null : fitZoom(bmp);
	}

	/** the bitmap of a page of the main text (EPUB: of the page at that index) */
	public Bitmap getBitmap(int pageNo) {
		if (!isEpub()) {
			return getBitmap(new PageInfo(6, pageNo));
		}
		// The bound comes from getAllPageNum, so it follows the parser's count after a relayout.
		if (pageNo < 1 || pageNo > getAllPageNum()) {
			return null;
		}
		// Drawing a page moves the current page to it and stores its record as the end-of-page
		// record.
		currentPageNum = pageNo;
		pageInfoExists = true;
		pageEndRecord = record(pageNo);
		return drawEpubPage();
	}

	private Bitmap drawPdfPage(int index) {
		if (index < 0 || index >= mupdfCore.countPages()) {
			return null;
		}
		PointF size = mupdfCore.getPageSize(index);
		int w = zoomedWidth();
		// Height keeps the page's proportions: with w = 1080 and a 600 x 800 page, h = 1080 * 800
		// / 600 = 1440.
		int h = (int) (w * size.y / size.x);
		// Before a screen size is set w is 0; returning null here avoids createBitmap throwing on
		// a zero size.
		if (w < 1 || h < 1) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mupdfCore.drawPage(index, bmp, w, h, 0, 0, w, h);
		return bmp;
	}

	/** the current page's lines as the EPUB parser laid them out, in the colours the reader set */
	private Bitmap drawEpubPage() {
		// At least 1 x 1 so createBitmap accepts it before the screen size is known; RGB_565 has
		// no alpha and uses half the memory of ARGB_8888.
		int w = Math.max(1, screenWidth);
		int h = Math.max(1, screenHeight);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		epubParser.drawPage(currentPageNum, bmp);
		return bmp;
	}

	private int zoomedWidth() {
		// A width from setZoomInfo wins over the screen width; screen 1000 at level -3 gives 1000
		// * 7 / 10 = 700, multiplying before dividing to keep integer precision.
		int w = zoomWidth > 0 ? zoomWidth : screenWidth;
		return w * (10 + zoomLevel) / 10;
	}

	private Bitmap fitZoom(Bitmap bmp) {
		int w = zoomedWidth();
		// The same bitmap comes back when it already has the zoomed width or no width is known
		// yet.
		if (w < 1 || bmp.getWidth() == w) {
			return bmp;
		}
		// Keeps proportions: 800 x 1200 scaled to w = 1000 gives h = 1500; Math.max keeps a very
		// wide page at least 1 pixel high.
		int h = bmp.getHeight() * w / bmp.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, Math.max(1, h), true);
		// createScaledBitmap can hand back the same object; only a replaced original is recycled,
		// so the bitmap returned is never recycled.
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	/** a PDG page file: as InfoRule.dat maps it, else by the usual names (cov001.pdg, 000001.pdg ...) */
	private File getPdgFile(int pageType, int pageNo) {
		if (filePath == null) {
			return null;
		}
		File dir = new File(filePath);
		// filePath may name a file inside the book's folder, in which case its parent folder is
		// used.
		if (!dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		// A name from the parser's mapping wins; a null name falls through to the naming scheme
		// below.
		if (infoRule != null && pdfParser != null) {
			String name = pdfParser.getPdgFileName(infoRule.getAbsolutePath(), pageType, pageNo);
			if (name != null) {
				return new File(dir, name);
			}
		}
		if (pageType < 1 || pageType >= PDG_PREFIX.length) {
			return null;
		}
		String prefix = PDG_PREFIX[pageType];
		String number = String.valueOf(pageNo);
		// Zero-padded: type 1 page 7 gives cov007.pdg and type 6 page 12 gives 000012.pdg; numbers
		// already longer are kept whole.
		int digits = pageType == 6 ? 6 : (pageType == 5 ? 5 : 3);
		while (number.length() < digits) {
			number = "0" + number;
		}
		return new File(dir, prefix + number + ".pdg");
	}

	private static BookPagesInfo record(int pageNo) {
		BookPagesInfo bpi = new BookPagesInfo();
		bpi.setRecord(String.valueOf(pageNo));
		return bpi;
	}

	private static int pageOfRecord(BookPagesInfo bpi) {
		try {
			// Any record that can't be read as a number gives -1, which callers treat as "use the
			// current page".
			return Integer.parseInt(bpi.getRecord().trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public Bitmap getCurrentPage() {
		return getBitmap(currentPageNum);
	}

	public Bitmap getNextPage() {
		return getNextPage(false);
	}

	/** @param move true: the next page becomes the current one */
	public Bitmap getNextPage(boolean move) {
		// Past the last page, pageInfoExists is cleared even when not moving.
		int next = currentPageNum + 1;
		if (next > getAllPageNum()) {
			pageInfoExists = false;
			return null;
		}
		// Saved because getBitmap(int) moves the current page and records for EPUB books; a peek
		// must leave them as they were.
		int cur = currentPageNum;
		boolean curInfo = pageInfoExists;
		BookPagesInfo curEnd = pageEndRecord;
		Bitmap bmp = getBitmap(next);
		if (!move) {
			currentPageNum = cur;
			pageInfoExists = curInfo;
			pageEndRecord = curEnd;
		} else {
			// For non-EPUB books getBitmap leaves currentPageNum alone, so a move has to set it
			// here.
			currentPageNum = next;
		}
		return bmp;
	}

	public Bitmap getPrevPage() {
		return getPrevPage(false);
	}

	/** @param move true: the previous page becomes the current one */
	public Bitmap getPrevPage(boolean move) {
		int prev = currentPageNum - 1;
		// Before page 1, pageInfoExists is cleared as at the end of the book.
		if (prev < 1) {
			pageInfoExists = false;
			return null;
		}
		int cur = currentPageNum;
		boolean curInfo = pageInfoExists;
		BookPagesInfo curEnd = pageEndRecord;
		Bitmap bmp = getBitmap(prev);
		if (!move) {
			currentPageNum = cur;
			pageInfoExists = curInfo;
			pageEndRecord = curEnd;
		} else {
			currentPageNum = prev;
		}
		return bmp;
	}

	/** the page a reading record points at; the current page when the record can't be read */
	public Bitmap getPageByRecord(BookPagesInfo bpi) {
		// A null record or one without a positive page falls back to the current page.
		int page = bpi == null ? -1 : pageOfRecord(bpi);
		return getBitmap(page > 0 ? page : currentPageNum);
	}

	public int getPageNumberByRecord(BookPagesInfo bpi) {
		int page = bpi == null ? -1 : pageOfRecord(bpi);
		return page > 0 ? page : currentPageNum;
	}

	public int gotoPage(int pageNo) {
		// Out of range returns -1 and leaves the current page unchanged.
		if (pageNo < 1 || pageNo > getAllPageNum()) {
			return -1;
		}
		currentPageNum = pageNo;
		return 0;
	}

	/** EPUB: makes the first page of a chapter the current one. @return 0, -1: no such chapter */
	public int gotoCatalog(int pageNo) {
		return gotoPage(pageNo);
	}

	/** the EPUB stand-in has no table of contents */
	public bookCatelog[] getCatalog() {
		return new bookCatelog[0];
	}

	public bookCatelog getChapterInfoByPageNumber(int pageNo) {
		return getChapterInfoByPageNumber(pageNo, 0);
	}

	/** the chapter a page is in; null: the EPUB stand-in has no chapters to name */
	public bookCatelog getChapterInfoByPageNumber(int pageNo, int type) {
		return null;
	}

	/** internal links of the current page: none without page content */
	public MultimediaPage[] getCurPageInterLinks() {
		return new MultimediaPage[0];
	}

	public Bitmap gotoInterPage(String url) {
		return null;
	}

	public PageWordInfo getCurPageWordInfo() {
		return curPageWordInfo;
	}

	public PageWordInfo getCurrentPageInfo(int pageNo) {
		// Only moves the page; the word layout returned is whatever was set last.
		gotoPage(pageNo);
		return curPageWordInfo;
	}

	/** @return 0 */
	public int setCurPageWordInfo(PageWordInfo pwi) {
		curPageWordInfo = pwi;
		return 0;
	}

	/** the notes of the book that fall on the current page */
	public CurPageNotes getCurPageNotes() {
		CurPageNotes cpns = new CurPageNotes();
		if (curPageWordInfo == null) {
			return cpns;
		}
		// A note belongs to the page when it contains any word of any line of the current layout;
		// the first match ends the search.
		for (NoteInfo note : curBookNotes) {
			if (isOnPage(note, curPageWordInfo)) {
				cpns.Notes.add(note);
			}
		}
		return cpns;
	}

	private static boolean isOnPage(NoteInfo note, PageWordInfo pwi) {
		for (LineInfo line : pwi.lines) {
			for (WordInfo wi : line.words) {
				if (note.isContainWordInfo(wi)) {
					return true;
				}
			}
		}
		return false;
	}

	public void setCurBookNotes(List<NoteInfo> notes) {
		curBookNotes = notes == null ? new ArrayList<NoteInfo>() : notes;
	}

	/** draws a new highlight on the current page; @return the page redrawn */
	public Bitmap drawCurPageHighLight(PageWordInfo pwi, NoteInfo note) {
		curPageWordInfo = pwi;
		// contains compares with equals, so the same note is not added twice.
		if (!curBookNotes.contains(note)) {
			curBookNotes.add(note);
		}
		return getCurrentPage();
	}

	public Bitmap modifyCurPageNoteById(PageWordInfo pwi, NoteInfo note) {
		curPageWordInfo = pwi;
		for (int i = 0; i < curBookNotes.size(); i++) {
			// Every note with that id is replaced, compared with ==.
			if (curBookNotes.get(i).getNoteID() == note.getNoteID()) {
				curBookNotes.set(i, note);
			}
		}
		return getCurrentPage();
	}

	public Bitmap deleteCurPageNoteById(PageWordInfo pwi, int noteId) {
		curPageWordInfo = pwi;
		// Walking backwards keeps a removal from skipping the element after it.
		for (int i = curBookNotes.size() - 1; i >= 0; i--) {
			if (curBookNotes.get(i).getNoteID() == noteId) {
				curBookNotes.remove(i);
			}
		}
		return getCurrentPage();
	}

	public void setHighLightColorTypeAutoChange(int type) {
		highLightColorTypeAutoChange = type;
	}

	/** larger pages (EPUB: larger font). @return 0 when zoomed, 1 at the largest */
	public int zoomIn() {
		return zoom(1);
	}

	/** smaller pages (EPUB: smaller font). @return 0 when zoomed, 1 at the smallest */
	public int zoomOut() {
		return zoom(-1);
	}

	private int zoom(int step) {
		int level = zoomLevel + step;
		// An out-of-range level leaves zoomLevel as it was and reports 1.
		if (level < MIN_ZOOM || level > MAX_ZOOM) {
			return 1;
		}
		zoomLevel = level;
		if (isEpub() && epubParser != null) {
			// After the font changes the parser lays the book out again, the count is re-read and
			// the current page clamped to 1..count: page 120 of a book now 100 pages long becomes
			// page 100.
			epubParser.setFontSize(Math.max(EPUB_FONT_STEP, epubParser.getFontSize() + step * EPUB_FONT_STEP));
			epubParser.outputSizeChaged(screenWidth, screenHeight);
			count = epubParser.getAllPageNum();
			currentPageNum = Math.min(currentPageNum, Math.max(1, count));
		}
		return 0;
	}

	public Rect getMarginEpub() {
		return new Rect(0, 0, 0, 0);
	}

	public int getMarginLeftEpub() {
		return 0;
	}

	public int getMarginRightEpub() {
		return 0;
	}

	/** EPUB: the parser's status (EpubParser.STATUS_*); other books 0 */
	public int getStatus() {
		return isEpub() && epubParser != null ? epubParser.getStatus() : 0;
	}

	public int getAllPageNum() {
		// The parser's count is used when positive; otherwise the count from setCount.
		if (isEpub() && epubParser != null && epubParser.getAllPageNum() > 0) {
			return epubParser.getAllPageNum();
		}
		return count;
	}

	/** 1: the page is being downloaded; pages are read from local files here, so 0 */
	public int getDownloadStatus(PageInfo pi) {
		return working ? 1 : 0;
	}

	public boolean isWorking() {
		return working;
	}

	public void cancel() {
		working = false;
	}

	public void updateScreenInfo(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// Only EPUB books are laid out again; getAllPageNum reads the parser's new count on its
		// next call.
		if (isEpub() && epubParser != null) {
			epubParser.outputSizeChaged(width, height);
		}
	}

	public void setZoomInfo(int width, int height) {
		zoomWidth = width;
		zoomHeight = height;
	}

	public boolean existPageInfo() {
		return pageInfoExists;
	}

	public int getCurrentPageNum() {
		return currentPageNum;
	}

	public void setCurrentPageNum(int pageNum) {
		currentPageNum = pageNum;
	}

	public void setCurrentRecord(BookPagesInfo bpi) {
		currentRecord = bpi;
	}

	public void pushRecordIntoBuffer(BookPagesInfo bpi) {
		recordBuffer.push(bpi);
	}

	public BookPagesInfo popRecordBuffer() {
		// An empty buffer gives null instead of the exception pop would throw.
		return recordBuffer.isEmpty() ? null : recordBuffer.pop();
	}

	public BookPagesInfo getPageEndRecord() {
		return pageEndRecord;
	}

	public void setPageEndRecord(BookPagesInfo bpi) {
		pageEndRecord = bpi;
	}

	public void setDefaultBookmark(BookPagesInfo bpi) {
		defaultBookmark = bpi;
	}

	public boolean getCategoryMode() {
		return categoryMode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setPdfCacheFile(String pdfCacheFile) {
		this.pdfCacheFile = pdfCacheFile;
	}

	public void setFontFilePath(String fontFilePath) {
		this.fontFilePath = fontFilePath;
	}

	public void setSsoiac(String ssoiac) {
		this.ssoiac = ssoiac;
	}

	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	public void setInfoRule(File infoRule) {
		this.infoRule = infoRule;
	}

	public void setLibInfo(int[] libIds, int[] libBindingNums) {
		this.libIds = libIds;
		this.libBindingNums = libBindingNums;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	public void setPathResponse(PathResponse pathResponse) {
		this.pathResponse = pathResponse;
	}

	public void setParser(PdgParserEx parser) {
		this.parser = parser;
	}

	public void setPdfParser(pdzParser pdfParser) {
		this.pdfParser = pdfParser;
	}

	public void setMupdfCore(MuPDFCore mupdfCore) {
		this.mupdfCore = mupdfCore;
	}

	public void setEpubParser(EpubParser epubParser) {
		this.epubParser = epubParser;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
}
