/*
 * Supplies rendered page bitmaps to a page-curl view and its note layer, keeping them in a cache
 * keyed by page number. A background ImgLoadThread sleeps until mPos moves or needLoad is set,
 * then runs loadImgAsync. That call trims the cache around mCurPage and asks the BitmapManager for
 * pages around mPos in the current load direction: book types 101 and 102 go through loadEpubBook,
 * the rest through loadPdgBook. Curl callbacks move mCurPage and mPos and wake the loader; when a
 * wanted page is not cached yet, loadCurentThread starts a short-lived poller that refreshes the
 * view once the page appears. Note actions redraw the cached page bitmap through the manager, and
 * results go out through the ReaderViewActionListener.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParserEpub;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapProvider implements CurlView.BitmapProvider, NoteDrawView.NoteProvider {
	
	/**
	 * The first three values are stored in mLoadDirection and decide which neighbours of mPos the
	 * loader fetches; the last two are message codes handled by handlerEpub.
	 */
	protected static final int LOAD_PREV_PAGE = -1;
	protected static final int LOAD_CUR_PAGE = 0;
	protected static final int LOAD_NEXT_PAGE = 1;
	protected static final int REFRESH_CUR_PAGE = 101;
	protected static final int DRAW_NOTE_HIGHLIGHT = 102;	
	
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds; it is read only through getTotalPageTimeout.
	 */
	protected static final int TOTAL_PAGE_TIMEOUT = 5 * 60 * 1000;
	/**
	 * Selectors for the page relative to mCurPage that getInitBitmap and getCurlBitmap resolve.
	 */
	protected static final int BITMAP_PREV_PAGE = 104;
	protected static final int BITMAP_CUR_PAGE = 105;
	protected static final int BITMAP_NEXT_PAGE = 106;
	/**
	 * States of mBookpiflag. saveCurPageBookmark sets PRE_ZOOM before a font zoom, so the next
	 * current-page load takes the manager's current page, and the loaders then move it to
	 * ZOOMED_NOT_CHANGE_PAGE. gotoPage and onAnimationStart reset it to NORMAL.
	 */
	public static final int BOOK_PI_FLAG_INIT = -1;
	public static final int BOOK_PI_FLAG_NORMAL = 0;
	public static final int BOOK_PI_FLAG_PRE_ZOOM = 1;
	public static final int BOOK_PI_FLAG_ZOOMED_NOT_CHANGE_PAGE = 2;
	public static final int BOOK_PI_FLAG_FROM_OTHER_MODE = 3;
	
	/**
	 * Created lazily by initLoadThread and reset to null by cancelLoad and onDestroy. The object
	 * is also the monitor that notifyLoadThread and the loader's wait loop share.
	 */
	protected ImgLoadThread mImgLoadThread = null;
	protected BitmapManager bmManager = null;
	private ReaderViewActionListener mActionListener;
	
	protected Paint mPaint = null;
	
	/**
	 * Makes the loader and every poller return at their next check; set by onDestroy and cleared
	 * by the goto methods.
	 */
	protected boolean mStop = false;
	/**
	 * While true, putCacheBmpInfo drops fetched bitmaps. This lets cancelLoad stop a pass without
	 * late results entering the cache.
	 */
	protected boolean mStopLoad = false;
	/**
	 * True while a poller runs; the bitmap getters skip starting another poller while it is set.
	 */
	protected boolean mCurrentWaitState = false;
	protected boolean pageTypeChanged = false;
	/**
	 * Forces one loader pass even when mPos has not changed, for example after a reload or a goto
	 * to the same page.
	 */
	protected boolean needLoad = false;
	/**
	 * Raised only during clearAllCache so that running pollers quit instead of waiting on pages
	 * that are being removed.
	 */
	protected boolean mClearCache = false;
	protected boolean mZoomFont = false;
	protected boolean mOpenState = false;
	/**
	 * Set at the end of each loadEpubBook pass; in drawCurrentPage mode a poller refreshes the
	 * view as soon as it sees it, instead of waiting for a specific bitmap.
	 */
	protected boolean mSendDrawMessage = false;
	/**
	 * While true, navigation may pass mEndPage. refreshOnTotalPage sets it to the inverse of
	 * calOver, so it stays on until the page count is final.
	 */
	protected boolean drawCurrentPage = false;
	protected boolean mSleep = false;
	protected boolean mFirstOpen = false;
	
	/**
	 * mPos is the page the loader centres on and mCurPage is the page shown; after a backward turn
	 * mPos is one less than mCurPage. mPrePos is the loader's last mPos. mStartPage and mEndPage
	 * bound navigation, and mDrawPage is the number shown in the footer.
	 */
	protected int mPrePos = 1;
	protected int mPos = 1;
	protected int mCurPage = 1;
	protected int mStartPage = 1;
	protected int mEndPage = 1;
	protected int mDrawPage = 1;
	protected int mTotalPage = 0;
	/**
	 * 6 is also the page type that putCacheBmpInfo(bmp, pageNo) stores.
	 */
	protected int mPageType = 6;
	protected int mLoadDirection = 0;
	protected int mLoadDirectionPre = 0;
	protected int mReadType = 0;
	protected int mBookType = 0;
	/**
	 * Default geometry, used until setScreenSize and the setBackground* methods replace it.
	 */
	protected int mWidth = 768;
	protected int mHeight = 1024;
	protected int mVisibleWidth = 746;
	protected int mVisibleHeight = 1023;
	protected int mMarginLeft = 29;
	protected int mMarginTop = 7;
	protected int mMarginRight = 34;
	protected int mMarginBottom = 7;
	/**
	 * Replaced by the size of the last page bitmap drawn with isUpSize; refreshNotePosition
	 * reports it and getInitBmpWidth and getInitBmpHeight return it.
	 */
	protected int mOriginalBmpWidth = 717;//746 - 29
	protected int mOriginalBmpHeight = 1023;//1023 - 0
	protected int mZoomIndex = 0;
	protected int mBookpiflag = -1;
	protected int mBackgroundColor = Color.WHITE;
	protected int mReadMode = 0;
	protected int mReadModePre = 0;
	/**
	 * getCurlBitmap resets this to 0 on every turn; loadEpubBook sets it to 1 so that its record
	 * sync and neighbour fetch for a turn run once, even if the loader passes again.
	 */
	protected int mFlage = 0;
	protected int mOpenType = 0;
	
	/**
	 * Edge decorations that getBackgroundBitmap stretches into mBackground; their setters also
	 * derive the margins from their sizes.
	 */
	protected Bitmap mBackgroundLeft;
	protected Bitmap mBackgroundRight;
	protected Bitmap mBackgroundTop;
	protected Bitmap mBackgroundBottom;
	
	/**
	 * mBackground is the cached composite page background. mBookpi holds the record of the page to
	 * restore after an open or reflow, and mBookpiZoom holds the record saved before a font zoom.
	 */
	protected BitmapInfo mBackground;
	protected BookPagesInfo mBookpi;
	protected BookPagesInfo mBookpiZoom;
	protected boolean showNextNote = false;
	
	protected NoteXmlParserEpub mEpubNoteXmlParser;
	/**
	 * Created with no Looper, so it binds to the Looper of the thread that builds this provider. A
	 * REFRESH_CUR_PAGE message with arg1 of 0 refreshes at once, and any other arg1 starts a
	 * poller. DRAW_NOTE_HIGHLIGHT draws the NoteInfo in msg.obj on mCurPage, and only for book
	 * types 101 and 102.
	 */
	public final Handler handlerEpub = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_CUR_PAGE:
            	if (msg.arg1 == 0) {
            		refreshView("REFRESH_CUR_PAGE_0," + msg.obj);
            	}else{
            		loadCurentThread("REFRESH_CUR_PAGE_1," + msg.obj);
            	}
            	break;
            case DRAW_NOTE_HIGHLIGHT:
            	if(mBookType == 101 || mBookType == 102){
                	NoteInfo pn = (NoteInfo) msg.obj;
	                drawNoteHighlight(mCurPage, pn);
            	}
            	break;
            }
        }
    };
	
	/**
	 * Maps a page number to its rendered page. The loader thread writes it while the UI thread and
	 * pollers read it, and the clear methods recycle each bitmap they evict.
	 */
	protected ConcurrentHashMap<Integer, BitmapInfo> mImgCache = new ConcurrentHashMap<Integer, BitmapInfo>();
	
	/**
	 * The Context is not used. setBitmapManager must be called before any load or page turn,
	 * because many methods synchronize on bmManager and synchronizing on null throws
	 * NullPointerException.
	 */
	public BitmapProvider(Context c) {
		super();
		
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setSubpixelText(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
	}
	
	public void setActionListener(ReaderViewActionListener actionListener) {
		this.mActionListener = actionListener;
	}
	
	protected void logD(String tag, String msg) {
    	log(0, tag, msg);
    }
    
    /**
     * Type 0 logs at debug, 1 at info, 2 at error, 3 at warn, and any other value at verbose.
     */
    private void log(int type, String tag, String msg) {
    	switch (type) {
    	case 0:
    		Log.d(tag, msg);
    		break;
    		
    	case 1:
    		Log.i(tag, msg);
    		break;
    		
    	case 2:
    		Log.e(tag, msg);
    		break;
    		
    	case 3:
    		Log.w(tag, msg);
    		break;
    		
    	default:
    		Log.v(tag, msg);
    		break;
    	}
    }
    
	@Override
	public BitmapInfo getInitCurBitmap(String flag) {
		return getInitBitmap(BITMAP_CUR_PAGE, true);
	}

	@Override
	public BitmapInfo getInitPrevBitmap(String flag) {
		return getInitBitmap(BITMAP_PREV_PAGE, false);
	}

	@Override
	public BitmapInfo getInitNextBitmap(String flag) {
		return getInitBitmap(BITMAP_NEXT_PAGE, false);
	}
	
	/**
	 * Offsets by n pages from mCurPage without moving it; used to peek several pages ahead or
	 * behind.
	 */
	public BitmapInfo getInitPrevBitmap(int n) {
		return getInitBitmapByIndex(mCurPage - n, false);
	}
	
	@Override
	public BitmapInfo getInitNextBitmap(int n) {
		return getInitBitmapByIndex(mCurPage + n, false);
	}

	/**
	 * With mCurPage at 10, PREV resolves to 9, CUR to 10 and NEXT to 11.
	 */
	protected BitmapInfo getInitBitmap(int type, boolean upSize) {
		int index = mCurPage;
		if (type == BITMAP_PREV_PAGE) {
			index = mCurPage - 1;
		}else if (type == BITMAP_CUR_PAGE) {
			index = mCurPage;
		}else if (type == BITMAP_NEXT_PAGE) {
			index = mCurPage + 1;
		}
		return getInitBitmapByIndex(index, upSize, type == BITMAP_CUR_PAGE);
	}

	private BitmapInfo getInitBitmapByIndex(int index, boolean upSize) {
		return getInitBitmapByIndex(index, upSize, false);
	}
	
	/**
	 * mDrawPage is set even when nothing is returned, so the footer already shows the requested
	 * number. The index must lie in mStartPage..mEndPage, and the upper bound is ignored while
	 * drawCurrentPage is set. On a miss with no poller running, the loading indicator is shown;
	 * only the current page also starts a poller for that index, and neighbours just return null.
	 */
	protected BitmapInfo getInitBitmapByIndex(int index, boolean upSize,boolean isCurPage) {
		BitmapInfo b = null;
		mDrawPage = index;
		if ((index <= mEndPage || drawCurrentPage) && index >= mStartPage) {
			b = drawBitmap(index, upSize);
			if (b == null && !mCurrentWaitState) {
				sendMessageLoading(0);
				if(isCurPage)loadCurentThread("InitBitmap, " + mPos,index);
			}			
		}
		return b;
	}

	@Override
	public BitmapInfo getPrevBitmap() {
		return getCurlBitmap(BITMAP_PREV_PAGE);
	}

	@Override
	public BitmapInfo getNextBitmap() {
		return getCurlBitmap(BITMAP_NEXT_PAGE);
	}
	
	private BitmapInfo getCurlBitmap(int type) {
		return getCurlBitmap(type, 1);
	}

	/**
	 * Runs under the bmManager lock so that a loader pass cannot interleave with the position
	 * change. From mCurPage 10, PREV with n of 1 gives mCurPage 9 and mPos 8, and returns the
	 * cached page 8; NEXT gives mCurPage 11 and mPos 11. At the start page, PREV keeps both values
	 * at mStartPage.
	 */
	protected BitmapInfo getCurlBitmap(int type, int n) {
		BitmapInfo b;
		synchronized (bmManager) {
			if (type == BITMAP_PREV_PAGE) {
				mLoadDirection = LOAD_PREV_PAGE;
				mCurPage = Math.max(mStartPage, mCurPage - n);
				mPos = Math.max(mStartPage, mCurPage - 1);
			} else if (type == BITMAP_NEXT_PAGE) {
				mLoadDirection = LOAD_NEXT_PAGE;
				mCurPage = mCurPage + n;
				if (mCurPage > mEndPage && !drawCurrentPage)
					mCurPage = mEndPage;
				mPos = mCurPage;
			}
			mDrawPage = mPos;
			mFlage = 0;

			notifyLoadThread();
			b = drawBitmap(-1, true);

			if (b == null && !mCurrentWaitState) {
				sendMessageLoading(0);
				loadCurentThread("getCurlBitmap," + mLoadDirection + ", " + mPos, mPos);
			}
		}
		return b;
	}
	
	@Override
	public void curlAnimationBack(int curlToLeft) {
		if (curlToLeft == 2) {
			mPos--;
			mCurPage--;
		} else if (curlToLeft == 1) {
			mPos += 2;
			mCurPage++;
		}

		if (mPos > mEndPage && !drawCurrentPage)
			mPos = mEndPage;

		mPos = Math.max(mStartPage, mPos);
		notifyLoadThread();
	}

	@Override
	public void onRefreshViewFinish() {
		// 4 is passed to the loading callback when a refresh completes. The listener then gets
		// clear-note flags 1 and 2, and note positions are recomputed against the current page
		// size.
		sendMessageLoading(4);
		
		notifyClearRefreshNote(1);
		notifyClearRefreshNote(2);
		refreshNotePosition("on-RefreshView-finish1");
	}
	
	@Override
	public void onAnimationStart(int type) {
		mZoomIndex = 0;
		mBookpiflag = BOOK_PI_FLAG_NORMAL;
		notifyClearRefreshNote(0);
	}
	/**
	 * Skipped for book types 101 and 102. For other types it sends message code 2 with mCurPage,
	 * mPageType and the flag: 0 at animation start, 1 and 2 after a refresh.
	 */
	private void notifyClearRefreshNote(int flag)
	{
		if(mActionListener != null && (mBookType != 101 && mBookType != 102))
		{
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = mCurPage;
			msg.arg2 = mPageType;
			msg.obj = flag;
			mActionListener.onNotifyMessage(msg);
		}
	}
	@Override
	public void onAnimationFinish(int type,int state,boolean animateBack) {
		// The new page number is published first. Unless state is 1, a REFRESH_CUR_PAGE message
		// with arg1 of 1 is posted, which starts a poller through handlerEpub.
		sendPageMessage(mCurPage);
		
		if (state != 1)
			refreshViewMessage("animation-Finish");
		notifyClearRefreshNote(2);
		refreshNotePosition("on-AnimationFinish1");		
	}
	
	public void setDrawCurrentPageStates(boolean drawPage) {
		drawCurrentPage = drawPage;
	}
	
	public void setSendDrawMessageStates(boolean drawPage) {
		mSendDrawMessage = drawPage;
	}
	
	@Override
	public BitmapInfo getBackgroundBitmap(int width, int height) {
		// The bitmap is one pixel larger than the view in each dimension. It is rebuilt when it is
		// missing, when its width differs, or when the read mode has changed, and the old one is
		// recycled first. Top and bottom strip heights scale the margin by bgH / 976 in integer
		// math: a margin of 7 with bgH of 1025 gives 7175 / 976 = 7.
		int bgW = width + 1;
		int bgH = height + 1;
		if (mBackground == null || mBackground.getWidth() != bgW || mReadModePre != mReadMode) {
			
			if (mBackground != null) {
				mBackground.recycle();
				mBackground = null;
			}

			Bitmap b = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.RGB_565);
			b.eraseColor(mBackgroundColor);
			
			if (mReadMode == 0) {
				Canvas c = new Canvas(b);
				
				if (mBackgroundLeft != null) {
					c.drawBitmap(mBackgroundLeft, new Rect(0, 0, mMarginLeft, mBackgroundLeft.getHeight()), new Rect(0, 0, mMarginRight, bgH), mPaint);
				}
				
				if (mBackgroundRight != null) {
					c.drawBitmap(mBackgroundRight, null, new Rect(bgW - mMarginRight, 0, bgW, bgH), mPaint);
				}
				
				if (mBackgroundTop != null) {
					c.drawBitmap(mBackgroundTop, null, new Rect(mMarginRight, 0, bgW - mMarginRight, mMarginTop * bgH / 976), mPaint);
				}
				
				if (mBackgroundBottom != null) {
					c.drawBitmap(mBackgroundBottom, null, new Rect(mMarginRight, bgH - mMarginBottom * bgH / 976, bgW - mMarginRight, bgH), mPaint);
				}
			}

			mBackground = new BitmapInfo(b, null, 0);
			mReadModePre = mReadMode;
		}

		return mBackground;
	}
	
	@Override
	public void setScreenSize(int w, int h) {
		// With w 768, h 1024, right margin 34 and top and bottom margins 7, the visible size is
		// 734 x 1010 and the manager receives 701 x 1011.
		mWidth = w;
		mHeight = h;
		mVisibleWidth = mWidth - mMarginRight;
		mVisibleHeight = mHeight - mMarginTop - mMarginBottom;
		bmManager.updateScreenInfo(mVisibleWidth - mMarginRight + 1, mVisibleHeight + 1);
	}
	
	@Override
	public boolean isCanPrev() {
		// Both arms of the ternary test the same thing; turning back needs the provider awake and
		// mCurPage above mStartPage.
		return !mSleep && ((!drawCurrentPage) ? mCurPage > mStartPage : mCurPage > mStartPage);
	}

	@Override
	public boolean isCanNext() {
		// mCurPage may equal mEndPage and still report true.
		return !mSleep && (drawCurrentPage || mCurPage <= mEndPage);
	}

	@Override
	public boolean isEndPage() {
		// Returns true while a page remains ahead: drawCurrentPage is set or mCurPage is below
		// mEndPage.
		return (drawCurrentPage || mCurPage < mEndPage) ? true : false;
	}
	
	public void setBitmapManager(BitmapManager bmManager) {
		this.bmManager = bmManager;
	}
	public NoteXmlParserEpub getmEpubNoteXmlParser() {
		return mEpubNoteXmlParser;
	}
	public void setmEpubNoteXmlParser(NoteXmlParserEpub mEpubNoteXmlParser) {
		this.mEpubNoteXmlParser = mEpubNoteXmlParser;
	}

	/**
	 * An index of -1 means mPos. The cached BitmapInfo itself is returned and stamped with the
	 * book name and the footer text, and the footer uses mDrawPage.
	 */
	protected BitmapInfo drawBitmap(int idx, boolean isUpSize) {
		BitmapInfo bmp = null;
		
		if (idx == -1) {
			bmp = popCachePage(mPos);
		}else {
			bmp = popCachePage(idx);
		}
		
		if (bmp == null) {	
			return null;
		}
		
		if (isUpSize) {
			mOriginalBmpWidth = bmp.getWidth();
			mOriginalBmpHeight = bmp.getHeight();
		}

		bmp.setHeader(getBookName());
		bmp.setFooter(getPageInfo());

		return bmp;
	}
	
	@Override
	public Bitmap getViewBitmap(int width, int height, float zoomValue) {
		// The view size is scaled by zoomValue and one pixel is added, for example 768 at 1.5
		// becomes 1153.
		return getCurrentBitmap((int) (width * zoomValue) + 1, (int) (height * zoomValue) + 1);
	}
	
	protected Bitmap getCurrentBitmap(int width, int height) {
		// Any throwable during allocation returns early; an OutOfMemoryError first requests two
		// garbage collections. The result is a fresh bitmap: the stretched background plus the
		// cached current page centred on it. A 717-wide page on a 769-wide target gets a left
		// offset of 26.
		Bitmap bmp = null;

		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bmp.eraseColor(mBackgroundColor);
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				bmp = null;
				System.gc();
				System.gc();
			}
			return bmp;
		}

		BitmapInfo b = drawBitmap(mCurPage, true);

		if (b != null) {
			Canvas c = new Canvas(bmp);
			
			if (mBackground != null && mBackground.getBitmap() != null) {
				c.drawBitmap(mBackground.getBitmap(), null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), mPaint);
			}
			
			if (b != null) {
				int left = (width - b.getWidth()) / 2;
				int top = (height - b.getHeight()) / 2;

				c.drawBitmap(b.getBitmap(), left, top, mPaint);
			}
		}
		
		return bmp;
	}
	
	/**
	 * Reads only the cache, so the manager's position is not touched; returns null when mCurPage
	 * is not cached.
	 */
	public PageWordInfo getCurrentPageInfo(boolean isPrint) {
		Log.d("load-Bitmap", "cp =" + mCurPage + ", pos =" + mPos);
		BitmapInfo bi = mImgCache.get(mCurPage);
		PageWordInfo pageWordInfo = null;
		if (bi != null) {
			Log.d("load-Bitmap", "cp =" + bi.startRecord());
			pageWordInfo = bi.getPageWordInfo();
		}else {
			Log.d("load-Bitmap", "bi is null");
		}
		
		return pageWordInfo;
	}
	
	public PageWordInfo getNextPageInfo(boolean isPrint) {
		Log.d("load-Bitmap", "cp =" + mCurPage + ", pos =" + mPos);
		BitmapInfo bi = mImgCache.get(mCurPage + 1);
		PageWordInfo pageWordInfo = null;
		if (bi != null) {
			Log.d("load-Bitmap", "cp =" + bi.startRecord());
			pageWordInfo = bi.getPageWordInfo();
		}else {
			Log.d("load-Bitmap", "bi is null");
		}

		return pageWordInfo;
	}
	public PageWordInfo getCurrentPageInfo0(boolean isPrint) {
		// This variant moves the manager to mCurPage and asks it for word info, so it works even
		// when the page is not cached.
		bmManager.gotoPage(mCurPage);
		
		PageWordInfo pwi = bmManager.getCurPageWordInfo();
		
		if (pwi == null) {
			Log.d("pagewordinfo", "pwi = null, pn =" + mPos);
		}else {
			if (isPrint) {
				pwi.printLog(null);
			}
		}
		
		return pwi;
	}
	
	public MultimediaPage[] getCurrentPageInterLinks(boolean isPrint) {
		
		// The manager is moved to mCurPage before its links are read.
		bmManager.gotoPage(mCurPage);
		
		MultimediaPage[] links = bmManager.getCurPageInterLinks();
		
		if (links != null && isPrint) {
			for (int i = 0; i < links.length; i++) {
				Log.d("pagewordinfo", "links: pn =" + mPos + ", " + links[i].toString());
			}
		}
		
		return links;
	}
	
	public void loadImgAsync() {
		// A loader pass first trims the cache to mCurPage plus or minus two, then runs the
		// book-type load. Exceptions are logged here so that the loader loop keeps running.
		try {
			if (mStop) {
				return;
			}
			
			clearCache();
			
			if(mBookType == 101 || mBookType == 102){
				try {
					loadEpubBook();
				} catch (Exception e) {
					Log.e("load-Bitmap", "loadEpubBook error: " + e.toString());
				}
			}else{
				bmManager.setZoomInfo(mVisibleWidth - mMarginRight + 1, mVisibleHeight + 1);
				loadPdgBook();
			}
			
		}catch(Exception e) {
			Log.e("imgThread", "loadImg-Async error: " + e.toString());
		}
	};
	
	protected boolean isDownloading(PageInfo pi) {
		// Only read type 1 checks the download state, and only status 1 counts as downloading;
		// such pages are skipped instead of being fetched.
		if (mReadType == 1 && bmManager != null) {
			int downloadStatus = bmManager.getDownloadStatus(pi);
			
			if (downloadStatus == 1) {
				return true;
			}
		}
		
		return false;
	}
	
	protected void loadPdgBook() {
		// The single PageInfo is reused with only pageNo changing, so every fetch uses mPageType.
		// The current direction loads pos-1, pos, pos+1, then pos-2. When the current page is
		// already cached and below 3, a poller is still started so the view refreshes.
		synchronized (bmManager) {
			Bitmap bmp;
			PageInfo pi = new PageInfo(mPageType, mPos);
			if (mLoadDirection == LOAD_CUR_PAGE) {
				pi.pageNo = mPos - 1;		//前1页
				if (mPos > mStartPage && !isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);	//当前页-1
					}
				}

				pi.pageNo = mPos;			//当前页
				if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);	//当前页
						
						if (pi.pageNo == mPos) {
							loadCurentThread("load-(pos)=" + mPos);
						}
					}
				}else {
					if (isExistPage(pi.pageNo) && !isDownloading(pi) && pi.pageNo < 3) {
						loadCurentThread("load-exist(pos)=" + mPos);
					}
				}

				pi.pageNo = mPos + 1;		//后1页
				if (mPos < mEndPage && !isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);	//后1页
					}
				}

				pi.pageNo = mPos - 2;
				if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);
					}
				}
			}else if (mLoadDirection == LOAD_NEXT_PAGE) {
				pi.pageNo = mPos;			//当前页
				if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);	//当前页
						
						if (pi.pageNo == mPos) {
							loadCurentThread("load-(pos)=" + mPos);
						}
					}
				}
				if (mPos < mEndPage) {
					pi.pageNo = mPos + 1;		//+1页
					if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
						bmp = bmManager.getBitmap(pi);
						if (bmp != null) {
							putCacheBmpInfo(bmp, pi);
							
							if (pi.pageNo == mPos) {
								loadCurentThread("load-(pos+1)=" + (mPos + 1));
							}
						}
					}
				}
			}else if (mLoadDirection == LOAD_PREV_PAGE) {	//向后翻页
				pi.pageNo = mPos;			//当前页
				if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
					bmp = bmManager.getBitmap(pi);
					if (bmp != null) {
						putCacheBmpInfo(bmp, pi);	//当前页
						
						if (pi.pageNo == mCurPage) {
							loadCurentThread("load-(pos)=" + mPos);
						}
					}
				}
				if (mPos > mStartPage) {
					pi.pageNo = mPos - 1;		//-1页
					if (!isExistPage(pi.pageNo) && !isDownloading(pi)) {
						bmp = bmManager.getBitmap(pi);
						if (bmp != null) {
							putCacheBmpInfo(bmp, pi);
							
							if (pi.pageNo == mCurPage) {
								loadCurentThread("load-(pos-1)=" + (mPos - 1));
							}
						}
					}
				}
			}
			
			// Remembered so that loadEpubBook can tell a reversal from a continued turn.
			mLoadDirectionPre = mLoadDirection;
		}
	}
	
	/**
	 * Record-based load; the manager steps through pages from its current record. A negative
	 * status ends the pass at once. Status 1 or 3 hands over to pagesComplete, which addresses
	 * pages by number. Otherwise pages are fetched in sequence, and the end sets mSendDrawMessage
	 * for pollers waiting in drawCurrentPage mode.
	 */
	protected synchronized void loadEpubBook() {
		synchronized (bmManager) {
			long startLoadTime=System.currentTimeMillis();
			
			Bitmap bmp;
			int status = bmManager.getStatus();
			if(status<0){
				return ;
			}else if(status == 1 || status == 3){
			   pagesComplete();
			}else {
				if (mLoadDirection == LOAD_CUR_PAGE) {	//初始化
					if (!isExistPage(mPos)) {
						// After a zoom the manager already sits on the zoomed page, so its current
						// page is taken as is. On first open with a saved record, the manager
						// jumps to that record instead.
						if (mBookpiflag == BOOK_PI_FLAG_PRE_ZOOM) {
							bmp = bmManager.getCurrentPage();
							mBookpiflag = BOOK_PI_FLAG_ZOOMED_NOT_CHANGE_PAGE;
						}else {
							if (mFirstOpen) {	//首次打开
								if(mBookpi!=null)bmp = bmManager.getPageByRecord(mBookpi);
								else bmp = bmManager.getCurrentPage();
							}else {
								bmp = bmManager.getCurrentPage();
							}
						}
						
						mFirstOpen = false;
						mBookpi = null;
						
						int cur = bmManager.getCurrentPageNum();
						boolean br = bmManager.existPageInfo();
						
						// The manager's page number is adopted when it has page info and differs
						// from mCurPage; with no known total, the start page also moves, so
						// nothing earlier is loaded.
						if (cur != mCurPage && br) {
							mPos = cur;
							mCurPage = cur;
							if (mTotalPage < 1) {
								mStartPage = cur;
							}
						}
						
						if (bmp != null) {
							putCacheBmpInfo(bmp, mPos);
						}
					}
	
					if (mPos > mStartPage && !isExistPage(mPos - 1)) {
						bmp = bmManager.getPrevPage(true);
						if (bmp != null) {
							putCacheBmpInfo(bmp, mPos - 1);
							
							if (mPos == mCurPage) {
								loadCurentThread("load-n(pos-1)");
							}
						}
					}
                  
					if (!isExistPage(mPos + 1)) {
                   
						// The manager is synced to the records of mPos and the record is pushed
						// before stepping forward. A next page is fetched only while the end is
						// unknown (0 or less) or mCurPage lies at least two before it; with
						// mEndPage at 100, that means while mCurPage is below 99.
						setCurrentRecord(mPos, true);
						if (mEndPage <= 0 || mCurPage < mEndPage - 1) {
							bmp = bmManager.getNextPage(true);
							if (bmp != null) {
								putCacheBmpInfo(bmp, mPos + 1);
							}
						}
					}
				}else if (mLoadDirection == LOAD_NEXT_PAGE) {
					// If mPos is already cached, the first pass of this turn syncs the manager to
					// it and prefetches mPos+1. Otherwise the manager's next page is stored at
					// mPos.
					if(isExistPage(mPos)){
						if(mFlage == 0){
							mFlage = 1;
							
							setCurrentRecord(mPos, true);
							
								if ((mEndPage <= 0 || mCurPage < mEndPage - 1) && !isExistPage(mPos + 1)) {
									bmp = bmManager.getNextPage(true);
									if (bmp != null) {
										putCacheBmpInfo(bmp, mPos + 1);
									}
								}
						}
					}else {
						bmp = bmManager.getNextPage();
						 if (bmp != null) {
		                    	putCacheBmpInfo(bmp, mPos);
						 }
					}
				}else if (mLoadDirection == LOAD_PREV_PAGE) {
					// The previous pass went forward, so the manager is ahead. It is moved back to
					// the records of mPos+1 with a pop, or, when that page is missing, one earlier
					// page is fetched into mPos+1.
					if(mLoadDirectionPre == LOAD_NEXT_PAGE){
						if (isExistPage(mPos + 1)) {
							setCurrentRecord(mPos + 1, false);
						}else {
							bmp = bmManager.getPrevPage();
	                        if (bmp != null) {
	                        	putCacheBmpInfo(bmp, mPos + 1);
	                        }
						}
					}
					
					if(mFlage == 0){
						mFlage = 1;
						
						// At most once per turn and only above page 1, mPos and mPos-1 are fetched
						// by stepping back through the manager. When mPos itself had to be
						// fetched, the view is refreshed.
						if(mCurPage > 1){
							if (!isExistPage(mPos)) {
								bmp = bmManager.getPrevPage(true);
								if (bmp != null) {
									putCacheBmpInfo(bmp, mPos);
								}
								if (!isExistPage(mPos - 1)) {
									setCurrentRecord(mPos, false);
									bmp = bmManager.getPrevPage(true);
									if (bmp != null) {
										putCacheBmpInfo(bmp, mPos - 1);
										setCurrentRecord(mPos + 1, false);
									}
								}
								refreshView("prevPage3.15");
							}else {
								setCurrentRecord(mPos, false);
								if (!isExistPage(mPos - 1)) {
									bmp = bmManager.getPrevPage(true);
									if (bmp != null) {
										putCacheBmpInfo(bmp, mPos - 1);
									}
								}
							}
						}
					}
				}
				
				mLoadDirectionPre = mLoadDirection;
			}
			
			long endLoadTime=System.currentTimeMillis();
			Log.d("BitmapProvider", "end-startLoadTime:"+(endLoadTime-startLoadTime));
		}
		
		mSendDrawMessage = true;
	}
	
	/**
	 * The PageInfo form keeps the page's own type, and the int form stores type 6.
	 */
	protected int putCacheBmpInfo(Bitmap bmp, PageInfo pi) {
		return putCacheBmpInfo(bmp, pi.pageNo, pi.pageType);
	}
	
	protected int putCacheBmpInfo(Bitmap bmp, int pageNo) {
		return putCacheBmpInfo(bmp, pageNo, 6);
	}

	/**
	 * Returns the stored index, or -1 while mStopLoad drops results. For types 101 and 102 the
	 * stored index, word info and end record come from the manager's current page, so that index
	 * can differ from the pageNo used as the cache key. Other types store pageNo and the given
	 * page type.
	 */
	private int putCacheBmpInfo(Bitmap bmp, int pageNo, int pageType) {
		int cur = pageNo;
		
		if (!mStopLoad) {
			BitmapInfo bi;
			
			if (mBookType == 101 || mBookType == 102) {
				cur = bmManager.getCurrentPageNum();
				Log.d("BitmapProvider","putCacheBmpInfo:pageNo:"+pageNo+";cur:"+cur);
				bi = new BitmapInfo(bmp, bmManager.getCurPageWordInfo(), cur);
				BookPagesInfo bpi = bmManager.getPageEndRecord();
				bi.setEndRecord(bpi.getRecord());
			}else {
				bi = new BitmapInfo(bmp, null, cur);
				bi.setPageType(pageType);
			}
			
			logD("load-Bitmap", "putCacheBmpInfo: pn = " + bi.getIndex() + ", pt =" + bi.getPageType() + ", w =" + bi.getWidth() + ", h =" + bi.getHeight() + ", curPage =" + mCurPage);
			
			pushCachePage(pageNo, bi);
		}else {
			cur = -1;
		}
		
		return cur;
	}
	
	/**
	 * Used once the manager reports status 1 or 3, so pages are fetched by number. The current
	 * direction fetches the current page, then pos-1, pos-2 and pos+1. On first open the current
	 * page comes from the saved record; after a zoom it comes from the manager's current page and
	 * the flag advances. Forward fetches pos and pos+1, and backward fetches pos+1, pos and pos-1.
	 */
	protected void pagesComplete() {
		Log.d("BitmapProvider", "pagesComplete:mLoadDirection:"+mLoadDirection);
		Bitmap bmp;
		
		if (mLoadDirection == LOAD_CUR_PAGE) {	//初始化
			logD("load-Bitmap", "1.0 pos = " + mPos + ", curPage =" + mCurPage + ", open =" + mFirstOpen);
			
			if (mFirstOpen) {	//首次打开
				if (!isExistPage(mPos)) {
					if (mBookpi != null) {
						bmp = bmManager.getPageByRecord(mBookpi);
						
						int cur = bmManager.getCurrentPageNum();
						boolean br = bmManager.existPageInfo();
						
						if (cur != mPos && br) {
							mPos = cur;
							mCurPage = cur;
						}
						
						mFirstOpen = false;
						mBookpi = null;
					}else {
						bmp = bmManager.getBitmap(mPos);
					}
					
					if (bmp != null) {
						putCacheBmpInfo(bmp, mPos);
					}
				}
			}else if (mBookpiflag == BOOK_PI_FLAG_PRE_ZOOM) {
				Log.d("BitmapProvider", "mBookpiflag1-1");
				if (!isExistPage(mPos)) {
					Log.d("BitmapProvider", "mBookpiflag1-2");
					bmp = bmManager.getCurrentPage();
					
					int cur = bmManager.getCurrentPageNum();
					boolean br = bmManager.existPageInfo();
					Log.d("BitmapProvider","br:"+br+";bmp:"+bmp);
					Log.d("BitmapProvider", "cur:" + cur+ ";mPos:" + mPos);
					if (cur != mPos && br) {
						mPos = cur;
						mCurPage = cur;
					}
					
					if (bmp != null) {
						putCacheBmpInfo(bmp, mPos);
					}
				}
				
				mBookpiflag = BOOK_PI_FLAG_ZOOMED_NOT_CHANGE_PAGE;
			}else {
				if (!isExistPage(mPos)) {
					bmp = bmManager.getBitmap(mPos);
					if (bmp != null) {
						putCacheBmpInfo(bmp, mPos);
					}
				}
			}
			
			if (!isExistPage(mPos - 1)) {
				bmp = bmManager.getBitmap(mPos - 1);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos - 1);
					
					if (mPos == mCurPage) {
						loadCurentThread("load-(pos-1)");
					}
				}
			}else {
				// The page before is already cached, so near the start a poller is still started
				// to make sure the view refreshes.
				if(mPos<3){
					loadCurentThread("load-exist(pos)=" + mPos);
				}
			}
			
			if (!isExistPage(mPos - 2)) {
				bmp = bmManager.getBitmap(mPos - 2);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos - 2);
				}
			}

			if (!isExistPage(mPos + 1)) {
				bmp = bmManager.getBitmap(mPos + 1);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos + 1);
				}
			}
		}else if (mLoadDirection == LOAD_NEXT_PAGE) {
			if (!isExistPage(mPos)) {
				bmp = bmManager.getBitmap(mPos);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos);
				}
			}

			if (!isExistPage(mPos + 1)) {
				bmp = bmManager.getBitmap(mPos + 1);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos + 1);
				}
			}
		}else if (mLoadDirection == LOAD_PREV_PAGE) {
			if (!isExistPage(mPos + 1)) {
				bmp = bmManager.getBitmap(mPos + 1);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos + 1);
				}
			}
			if (!isExistPage(mPos)) {
				bmp = bmManager.getBitmap(mPos);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos);
				}
			}
			
			if (!isExistPage(mPos - 1)) {
				bmp = bmManager.getBitmap(mPos - 1);
				if (bmp != null) {
					putCacheBmpInfo(bmp, mPos - 1);
				}
			}
		}
	}
	
	/**
	 * Copies the start and end records of a cached page into the manager and sets its page number.
	 * A forward move pushes the start record onto the manager's buffer and a backward move pops
	 * it. Nothing happens when the page is not cached.
	 */
	protected void setCurrentRecord(int pageNo, boolean isPush) {
		BookPagesInfo bpiStart = new BookPagesInfo();
		BookPagesInfo bpiEnd = new BookPagesInfo();
		BitmapInfo bi = mImgCache.get(pageNo);
		if (bi != null) {
			bpiStart.setRecord(bi.startRecord());
			bpiEnd.setRecord(bi.endRecord());
			
			bmManager.setCurrentRecord(bpiStart);
			if (isPush) {
				bmManager.pushRecordIntoBuffer(bpiStart);
			}else {
				bmManager.popRecordBuffer();
			}
			bmManager.setPageEndRecord(bpiEnd);
			bmManager.setCurrentPageNum(bi.getIndex());
		}
	}
	
	/**
	 * Only checks presence; an empty cache returns false.
	 */
	protected boolean isExistPage(int pageNo) {
		boolean rtVal = false;
		if (mImgCache != null) {
			if (mImgCache.size() > 0 && mImgCache.get(pageNo) != null) {
				rtVal = true;
			}
		}
		return rtVal;
	}
	
	/**
	 * Swaps in a redrawn bitmap and keeps the old word info, index and end record. Nothing happens
	 * when the page is not cached.
	 */
	protected void changeCachePage(int pageNo, Bitmap bmp) {
		if (mImgCache != null) {
			BitmapInfo bp = popCachePage(pageNo);
			if (bp != null) {
				BitmapInfo bptmp = new BitmapInfo(bmp, bp.getPageWordInfo(), bp.getIndex());
				bptmp.setEndRecord(bp.endRecord());
				mImgCache.replace(pageNo, bptmp);
			}
		}
	}
	
	private void pushCachePage(int pageNo, BitmapInfo bmpInfo) {
		if (mImgCache != null) {
			mImgCache.put(pageNo, bmpInfo);
		}
	}
	
	/**
	 * Reads without removing; the entry stays in the cache.
	 */
	protected BitmapInfo popCachePage(int pageNo) {
		if (mImgCache != null) {
			return mImgCache.get(pageNo);
		}
		
		return null;
	}
	
	/**
	 * A notify only matters when mPos, needLoad or mStop has changed, because the loader re-checks
	 * those before waiting again. With no loader, one is started instead.
	 */
	protected void notifyLoadThread() {
		if (mImgLoadThread != null) {
			synchronized (mImgLoadThread) {
				mImgLoadThread.notify();
			}
		}else {
			initLoadThread();
		}
	}
	
	public void initLoadThread() {
		if (mImgLoadThread == null) {
			mImgLoadThread = new ImgLoadThread();
			mImgLoadThread.start();
		}
	}
	
	public void initBookPageCount() {
		// Outside category mode the end page follows the total; in category mode gotoPage sets the
		// window.
		mTotalPage = bmManager.getAllPageNum();
		
		if (!bmManager.getCategoryMode()) {
			mEndPage = mTotalPage;
		}
	}
	
	private void initBookStartPage() {
		if (!bmManager.getCategoryMode()) {
			mStartPage = bmManager.getStartPage();
		}
	}
	
	public void refreshOnTotalPage(boolean calOver) {
		// The record of the current page must be read before clearAllCache empties the cache.
		// sendUpdateCurrentPage then maps that record to a page number in the new pagination. The
		// cache is cleared, and a load and a poller for the new position follow. drawCurrentPage
		// stays on until calOver is true.
		initBookPageCount();
		initBookStartPage();
		setDrawCurrentPageStates(!calOver);
		getCurPageBookmark();
		mStopLoad = false;
		mLoadDirection = 0;
		sendUpdateCurrentPage();
		clearAllCache();
		sendDrawCurrentPageMessage();
		
		loadCurentThread("refreshOnTotalPage");
		sendPageMessage(mCurPage);
	}
	
	@Override
	public void clearCachePage(int type) {
		clearCacheByType(type);
	}
	
	/**
	 * Keeps mCurPage and up to two pages on each side; with mCurPage at 10, pages 8 to 12 stay.
	 * The keys are copied first so that removal does not run during iteration.
	 */
	private void clearCache() {
		if (mImgCache == null || mImgCache.size() < 1) {
			return;
		}
		
		Set<Integer> keys = new HashSet<Integer>();
		keys.addAll(mImgCache.keySet());
		for (int key : keys) {
			if (key == mCurPage || key == (mCurPage - 1) || key == (mCurPage + 1) || key == (mCurPage - 2) || key == (mCurPage + 2)) {
			}else {
				clearImgCache2(key);
			}
		}
	}
	
	/**
	 * Always keeps the current page and its direct neighbours. Type 1 also keeps mCurPage-2 and
	 * type 2 keeps mCurPage+2; any other type drops both.
	 */
	protected void clearCacheByType(int type) {
		printCache(false);
		
		if (mImgCache == null || mImgCache.size() < 1) {
			return;
		}
		
		Set<Integer> keys = new HashSet<Integer>();
		keys.addAll(mImgCache.keySet());
		for (int key : keys) {
			if (key == mCurPage || key == (mCurPage - 1) || key == (mCurPage + 1)) {
			}else if (key == (mCurPage - 2) && type == 1) {
			}else if (key == (mCurPage + 2) && type == 2) {
			}else {
				clearImgCache2(key);
			}
		}
		
		System.gc();
		System.gc();
		
		printCache(false);
	}
	
	/**
	 * Logging is off unless print is true, and every call shown here passes false.
	 */
	protected void printCache(boolean print) {
		if (!print) {
			return;
		}
		
		if (mImgCache == null || mImgCache.size() < 1) {
			return;
		}
		
		Set<Integer> keys = new HashSet<Integer>();
		keys.addAll(mImgCache.keySet());
		
		for (int key : keys) {
			Log.d("load-Bitmap", "all-Cache: cacheSize =" + mImgCache.size() + ", key =" + key + ", mPos =" + mPos);
		}
	}
	
	public void clearAllCache() {
		// The flag tells pollers to quit while bitmaps are being recycled.
		mClearCache = true;
		Set<Integer> keys = new HashSet<Integer>();
		keys.addAll(mImgCache.keySet());
		for (int key : keys) {
			clearImgCache2(key);
		}
		
		mClearCache = false;
		
		System.gc();
	}
	
	/**
	 * The entry is removed before it is recycled, so a concurrent reader is less likely to get a
	 * recycled bitmap from the map.
	 */
	protected void clearImgCache2(int index) {
		BitmapInfo bmp = mImgCache.get(index);
		
		if (bmp != null) {
			mImgCache.remove(index);
			bmp.recycle();
		}
	}
	
	/**
	 * Saves the position record, then adds the zoom step to mZoomIndex.
	 */
	private void getPagesBookmark(int type) {
		saveCurPageBookmark();	//save bookmark to bmManager
		mZoomIndex += type;
	}
	
	/**
	 * The loader is cancelled first so that no late pass replaces the cache. Only the NORMAL state
	 * saves a new record, taken from the cached current page for types 101 and 102; other book
	 * types return at once with the flag unchanged. In any other state the earlier mBookpiZoom is
	 * reused. The flag then becomes PRE_ZOOM, and the record is handed to the manager.
	 */
	private String saveCurPageBookmark() {
		String sRecord = "";
		
		cancelLoad();
		Log.d("BitmapProvider", "mBookpiflag:"+mBookpiflag);
		if (mBookpiflag == 0) {
			
			if (mBookType == 101 || mBookType == 102) {
				if (isExistPage(mCurPage)) {
					BitmapInfo bi = mImgCache.get(mCurPage);
					sRecord = bi.startRecord();
					if (sRecord != null && !sRecord.equals("")) {
						if (mBookpiZoom == null) {
							mBookpiZoom = new BookPagesInfo();
						}
						mBookpiZoom.setRecord(sRecord);
					}
				}
			}else {
				return sRecord;
			}
		}
		
		mBookpiflag = BOOK_PI_FLAG_PRE_ZOOM;
		bmManager.setDefaultBookmark(mBookpiZoom);
		
		return sRecord;
	}
	
	/**
	 * Stores the start record of the cached current page in mBookpi, creating it if needed.
	 * Nothing is stored when the page is not cached or the record is empty.
	 */
	private String getCurPageBookmark() {
		String sRecord = "";
		
		if (mBookType == 101 || mBookType == 102) {
			if (isExistPage(mCurPage)) {
				BitmapInfo bi = mImgCache.get(mCurPage);
				sRecord = bi.startRecord();
				if (sRecord != null && !sRecord.equals("")) {
					if (mBookpi == null) {
						mBookpi = new BookPagesInfo();
					}
					mBookpi.setRecord(sRecord);
				}
			}
		}
		
		return sRecord;
	}
	
	@Override
	public void zoomEpubFont(int type) {
		zoomEpubPageFont(type);
	}
	
	private void zoomEpubPageFont(int type) {
		// Prepares a reflow. The current page becomes the start so nothing earlier loads, the
		// total is reset to unknown, and drawing waits for the new page. A positive type zooms in
		// and a negative one zooms out; 0 leaves br at 0. A nonzero br stops the loading indicator
		// and keeps the cache, while 0 clears the cache and notifies the listener.
		sendMessageLoading(0);
		mZoomFont = true;
		mLoadDirection = LOAD_CUR_PAGE;
		mStartPage = mCurPage;	//don't load pre page
		mTotalPage = 0;
		mSendDrawMessage = false;
		drawCurrentPage = false;
		
		getPagesBookmark(type);
		
		int br = 0;
		if (type > 0) {
			br = bmManager.zoomIn();
		}else if(type < 0){
			br = bmManager.zoomOut();
		}
		
		if(mActionListener != null)mActionListener.onActionShowHint(type, br, "");
		if (br != 0) {
			sendMessageLoading(4);
		}else {
			clearAllCache();
			
			mZoomFont = false;
			if(mActionListener != null)mActionListener.onActionAfterZoomFont();
		}
		
	}
	
	public int getCurrentPageNo() {
		int rtVal;
		
		// During a zoom with a saved record, the page is looked up from that record; under status
		// 1 or 3 the manager's own number is used. A result of -100 is reported as page 1.
		if (mBookpi != null && mZoomFont) {
			int status = bmManager.getStatus();
			
			if (status != 1 && status != 3) {
				synchronized (bmManager) {
					rtVal = bmManager.getPageNumberByRecord(mBookpi);
				}
			}else {
				rtVal = bmManager.getCurrentPageNum();
			}
			
			if (rtVal == -100) {
				rtVal = 1;
			}
		}else {
			rtVal = mCurPage;
		}
		return rtVal;
	}

	public void reloadAllCachePages() {
		// The current record is saved before clearing, and a poller waits for mCurPage to
		// reappear.
		sendMessageLoading(0);
		
		getCurPageBookmark();
		clearAllCache();
		
		mLoadDirection = LOAD_CUR_PAGE;

		needLoad = true;
		notifyLoadThread();
		loadCurentThread("reloadAllCachePages",mCurPage);
	}
	
	@Override
	public void gotoPage(int pageType, int pageno, boolean firstOpen, BookPagesInfo bpi) {
		logD("goto-Page", "provider goto page start.");
		
		if (mTotalPage == 0 || firstOpen) {
			initBookPageCount();
		}
		
		mZoomFont = false;
		mFirstOpen = firstOpen;
		if (bmManager.getCategoryMode()) {
			mStartPage = pageno - 5;
			mEndPage = pageno + 5;
		}else {
			if (mTotalPage < 1) {
				mStartPage = pageno;
			}
			mEndPage = mTotalPage;
		}
		
		mPageType = pageType;
		setPos(pageno, firstOpen, false);
		
		if (firstOpen && (mBookType == 101 || mBookType == 102)) {
			if (!mOpenState) {
				mOpenState = true;
			}else {
				return;
			}
			mBookpi = bpi;
		}
		
		mOpenState = false;
		mLoadDirection = LOAD_CUR_PAGE;
		mZoomIndex = 0;
		mBookpiflag = BOOK_PI_FLAG_NORMAL;

		initBookPageCount();
		setCurPage(mPos);
		mDrawPage = mCurPage;
		sendPageMessage();
		
		needLoad = true;
		mStop = false;
		
		if (!firstOpen) {
			initLoadThread();
			notifyLoadThread();
			loadCurentThread("goto-Page");
		}
	}
	
	@Override
	public void gotoPage(int pageType, int pageno, int openType, BookPagesInfo bpi) {

		logD("goto-Page", "bmProvider goto page start.");
		
		mZoomFont = false;
		mOpenType = openType;
		if (bmManager.getCategoryMode()) {
			mStartPage = pageno - 5;
			mEndPage = pageno + 5;
		}else {
			if (mTotalPage < 1) {
				mStartPage = pageno;
			}
			mEndPage = mTotalPage;
		}
		
		mPageType = pageType;
		setPos(pageno, openType, false);
		
		if (mOpenType == 0 && (mBookType == 101 || mBookType == 102)) {
			if (!mOpenState) {
				mOpenState = true;
			}else {
				return;
			}
			mBookpi = bpi;
		}
		
		mOpenState = false;
		mLoadDirection = LOAD_CUR_PAGE;
		mZoomIndex = 0;
		mBookpiflag = BOOK_PI_FLAG_NORMAL;
		
		initLoadThread();
		setCurPage(mPos);
		mDrawPage = mCurPage;
		sendPageMessage();
		
		needLoad = true;
		mStop = false;
		
		notifyLoadThread();
		loadCurentThread("goto-Page");
	}
	
	/**
	 * Falls back to page 1 when there is no record or no known total. Otherwise the manager jumps
	 * to the record, which moves its position, and its page number is returned.
	 */
	private int getPageNumByRecord(BookPagesInfo bpi) {
		int i = 1;
		if (bpi != null) {
			if (mTotalPage >= 1) {
				try {
					bmManager.getPageByRecord(bpi);
				}catch(Exception e) {
					Log.e("", "get page by record error: " + e.toString());
				}
				i = bmManager.getCurrentPageNum();
			}
		}
		return i;
	}
	
	/**
	 * A first open is not capped at mEndPage; with reSet true the lower bound is not applied
	 * either.
	 */
	protected void setPos(int pageNo, boolean firstOpen, boolean reSet) {
		mPos = pageNo;
		if (mPos > mEndPage && !firstOpen) {
			mPos = mEndPage;
		}
		
		if (!reSet) {
			mPos = Math.max(mStartPage, mPos);
		}
	}
	
	protected void setPos(int pageNo, int firstOpen, boolean reSet) {
		mPos = pageNo;
		if (mPos > mEndPage && firstOpen != 0) {
			mPos = mEndPage;
		}
		
		if (!reSet) {
			mPos = Math.max(mStartPage, mPos);
		}
	}
	
	/**
	 * An mEndPage of 0 or less means no upper bound.
	 */
	protected void setCurPage(int pageNo) {
		mCurPage = pageNo;
		
		if (mCurPage < mStartPage) {
			mCurPage = mStartPage;
		}else if (mEndPage > 0 && mCurPage > mEndPage) {
			mCurPage = mEndPage;
		}
	}
	
	/**
	 * 等待当前页图片进入缓存后刷新视图
	 */
	protected void loadCurentThread(String srcType) {
		loadCurentThreads(srcType,-1);
	}
	
	/**
	 * 等待指定页码图片进入缓存后刷新视图
	 * @param page: 指定的页码
	 */
	
	protected void loadCurentThread(String srcType,int page) {
		loadCurentThreads(srcType,page);
	}
	
	
	/**
	 * Checks every 100 ms. The count is tested before each sleep, so the poller gives up after 121
	 * sleeps, about 12.1 seconds, clears the zoom flag and sends 4 to the loading callback. A page
	 * of -1 rereads mPos on each check, so later turns are followed. In drawCurrentPage mode the
	 * poller waits for mSendDrawMessage instead of a bitmap.
	 */
	private void loadCurentThreads(final String srcType,final int page) {
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				BitmapInfo bmp;
				int iCount = 0;
				boolean isSendDraw = false;
				
				while (true) {
					mCurrentWaitState = true;
					
					if (page == -1) {
						bmp = mImgCache.get(mPos);
					}else {
						bmp = mImgCache.get(page);
					}
					
					if (mStop || mClearCache) {
						mCurrentWaitState = false;
						return;
					}
					
					if (drawCurrentPage) {
						if (mSendDrawMessage) {
							mSendDrawMessage = false;
							refreshView("loadThread0-" + srcType);
							mCurrentWaitState = false;
							return;
						}
					}else {
						if (bmp != null && !isSendDraw) {
							mSendDrawMessage = false;
							refreshView("loadThread1-" + srcType);
							mCurrentWaitState = false;
							return;
						}
					}
					
					if (iCount > 120) {
						break;
					}
					sleepTime(100);
					iCount++;
				}
				
				if (mZoomFont) {
					mZoomFont = false;
				}
				sendMessageLoading(4);
				mCurrentWaitState = false;
			}
		};
		
		thread.start();
	}
	
	protected void refreshView(String srcType) {
		if(mActionListener != null)mActionListener.onActionViewRefresh();
	}
	
	public void sendDrawCurrentPageMessage() {
		needLoad = true;
		notifyLoadThread();
	}
	
	public void sendUpdateCurrentPage() {
		
		if (mBookpi != null && mTotalPage > 0) {
			int cur = getPageNumByRecord(mBookpi);
			
			setPos(cur, false, true);
			
			setCurPage(mPos);
			
			mDrawPage = mCurPage;
		}
	}
	
	public void sleepTime(int imsec) {
		try {
			Thread.sleep(imsec);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public int getTotalPageTimeout() {
		return TOTAL_PAGE_TIMEOUT;
	}
	
	/**
	 * Each margin follows its bitmap's size and becomes 0 without one.
	 */
	public void setBackgroundLeft(Bitmap bgLeft) {
		this.mBackgroundLeft = bgLeft;
		if (bgLeft != null) {
			mMarginLeft = mBackgroundLeft.getWidth();
		}else {
			mMarginLeft = 0;
		}
	}

	public void setBackgroundRight(Bitmap bgRight) {
		this.mBackgroundRight = bgRight;
		if (bgRight != null) {
			mMarginRight = mBackgroundRight.getWidth();
		}else {
			mMarginRight = 0;
		}
	}

	public void setBackgroundTop(Bitmap bgTop) {
		this.mBackgroundTop = bgTop;
		if (bgTop != null) {
			mMarginTop = mBackgroundTop.getHeight();
		}else {
			mMarginTop = 0;
		}
	}

	public void setBackgroundBottom(Bitmap bgBottom) {
		this.mBackgroundBottom = bgBottom;
		if (bgBottom != null) {
			mMarginBottom = mBackgroundBottom.getHeight();
		}else {
			mMarginBottom = 0;
		}
	}
	
	public Rect getMarginRect() {
		// The Rect carries the four margins, not coordinates.
		return new Rect(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
	}
	
	public PageInfo getCurPageInfo() {
		PageInfo pi = new PageInfo();
		pi.pageType = mPageType;
		pi.pageNo = mCurPage; 
		
		return pi;
	}

	@Override
	public void sendMessageLoading(int visible) {
		if(mActionListener != null)mActionListener.onActionViewLoading(visible);
	}
	
	protected void sendPageMessage() {
		sendPageMessage(mPos);
	}
	
	private void sendPageMessage(int pn){
		if (mActionListener != null) {
			mActionListener.onActionPageInfoChange(mPageType, pn, mTotalPage);
		}
	}
	
	@Override
	public void sendMessageViewBar() {
		if(mActionListener != null)mActionListener.onActionViewToolBar(-1);
	}
	
	@Override
	public void sendMessageJumpPage(int left,int top){
		if(mActionListener != null)mActionListener.onActionViewGotoPageDialog(left, top);
	}
	
	@Override
	public void sendMessageViewBar(int visiblity) {
		if(mActionListener != null)mActionListener.onActionViewToolBar(visiblity);
	}
	
	public void onDestroy() {
		// mStop and the notify release the loader from its wait so that join can return. The cache
		// and background are freed only after the loader has ended.
		mStop = true;
		notifyLoadThread();
		try {
			if (mImgLoadThread!=null) {
				mImgLoadThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mImgLoadThread = null;
		clearAllCache();
		
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		}
		
		System.gc();
	}

	public void cancelLoad() {
		// mStopLoad makes results from the pass in flight get dropped. interrupt breaks the
		// loader's wait, and the outer catch in run then ends the thread. The field is cleared so
		// that the next notifyLoadThread creates a new loader.
		if (mImgLoadThread != null && mImgLoadThread.isAlive()) {
			try {
				mStopLoad = true;
				mImgLoadThread.interrupt();
				mImgLoadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.gc();
			mImgLoadThread = null;
			mStopLoad = false;
		}
	}
	
	private final class ImgLoadThread extends Thread {
        private boolean running = true;
        /**
         * True while loadImgAsync runs and read through getLoadThreadState.
         */
        private boolean tState = true;
		
		public ImgLoadThread() {
            super("ImgLoad");
        }

		@Override
		public void run() {
            try {
                while (running) {
                	if(pageTypeChanged){
                		// pageTypeChanged empties the cache before the next pass.
                		clearAllCache();
                		pageTypeChanged = false;
                	}
                	
                	if (mStop) {
                    	return;
                    }
                    synchronized (mImgLoadThread) {
                    	// Waits until mPos moves, needLoad is set or a stop is requested. needLoad
                    	// is cleared only when mPos did not move, so with mPrePos at 8 and mPos at
                    	// 9 a pending needLoad survives and triggers one more pass.
                    	while (mPrePos == mPos && !needLoad && !mStop) {
                    		mImgLoadThread.wait();
                    	}
                    	if (mPrePos == mPos) {
                    		needLoad = false;
                    	}
                    }
                    mPrePos = mPos;
                    if (mStop) {
                    	return;
                    }
                    tState = true;
                    loadImgAsync();
                    tState = false;
                }
            } catch (Exception e) {
                Log.e("ImgLoadThread", "imgThread error: " + e.toString());
            }
		}
		
		private boolean loadState(){
			return tState;
		}
	}
	
	public void setReadType(int readType) {
		this.mReadType = readType;
	}
	
	public void setBookType(int bt) {
		this.mBookType = bt;
	}
	
	@Override
	public void showHint(int type, String msg) {
		if(mActionListener != null){
			if(type == 0){
				mActionListener.onActionShowHint(0, 0, msg);
			}else if(type == 2){
				mActionListener.onActionShowHint(2, 0, msg);
			}else{
				mActionListener.onActionShowHint(type, 0, msg);
			}
		}
	}

	public boolean getZoomFontState() {
		return mZoomFont;
	}

	public void setZoomFontState(boolean zoom) {
		mZoomFont = zoom;
	}

	public boolean getLoadThreadState() {
		// Reports true when no loader exists.
		boolean state = true;
		
		if(mImgLoadThread != null){
			state = mImgLoadThread.loadState();
		}
		
		return state;
	}

	//==========================for note==========================
	@Override
	public void refreshNotePosition(String flag) {
		// Only for types other than 101 and 102. Drawing the current page refreshes
		// mOriginalBmpWidth and mOriginalBmpHeight, which are then sent to the listener.
		if(mActionListener != null && (mBookType != 101 && mBookType != 102)){
			drawBitmap(mCurPage,true);
			mActionListener.onActionRefreshNotePosition(mOriginalBmpWidth, mOriginalBmpHeight);
		}
		
	}
	
	@Override
	public void setZoomEnd(boolean end){
		if(mActionListener != null)mActionListener.onActionZoomPageEnd(end);
	}

	public int getBmpMarginRight() {
		return getMarginRight();
	}
	public int getBmpMarginBottom() {
		return getMarginBottom();
	}
	private void refreshViewMessage(String srcType) {
		// arg1 of 1 makes handlerEpub start a poller instead of refreshing at once.
		Message msg = handlerEpub.obtainMessage();
		msg.what = REFRESH_CUR_PAGE;
		msg.arg1 = 1;
		msg.obj = srcType;

		handlerEpub.sendMessage(msg);
	}
	
	public boolean getOpenStates(){
		return mOpenState;
	}
	
	
	public int getMarginLeft() {
		return mMarginLeft ;
	}
	public int getMarginTop() {
		return mMarginTop ;
	}
	
	public int getMarginRight() {
		return mMarginRight ;
	}
	
	public int getMarginBottom() {
		return mMarginBottom;
	}
	
	public int getInitBmpWidth() {
		return mOriginalBmpWidth ;
	}
	
	public int getInitBmpHeight() {
		return mOriginalBmpHeight ;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	public void setReadMode(int mode) {
		mReadMode = mode;
	}

	/**
	 * Redraws the note on the current page and returns 0.
	 */
	private int setNoteEditTag(NoteInfo curNote) {
		if(curNote != null){
			drawNoteHighlight(mCurPage, curNote);
		}
		
		return 0;
	}
	
	/**
	 * 删除选中的笔记
	 * @param page
	 * @param selNote
	 * @return
	 */
	protected int setNoteSelectedDelete(int page, NoteInfo selNote) {
		// The page must be cached, because its word info is passed in. The manager returns a
		// redrawn bitmap, the note is removed from the parser's records, and the cached page takes
		// the new bitmap when one was returned.
		BitmapInfo bmpInfo = popCachePage(page);
		Bitmap bp = bmManager.deleteCurPageNoteById(bmpInfo.getPageWordInfo(),selNote.getNoteID());
		int rt = 0;
		mEpubNoteXmlParser.removeNoteInfo(selNote);
		if (bp != null) {

			changeCachePage(page, bp);
		}
		
		refreshView("HighLight");
		
		return rt;
	}
	
	/**
	 * 下划线和高亮时绘制笔记
	 * @param page
	 * @param curNote
	 * @return
	 */
	protected int drawNoteHighlight(int page, NoteInfo curNote) {
		// Type 102 resets the note's file id to 0. A note with index -1 is new and is added to the
		// parser; any other index modifies an existing note. The page must be cached, and the
		// returned bitmap replaces the cached one when it is not null.
		int rt = 0;
		if(mBookType == 102)curNote.setFileID(0);
    	BitmapInfo bmpInfo = popCachePage(page);
    	bmManager.setHighLightColorTypeAutoChange(1);
    	Bitmap bp;
    	
    	if(curNote.index == -1){
    		bp = bmManager.drawCurPageHighLight(bmpInfo.getPageWordInfo(), curNote);
			
			mEpubNoteXmlParser.addNoteInfo(curNote);
		}else{
			bp = bmManager.modifyCurPageNoteById(bmpInfo.getPageWordInfo(), curNote);
			mEpubNoteXmlParser.editNoteInfo(curNote);
		}
		if (bp != null) {
			changeCachePage(page, bp);
		}
		
		refreshView("HighLight");
		return rt;
	}
	
	/**
	 * Gives the cached word info of mCurPage to the manager; true only when the manager returns 0.
	 */
	public boolean toCurPage(){
		boolean z = false;
		BitmapInfo bmpInfo = popCachePage(mCurPage);
		Log.d("testNote", "note-Highlight: start 2.");
		if (bmpInfo != null && bmManager != null) {
			int rt = bmManager.setCurPageWordInfo(bmpInfo.getPageWordInfo());
			
			if (rt != 0) {
				Log.e("testNote", "note-Highlight: set Cur PageWordInfo error: " + rt);
			}else {
				z = true;
			}
		}else {
			Log.e("testNote", "bmpInfo:" + bmpInfo + ", bmManager:" + bmManager);
		}
		return z;
	}
	protected boolean toNextPage(){
		BitmapInfo bmpInfo = popCachePage(mCurPage + 1);
		Log.d("testNote", "note-Highlight: start 2.");

		int rt = bmManager.setCurPageWordInfo(bmpInfo.getPageWordInfo());
		
		if (rt != 0) {
			Log.e("testNote", "note-Highlight: set Cur PageWordInfo error: " + rt);
			return false;
		}else {
			return true;
		}
	}
	
	public boolean isShowNextNote() {
		return showNextNote;
	}
	public void setShowNextNote(boolean showNextNote) {
		this.showNextNote = showNextNote;
	}
	
	public CurPageNotes getCurPageNotes(){

		toCurPage();
		CurPageNotes cpns = bmManager.getCurPageNotes();
		return cpns;
	}

	@Override
	public Bitmap gotoInterPage(String url) {
		Bitmap bmp = bmManager.gotoInterPage(url);
		if(bmp == null){
			return null;
		}
		
		int cur = bmManager.getCurrentPageNum();
		boolean br = bmManager.existPageInfo();
		
		if (cur != mPos && br) {
			mPos = cur;
			mCurPage = cur;
		}
		
		if (!isExistPage(mPos)) {
			if (bmp != null) {
				putCacheBmpInfo(bmp, mPos);
			}
		}
			
		mLoadDirection = LOAD_CUR_PAGE;
		mZoomIndex = 0;
		mBookpiflag = BOOK_PI_FLAG_NORMAL;
		
		initLoadThread();
		setCurPage(mPos);
		mDrawPage = mCurPage;
		mBookpi = null;
		sendPageMessage();
		
		needLoad = true;
		mStop = false;
		
		notifyLoadThread();
		loadCurentThread("goto-Page");
		return bmp;
	}
	
	@Override
	public void showInterImage(String filePath) {
		if(mActionListener != null)mActionListener.showInterImage(filePath);
	}

	@Override
	public int getReadMode(){
		return mReadMode;
	}


	@Override
	public String getPageInfo() {
		String rtVal = "";
		if (mTotalPage == 0) {
			rtVal = "";
		}else {
			if (mBookType == 101 || mBookType == 102) {
				rtVal = mDrawPage + "/" + mTotalPage;
			}else {
				rtVal = "";
			}
		}
		return rtVal;
	}

	@Override
	public String getBookName() {
		String rtVal = "";
		
		if (mBookType == 101 || mBookType == 102) {
			rtVal = bmManager.getBookName();
		}
		
		return rtVal;
	}
	@Override
	public int getEpubMarginLeft() {
		return bmManager.getMarginLeftEpub();
	}
	@Override
	public int getEpubMarginRight() {
		return bmManager.getMarginRightEpub();
	}
	@Override
	public Rect getEpubMargin() {
		return bmManager.getMarginEpub();
	}

	@Override
	public Rect getPageMeshMargin() {
		return getMarginRect();
	}

	@Override
	public int onDrawNote(NoteInfo curNote, int id, int color) {
		switch(id){
			case 6:
				try {
					setNoteSelectedDelete(mCurPage,curNote);
				} catch (Exception e) {
					Log.e("UserNote", "menuTapConfirmed Error: " + e.toString());
				}
				break;
			case 5:
				try {
					setNoteColor(curNote, color);
				} catch (Exception e) {
					Log.e("UserNote", "menuTapConfirmed Error: " + e.toString());
				}
				break;
			case 2:
				try {
					setNoteEditTag(curNote);
				} catch (Exception e) {
					Log.e("UserNote", "menuTapConfirmed Error: " + e.toString());
				}
				break;
			case 1:
				try {
					drawNoteHighlight(mCurPage,curNote);
				} catch (Exception e) {
					Log.e("UserNote", "menuTapConfirmed Error: " + e.toString());
				}
				break;
		}
		return 0;
	}

	
	private void setNoteColor(NoteInfo curNote, int color) {
		curNote.colorIndex = color;
		drawNoteHighlight(mCurPage, curNote);
	}
	
	@Override
	public void refreshMesh() {
		loadCurentThread("refresh-Mesh");
	}
}
