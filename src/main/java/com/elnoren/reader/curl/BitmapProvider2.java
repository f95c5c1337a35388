/*
 * Keeps a cache of page bitmaps keyed by page number for a two-page curl view, and hands pages out
 * in front/back pairs wrapped in BitmapInfos. The cache is filled in a window from mPos-3 to
 * mPos+4 out of bmManager, in one of three ways: stepping next/previous from a page already
 * cached, fetching directly by number when the manager status is 1 or 3, or fetching by PageInfo.
 * gotoPage sets mStartPage, mEndPage, mPos and mCurPage, caches the target page and the one after
 * it, then starts the loaders. Each page turn moves mPos and mCurPage by two. The loaders and
 * getCurlBitmap lock bmManager, so positions never change halfway through a fill.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.BitmapInfos;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;

import java.util.HashSet;
import java.util.Set;

public class BitmapProvider2 extends BitmapProvider{

	public BitmapProvider2(Context context) {
		super(context);
	}
	/*
	 * 加载epub文件
	 */
	@Override
	protected synchronized void loadEpubBook() {
		synchronized (bmManager) {
			int status = bmManager.getStatus();
			if(status == 1 || status == 3){
				pagesComplete();
			} else {
			if (mLoadDirection == 0) {
				if (!isExistPage(mPos)) {
					Bitmap bmp;
					// 目录翻页时
					if (mBookpi != null || mZoomFont) {
						bmp = bmManager.getPageByRecord(mBookpi);
						int cur = bmManager.getCurrentPageNum();
						boolean state = bmManager.existPageInfo();
						if(cur != mCurPage && state){
							mPos = cur;
							mCurPage = cur;
							if (mTotalPage < 1)
								mStartPage = mCurPage;
						}
					} else {
						bmp = bmManager.getCurrentPage();
						int cur = bmManager.getCurrentPageNum();
						boolean state = bmManager.existPageInfo();
						if(cur != mCurPage && state){
							mPos = cur;
							mCurPage = cur;
							if (mTotalPage < 1)
								mStartPage = mCurPage;
						}
					}
					if (bmp != null)
						putCacheBmpInfo(bmp, mPos);
				}
				// Order matters: each step needs page mPos±(n-1) already cached. With mPos=10,
				// (1,false) fills 9 from 10, (1,true) fills 11, and (2,true) fills 12 from 11.
				boolean loadNow = putCacheBmpInfo(1, false);
				putCacheBmpInfo(1, true);
				loadNow |= putCacheBmpInfo(2, true);
				// Pages mPos-1 and mPos+2 are the next ones a two-page turn shows, so if either
				// was just added while the view is still on mPos, the current-page loader is
				// started.
				if(mPos == mCurPage && loadNow)
					loadCurentThread("load-n(pos-1)");
			} else {
				putCacheBmpInfo(1, false);
				putCacheBmpInfo(1, true);
				putCacheBmpInfo(2, true);
			}
			// The outer part of the window is filled after the pages needed for the next turn.
			putCacheBmpInfo(3, true);
			putCacheBmpInfo(4, true);
			putCacheBmpInfo(2, false);
			putCacheBmpInfo(3, false);
			mLoadDirectionPre = mLoadDirection;
			}
		}
		// Set after bmManager's lock is released, once the fill is done.
		mSendDrawMessage = true;
	}

	@Override
	protected void pagesComplete() {
		Bitmap bmp;
		boolean loadNow = false;
		// Only a goto (direction 0) fetches mPos itself; a turn fills neighbours only.
		if (mLoadDirection == 0) {
			logD("load-Bitmap", "1.0 pos = " + mPos +", curPage =" + mCurPage + ", open =" + mFirstOpen);
			if (mZoomFont || mFirstOpen) {
				if (mBookpi != null) {
					bmp = bmManager.getPageByRecord(mBookpi);
					int cur = bmManager.getCurrentPageNum();
					boolean state = bmManager.existPageInfo();
					if(cur != mPos && state){
						mPos = cur;
						mCurPage = cur;
					}
				} else {
					bmp = bmManager.getBitmap(mPos);
				}
				if (!isExistPage(mPos) && bmp != null)
					putCacheBmpInfo(bmp, mPos);
			}else if (!isExistPage(mPos)) {
				bmp = bmManager.getBitmap(mPos);
				if (bmp != null)
					putCacheBmpInfo(bmp, mPos);
			}
		}
		if (!isExistPage(mPos - 1)) {
			bmp = bmManager.getBitmap(mPos - 1);
			if (bmp != null){
				putCacheBmpInfo(bmp, mPos - 1);
				// A previous page counts as urgent only beyond the first spread. With
				// mStartPage=0, mPos=3 qualifies but mPos=2 does not.
				if (mPos > mStartPage + 2)
					loadNow = true;
			}
		}
		if (!isExistPage(mPos + 1)) {
			bmp = bmManager.getBitmap(mPos + 1);
			if (bmp != null)
				putCacheBmpInfo(bmp, mPos + 1);
		}
		if (!isExistPage(mPos + 2)) {
			bmp = bmManager.getBitmap(mPos + 2);
			if (bmp != null){
				putCacheBmpInfo(bmp, mPos + 2);
				loadNow = true;
			}
		}
		if(loadNow && mPos == mCurPage)
			loadCurentThread("load-(pos-1)");
		if (!isExistPage(mPos - 2)) {
			bmp = bmManager.getBitmap(mPos - 2);
			if (bmp != null)
				putCacheBmpInfo(bmp, mPos - 2);
		}
		if (!isExistPage(mPos - 3)) {
			bmp = bmManager.getBitmap(mPos - 3);
			if (bmp != null){
				putCacheBmpInfo(bmp, mPos - 3);
			}
		}
		if (!isExistPage(mPos + 3)) {
			bmp = bmManager.getBitmap(mPos + 3);
			if (bmp != null)
				putCacheBmpInfo(bmp, mPos + 3);
		}
		if (!isExistPage(mPos + 4)) {
			bmp = bmManager.getBitmap(mPos + 4);
			if (bmp != null)
				putCacheBmpInfo(bmp, mPos + 4);
		}
	}
	
	/*
	 * 显示目录中指定页面
	 * @param pageType 目录的种类
	 * @param pageno   加载的页
	 * @param firstOpen 是否首次打开
	 * @param bpi      加载页的页面信息
	 */
	@Override
	public void gotoPage(int pageType,int pageno, boolean firstOpen, BookPagesInfo bpi) {
		logD("goto-Page", "provider goto page start.");
		mZoomFont = false;
		mFirstOpen = firstOpen;
		int status = bmManager.getStatus();
		// 云标注目录翻页
		if (bmManager.getCategoryMode()){
			mStartPage = pageno - 5;
			mEndPage = pageno + 5;
		}
		else if((mBookType != 101 && mBookType != 102) || status == 1 || status == 3){
			if(mTotalPage < 1)
				mStartPage = pageno;
			mEndPage = mTotalPage;
		}else{
			mStartPage = pageno;
		}
		mPageType = pageType;
		setPos(pageno, firstOpen, false);
		
		// For book types 101 and 102 on first open, the page comes from the record or the
		// manager's current page. The mOpenState flag makes a second call return early while one
		// is running.
		if (firstOpen && (mBookType == 101 || mBookType == 102)) {
			if (mOpenState)
				return;
			mOpenState = true;
			mBookpi = bpi;
			Bitmap bmp;
			// 目录翻页时
			if (mBookpi != null) {
				bmp = bmManager.getPageByRecord(mBookpi);
			}else{
				bmp = bmManager.getCurrentPage();
			}
			int cur = bmManager.getCurrentPageNum();
			boolean state = bmManager.existPageInfo();
			if(cur != mPos && state){
				mPos = cur;
				mCurPage = cur;
			}
			if (!isExistPage(mPos) && bmp != null){
				putCacheBmpInfo(bmp, mPos);
			}
			// 下一页
			bmp = bmManager.getNextPage(true);
			if(bmp != null){
				if(!isExistPage(mPos + 1)){
					putCacheBmpInfo(bmp, mPos + 1);
				}
			}	
		} else {
			// In every other case the page is fetched directly by number at the given zoom size.
			bmManager.setZoomInfo(mVisibleWidth - mMarginRight + 1, mVisibleHeight + 1);
			Bitmap bmp = bmManager.getBitmap(mPos);
			if(!isExistPage(mPos)){
				if(bmp != null)
					putCacheBmpInfo(bmp, mPos);
			}
			// 下一页
			bmp = bmManager.getNextPage(true);
			if(bmp != null){
				if(!isExistPage(mPos + 1)){
					putCacheBmpInfo(bmp, mPos + 1);
				}
			}	
		}
		// Direction 0 makes the next loadEpubBook pass fetch mPos itself. setCurPage and mDrawPage
		// run before the loaders are notified, so they work from the new page.
		mOpenState = false;
		mLoadDirection = 0;
		mZoomIndex = 0;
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
	 * 获取上一个页面
	 * @return 页面图像
	 */
	@Override
	public BitmapInfo getPrevBitmap() {
		// getCurlBitmap(104, 2) moves back two pages and draws. It returns null when nothing could
		// be drawn; otherwise the base class's previous page becomes the back face.
		BitmapInfo front = getCurlBitmap(104, 2);
		BitmapInfos bis = null;
		if(front == null){
			return bis;
		}else{
			BitmapInfo back = super.getInitPrevBitmap("Left-front");
			bis = new BitmapInfos(front, back);
		}
		return bis;
	}
	
	/**
	 * 获取下一个页面
	 * @return 页面图像
	 */
	@Override
	public BitmapInfo getNextBitmap() {
		// The turn draw here only advances mCurPage and mPos by two; its result is discarded, and
		// both faces come from the base class's next-page getters.
		getCurlBitmap(106, 2);
		BitmapInfo front = super.getInitNextBitmap("Right-Right-front");
		BitmapInfos bis = null;
		if(front == null){
			return bis;
		}else{
			BitmapInfo back = super.getInitNextBitmap(2);
			bis = new BitmapInfos(front, back);
		}
		return bis;
	}

	@Override
	public BitmapInfo getInitCurBitmap(String sss){
		BitmapInfo front = super.getInitCurBitmap(sss);
		BitmapInfo back = super.getInitPrevBitmap("Left-back");
		BitmapInfos bis = new BitmapInfos(front, back);
		return bis;
	}
	@Override
	public BitmapInfo getInitPrevBitmap(String sss){
		BitmapInfo front = super.getInitPrevBitmap(2);
		BitmapInfo back = super.getInitPrevBitmap(3);
		BitmapInfos bis = new BitmapInfos(front, back);
		return bis;
	}
	@Override
	public BitmapInfo getInitNextBitmap(String sss){
		BitmapInfo front = super.getInitNextBitmap("Right-front");
		BitmapInfo back = super.getInitNextBitmap(2);
		BitmapInfos bis = new BitmapInfos(front, back);
		return bis;
	}

	@Override
	public BitmapInfo getInitNextBitmap(int no){
		// Spread no maps to relative pages 2no-1 and 2no, so no=1 gives 1 and 2, and no=2 gives 3
		// and 4.
		BitmapInfo front = super.getInitNextBitmap(2 * no -1);
		BitmapInfo back = super.getInitNextBitmap(2 * no);
		BitmapInfos bis = new BitmapInfos(front, back);
		return bis;
	}

	@Override
	protected void clearCacheByType(int type) {
		printCache(false);
		if (mImgCache == null || mImgCache.size() < 1)
			return;
		Set<Integer> list = new HashSet<Integer>();
		list.addAll(mImgCache.keySet());
		for (Integer key : list) {
			// Keeps the same window the loaders fill, mCurPage-3 to mCurPage+4 (7 to 14 for
			// mCurPage=10), and drops every other key. Keys are copied first so the map can change
			// during the loop.
			if (key == mCurPage || key == mCurPage - 1 || key == mCurPage - 2
					|| key == mCurPage - 3 || key == mCurPage + 1
					|| key == mCurPage + 2 || key == mCurPage + 3
					|| key == mCurPage + 4) {
			} else {
				clearImgCache2(key);
			}
		}
		System.gc();
		System.gc();
		printCache(false);
	}

	@Override
	public boolean isCanPrev() {

		if (mSleep) {
			return false;
		}
		if(drawCurrentPage)
			return mCurPage > mStartPage;
		else 
			return mCurPage > mStartPage;
	}

	@Override
	public boolean isCanNext() {
		if (mSleep) {
			return false;
		}
		if (drawCurrentPage)
			return true;
		else {
			// mEndPage 0 means the end is unknown, so a turn is allowed only when page mCurPage+2
			// is already cached.
			if (mEndPage == 0) {
				return isExistPage(mCurPage + 2);
			}
			// With mEndPage=20, mCurPage=19 gives false and 18 gives true.
			return mCurPage < mEndPage - 1;
		}
	}
	
	@Override
	public boolean isEndPage(){
		if(drawCurrentPage)
			return true;
		else
			return mCurPage < mEndPage - 1;
	}
	
	
	/** 
	 * 翻页动画结束时，处理
	 */
	@Override
	public void curlAnimationBack(int direction){
		// Direction 2 is backward and 1 is forward, two pages each. mPos is then clamped to
		// mEndPage (unless drawCurrentPage is set) and to no less than mStartPage-1.
		if(direction == 2){
			mPos -= 2;
			mCurPage -= 2;
		}else if(direction == 1){
			mPos += 2;
			mCurPage += 2;
		}
		if(mPos > mEndPage && !drawCurrentPage){
			mPos = mEndPage;
		}
		mPos = Math.max(mStartPage -1, mPos);
		notifyLoadThread();
	}
	
	/**
	 * 缓存图片签索引
	 * @param pages 相对当前位置的页数
	 * @param isNext 是否向后加载
	 * @return 是否加入了新的页面
	 */
	private boolean putCacheBmpInfo(int pages, boolean isNext) {
		// Positions the manager's record on the neighbour mPos+pages-1, then takes the page after
		// it. With mEndPage=20 and pages=2 this needs mCurPage ≤ 18; mEndPage 0 means no end
		// limit. Returns true only when a new bitmap is cached.
		if (isNext) {
			// 以当前的页为基准进行计算宽下一页
			if (isExistPage(mPos + pages - 1) && !isExistPage(mPos + pages)&& 
					(
							(mEndPage > 0 && mCurPage <= mEndPage - pages) ||
							mEndPage == 0
							)
				){
				setCurrentRecord(mPos + pages - 1, true);
				Bitmap bmp = bmManager.getNextPage(true);
				if (bmp != null){
					putCacheBmpInfo(bmp, mPos + pages);
					return true;
				}
			}
		} else {

			// Backward uses the mirror rule and needs mPos ≥ mStartPage+pages, so with
			// mStartPage=1 and pages=2 it needs mPos ≥ 3 and the target stays ≥ 1.
			if (isExistPage(mPos - pages + 1) && !isExistPage(mPos - pages)
					&& mPos >= mStartPage + pages) {
				setCurrentRecord(mPos - pages + 1, true);
				Bitmap bmp = bmManager.getPrevPage(true);
				if (bmp != null){
					putCacheBmpInfo(bmp, mPos - pages);
					return true;
				}
			}
		}
		return false;
	}

	private boolean putCacheBmpInfo(PageInfo pi) {
		// Fetches only pages inside [mStartPage, mEndPage] that are not yet cached.
		if(pi.pageNo >= mStartPage && pi.pageNo <= mEndPage && !isExistPage(pi.pageNo)){
			Bitmap bmp = bmManager.getBitmap(pi);
			if(bmp != null){
				putCacheBmpInfo(bmp, pi);
				return true;
			}
		}
		return false;
	}

	
	@Override
	public BitmapInfo getBackgroundBitmap(int width, int height){
		width += 1;
		height += 1;
		// Rebuilt when the width or read mode changes; a change in height alone reuses the old
		// bitmap.
		if(mBackground == null || mBackground.getWidth() != width || mReadModePre != mReadMode){
			if(mBackground != null){
				mBackground.recycle();
				mBackground = null;
			}
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			b.eraseColor(mBackgroundColor);
			// Only read mode 0 draws the edge pieces over the plain fill colour.
			if(mReadMode == 0){

				Canvas canvas = new Canvas(b);
				if(mBackgroundLeft != null){
					canvas.drawBitmap(mBackgroundLeft, new Rect(0, 0, mMarginLeft, mBackgroundLeft.getHeight()), new Rect(0,0, 
							mMarginRight, height), mPaint);
				}
				if(mBackgroundRight != null){
					canvas.drawBitmap(mBackgroundRight, null, new Rect(width - mMarginRight,0, width, height), mPaint);
				}
				if(mBackgroundTop != null){
					// Top and bottom strip heights scale the margin by height/976, multiplying
					// first. For example, mMarginTop=40 and height=1953 give 78120/976 = 80.
					canvas.drawBitmap(mBackgroundTop, null, new Rect(mMarginRight,0, 
							width - mMarginRight, mMarginTop * height/976), mPaint);
				}
				if(mBackgroundBottom != null){
					canvas.drawBitmap(mBackgroundBottom, null, new Rect(mMarginRight, height - mMarginBottom * height/976,
							width - mMarginRight, height), mPaint);
				}

			}
			mBackground = new BitmapInfo(b, null, 0); 
			mReadModePre = mReadMode;

		}
		return mBackground;
	}
	@Override
	protected BitmapInfo getCurlBitmap(int type, int numPages) {
		BitmapInfo b;
		synchronized (bmManager) {
			// Type 104 goes back, with a floor of mStartPage-1; type 106 goes forward, clamped to
			// mEndPage unless drawCurrentPage is set. With mStartPage=1, mCurPage=2 and
			// numPages=2, back gives 0.
			if (type == 104) {
				mLoadDirection = -1;
				mCurPage = Math.max(mStartPage -1, mCurPage - numPages);
				mPos = mCurPage;

			} else if (type == 106) {
				mLoadDirection = 1;
				mCurPage += numPages;
				if(mCurPage > mEndPage && !drawCurrentPage){
					mCurPage = mEndPage;
				}
				mPos = mCurPage;

			}
			mDrawPage = mPos;
			mFlage = 0;
			notifyLoadThread();
			b = drawBitmap(-1, true);
			// If nothing could be drawn for a page in range, a loading message is shown and a load
			// of mPos starts, unless a wait is already under way.
			if(b == null && mCurPage >= mStartPage) {
				if(!mCurrentWaitState){
					sendMessageLoading(0);
					loadCurentThread("getCurlBitmap," + mLoadDirection + ", " + mPos, mPos);
				}
			}

		}
		return b;
	}
	@Override
	protected void loadPdgBook() {
		synchronized (bmManager) {
			// One PageInfo is reused and only its pageNo changes, in the same order as
			// loadEpubBook.
			PageInfo pi = new PageInfo(mPageType, mPos);
			pi.pageNo = mPos;

			putCacheBmpInfo(pi);
			pi.pageNo = mPos - 1;
			boolean loadNow = putCacheBmpInfo(pi);
			pi.pageNo = mPos + 1;
			putCacheBmpInfo(pi);

			pi.pageNo = mPos + 2;
			loadNow |= putCacheBmpInfo(pi);
			if(mPos == mCurPage && loadNow)
				loadCurentThread("load-n(pos-1|+2)");
			
			pi.pageNo = mPos - 2;
			putCacheBmpInfo(pi);
			pi.pageNo = mPos - 3;
			putCacheBmpInfo(pi);
			pi.pageNo = mPos + 3;
			putCacheBmpInfo(pi);
			pi.pageNo = mPos + 4;
			putCacheBmpInfo(pi);
			
		}
		mLoadDirectionPre = mLoadDirection;
	}

	@Override
	protected Bitmap getCurrentBitmap(int width, int height) {
		Bitmap bmp = null;
		// Any Throwable while creating the bitmap returns null; an OutOfMemoryError also asks for
		// garbage collection.
		try{
			 bmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			bmp.eraseColor(mBackgroundColor);	
		}catch (Throwable t){
			if (t instanceof OutOfMemoryError) {
				bmp = null;
				System.gc();
				System.gc();
				return bmp;
			} 
			return bmp;
		}
		
		// mCurPage goes in the left half and mCurPage+1 in the right, and nothing is drawn over
		// the fill unless the left page exists.
		BitmapInfo page1 = drawBitmap(mCurPage, true);
		BitmapInfo page2 = drawBitmap(mCurPage + 1, true);
		if(page1 != null) {
			Canvas c = new Canvas(bmp);
			if( mBackground != null && mBackground.getBitmap() != null){
				Bitmap bg_right = mBackground.getBitmap();
				// The left half uses the background bitmap mirrored by CurlView2.reverseBitmap.
				Bitmap bg_left = CurlView2.reverseBitmap(bg_right, 0);
				c.drawBitmap(bg_left, null, new Rect(0, 0, bmp.getWidth()/2, bmp.getHeight()), mPaint);
				c.drawBitmap(bg_right, null , new Rect(bmp.getWidth()/2, 0, bmp.getWidth(), bmp.getHeight()), mPaint);
			}
			if (page1 != null) {
				// Each page is centred in its half. With width=1600 and a 700-wide page,
				// left=(800-700)/2=50, and the right page's left is 850.
				int left = (width / 2 - page1.getWidth()) / 2;
				int top = (height - page1.getHeight()) / 2;

				c.drawBitmap(page1.getBitmap(), left, top, mPaint);
			}
			if (page2 != null) {
				int left = (width / 2 - page2.getWidth()) / 2 + width / 2;
				int top = (height - page2.getHeight()) / 2;
				c.drawBitmap(page2.getBitmap(), left, top, mPaint);
			}
		}
		return bmp;
	}

	@Override
	protected int drawNoteHighlight(int page, NoteInfo curNote) {
		BitmapInfo bmpInfo;
		// When showNextNote is set, the note belongs to the right-hand page, so both the page
		// number and the bitmap shift by one.
		if (showNextNote) {
			page += 1;
			bmpInfo = super.getInitNextBitmap(1);
		} else {
			bmpInfo = super.getInitCurBitmap("c");
		}
		if(mBookType == 102)
			curNote.setFileID(0);
		bmManager.setCurPageWordInfo(bmpInfo.getPageWordInfo());
		bmManager.setHighLightColorTypeAutoChange(1);
		Bitmap bp;
		// Index -1 marks a new note, which is drawn and added; any other index modifies and edits
		// the existing note.
		if (curNote.index == -1) {
			bp = bmManager.drawCurPageHighLight(bmpInfo.getPageWordInfo(),
					curNote);
			mEpubNoteXmlParser.addNoteInfo(curNote);
		} else {
			bp = bmManager.modifyCurPageNoteById(
					bmpInfo.getPageWordInfo(), curNote);
			mEpubNoteXmlParser.editNoteInfo(curNote);
		}
		// The cached page is replaced with the redrawn bitmap only when the manager returned one.
		if (bp != null) {
			changeCachePage(page, bp);
		}
		refreshView("HighLight");
		return 0;
	}

	@Override
	protected int setNoteSelectedDelete(int page, NoteInfo selNote) {
		if (showNextNote) {
			page += 1;
		} 
		// The page's word info comes from the bitmap taken with popCachePage, and is passed into
		// the delete.
		BitmapInfo bmpInfo = popCachePage(page);
		Bitmap bp = bmManager.deleteCurPageNoteById(bmpInfo.getPageWordInfo(), selNote.getNoteID());
		mEpubNoteXmlParser.removeNoteInfo(selNote);
		if (bp != null) {
			changeCachePage(page, bp);
		}
		refreshView("HighLight");
		return 0;
	}

	@Override
	public CurPageNotes getCurPageNotes() {
		BitmapInfo bmpInfo;
		if (showNextNote) {
			bmpInfo = super.getInitNextBitmap(1);
		} else {
			bmpInfo = super.getInitCurBitmap("c");
		}

		// The word info for the chosen page must be set before the manager is asked for its notes.
		bmManager.setCurPageWordInfo(bmpInfo.getPageWordInfo());
		CurPageNotes cpns = bmManager.getCurPageNotes();
		return cpns;
	}

}
