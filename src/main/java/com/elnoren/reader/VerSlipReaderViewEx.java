/*
 * Lays out book pages as a vertical strip in which the current page sits between its previous page
 * above and its next page below, and advances or steps back the current index once a page crosses
 * the middle of the view. Child views more than one page away from the current index are cleared
 * and dropped on each incremental layout. Scroll offsets gathered between layouts are applied once
 * and then reset. Fling handling either slides to the neighbouring page or starts a bounded free
 * fling, with direction codes supplied by directionOfTravel.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerSlipReaderViewEx extends ReaderViewEx {

	public VerSlipReaderViewEx(Context context) {
		super(context);
	}

	public VerSlipReaderViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerSlipReaderViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Layout is skipped entirely until a book is open.
		if(mOpenBook == false ) return;
		
		View cv = mChildViews.get(mCurrent);
		
		int  nStartPage = getStartPageByPageType(mCurrentPageType);
		int  nTotalPage  = getTotalPageByPageType(mCurrentPageType);
		// For book types 101 and 102 with no page count, the total becomes mCurrent + 2 so a next
		// page stays allowed; with mCurrent 5 the total is 7, and 6 < 7.
		if(nTotalPage <= 0 && (mBookType == 101 || mBookType == 102)) {
			nTotalPage = mCurrent + 2; // 有些电子书没有标称页码
		} 
		
		// 重置层
		if(mResetLayout == 1) 
		{
			if (cv != null) 
			{		
				Point corr = subScreenSizeOffset(cv);

				// Advances when the current page's bottom, plus its offset, a 10 px margin and
				// pending scroll, lies above mid-height; with height 1000, a bottom of 480
				// qualifies.
				if (cv.getTop() + cv.getMeasuredHeight()+ corr.y + 10 + mYScroll < getHeight() / 2 
						&& mCurrent + 1 < nTotalPage ) 
				{
						postUnsettle(cv);

						post(this); // 刷新页面
						
						mCurrent++;

						onMoveToChild(mCurrent);
				}
				// Steps back when the page top, less offset and margin, reaches mid-height,
				// provided mCurrent + 1 exceeds the start page.
				if (cv.getTop() - corr.y -10 + mYScroll >= getHeight() / 2 && mCurrent + 1 > nStartPage ) 
				{
						postUnsettle(cv);

						post(this); // 刷新页面
						
						mCurrent--;

						onMoveToChild(mCurrent);
				}
			}
			
			// 只保留当前页及其前后各一页
			int[] pages = new int[mChildViews.size()];
			// Keys are copied first because entries are removed inside the loop below.
			for (int i = 0; i < pages.length; i++)
				pages[i] = mChildViews.keyAt(i);
			
			for (int i : pages) {
				// With mCurrent 5, only pages 4, 5 and 6 are kept.
				if (i < mCurrent - 1 || i > mCurrent + 1) {
					View v = mChildViews.get(i);
					
					removeViewInLayout(v);
					
					PageView pv = (PageView)v;
					pv.clear();	 
					
					mChildViews.remove(i);
				}
			}
		} 
		else 
		{
			// 第一次先把基础页显示出来
			mYScroll = 0;
			mXScroll = 0;
			// The value 0 also removes every child; any other value other than 1 only resets
			// scroll, then the next pass takes the incremental branch.
			if(mResetLayout == 0) {
				removeAllChildrenView();
			}
			mResetLayout = 1;
			post(this);
		}

		// True whenever no child exists for the current index, so the new page goes to its screen
		// offset instead of its old position plus scroll.
		boolean orientationChanged = mChildViews.get(mCurrent) == null;
		cv = getOrCreateChild(mCurrentPageType, mCurrent, 0);
		Point corr = subScreenSizeOffset(cv);

		int cvLeftNew = 0;
		int cvTopNew = 0;
		if (orientationChanged) 
		{
			cvLeftNew = corr.x;
			cvTopNew = corr.y;
		} 
		else 
		{
			cvLeftNew = cv.getLeft() + mXScroll;
			cvTopNew = cv.getTop() + mYScroll;			
		}
		
		// Scroll deltas are zeroed once applied so the next layout does not add them again.
		mYScroll = 0;
		mXScroll = 0;
		
		int cvRightNew = cvLeftNew + cv.getMeasuredWidth();
		int cvBottomNew = cvTopNew + cv.getMeasuredHeight();
		
		// When idle, the page is corrected on both axes; while touching or flinging, only X is
		// corrected, and only for a page no wider than the view.
		if (!mUserInteracting && mScroller.isFinished()) 
		{
			Point corr2 = getCorrection(getScrollBounds(cvLeftNew, cvTopNew, cvRightNew, cvBottomNew));
			
			cvRightNew += corr2.x;
			cvLeftNew += corr2.x;
			
			cvTopNew += corr2.y;
			cvBottomNew += corr2.y;
		
		} 
		else if (cv.getMeasuredWidth() <= getWidth()) 
		{
			// 矫正X方向的跳动问题
			Point corr2 = getCorrection(getScrollBounds(cvLeftNew, cvTopNew, cvRightNew, cvBottomNew));
			cvLeftNew += corr2.x;
			cvRightNew += corr2.x;
		}

		cv.layout(cvLeftNew, cvTopNew, cvRightNew, cvBottomNew);

		// Position is passed as left, top, width, height.
		sendImgPosition(cvLeftNew, cvTopNew, cvRightNew - cvLeftNew,cvBottomNew - cvTopNew);
		
		sendInfo2PdfNoteView(cvLeftNew, cvTopNew, cvRightNew - cvLeftNew,
				cvBottomNew - cvTopNew);
		
		
		if (mCurrent >= 0 && mCurrent + 1 < nTotalPage) 
		{
			View vp = getOrCreateChild(mCurrentPageType, mCurrent + 1, 1);// 下一页
						
			Point corr2 = subScreenSizeOffset(vp);
			// The gap between pages is 20 plus both pages' vertical offsets.
			int dx = 20 + corr.y + corr2.y;

			// The next page is centred horizontally on the current one; current 0..1080 with width
			// 1000 gives 40..1040.
			int vpLeftNew = (cvLeftNew + cvRightNew -vp.getMeasuredWidth()) / 2;
			int vpTopNew   = cvBottomNew + dx;
			int vpRightNew = (cvLeftNew + cvRightNew + vp.getMeasuredWidth()) / 2;
			int vpBootomNew = vpTopNew + vp.getMeasuredHeight();			
			
			vp.layout(vpLeftNew, vpTopNew, vpRightNew, vpBootomNew);
						
		}
		else if (mNeedReLocate){
			mNeedReLocate = false;
		}
		
		if (mCurrent >= 0 && mCurrent + 1 > nStartPage) 
		{
			View vn = getOrCreateChild(mCurrentPageType, mCurrent - 1, -1); // 上一页
						
			Point corr2 = subScreenSizeOffset(vn);
			int dx = 20 + corr2.y + corr.y;
		
			int vnLeftNew = (cvLeftNew + cvRightNew - vn.getMeasuredWidth()) / 2;
			// The previous page's bottom ends the gap above the current page's top.
			int vnTopNew = cvTopNew - vn.getMeasuredHeight() - dx;
			int vnRightNew = (cvLeftNew + cvRightNew + vn.getMeasuredWidth()) / 2;
			int vnBootomNew = vnTopNew + vn.getMeasuredHeight();
			
			vn.layout(vnLeftNew, vnTopNew, vnRightNew, vnBootomNew);
							
		} 
		else if (mNeedReLocate) {
			mNeedReLocate = false;
		}

		invalidate();
	}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
		{
			if(actionListener != null){
				actionListener.onActionHideToolBar();
			}
			if (!mScrollDisabled) {
				View v = mChildViews.get(mCurrent);
				if (v != null) {
					Rect bounds = getScrollBounds(v);
					switch (directionOfTravel(velocityX, velocityY)) {		
					case 3: // 向上滑动，翻到下一页
						// Page turning is tried only when the scroll bounds' top is non-negative;
						// otherwise the code falls through to a normal fling.
						if (bounds.top >= 0) {
							
							int nTotalPage = getTotalPageByPageType(mCurrentPageType);
							// At or past the last page, when isCanNext is positive, the change is
							// reported and every child is removed before the next page is looked
							// up.
							if(mCurrent+1 >= nTotalPage && isCanNext() > 0) {
								notifyPageChanged(mCurrentPageType,mCurrent+1);
								removeAllChildrenView();
								
							}
							
							View vp = mChildViews.get(mCurrent + 1);
							if (vp != null) {
								slideViewOntoScreen(vp,true);
								return true;
							}
						}
						break;
					case 4: // 向下滑动，翻到上一页
						if (bounds.bottom <= 0) {
							
							int nStartPage = getStartPageByPageType(mCurrentPageType);
							if(mCurrent+1 <= nStartPage && isCanPrev() > 0) {
								notifyPageChanged(mCurrentPageType,mCurrent+1);
								removeAllChildrenView();
							}
							View vn = mChildViews.get(mCurrent - 1);
							if (vn != null) {
								slideViewOntoScreen(vn,true);
								return true;
							}
						}
						break;
					}
					// The fling starts at 0,0, so the last scroller positions are reset to match.
					mScrollerLastY = mScrollerLastX = 0;
					Rect expandedBounds = new Rect(bounds);
					// Insetting by -100 grows the rectangle 100 px on each side; the fling starts
					// only if the origin lies inside it.
					expandedBounds.inset(-100, -100);
					if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY)&& expandedBounds.contains(0, 0)) {
						mScroller.fling(0, 0,(int) velocityX, (int) velocityY, bounds.left, bounds.right,bounds.top, bounds.bottom);
						post(this);
					}
				}
			}

			return true;
		}

	// 矫正图片到屏幕中央(增加缓动效果)
	@Override
	protected void slideViewOntoScreen(View v,boolean bChangePage) 
	{
		Point corr = getCorrection(getScrollBounds(v));

		if (corr.x != 0 || corr.y != 0) {
			// While changing page, X is replaced so the page's left edge moves to 0.
			if (bChangePage) { // 翻页时矫正X方向
				corr.x = -v.getLeft();
			}
			startScroll(corr);
		}
	}
	
	// 滑动方向
	@Override
	protected int directionOfTravel(float vx, float vy) 
	{
		// Vertical needs |vy| above 120; horizontal needs |vx| above twice |vy|. vx 300, vy 100
		// gives 2; vx 200, vy 150 gives 4; vx 100, vy 100 gives 0.
		final float spx = 2.0f;
		final float nSensitivity = 120.0f;
		
		if (Math.abs(vy) > nSensitivity) 
		{
			if (Math.abs(vx) > spx* Math.abs(vy)) {
				return (vx > 0) ? 2 : 1;
			} else {
				return (vy > 0) ? 4 : 3;
			}
		}
		else 
		{
			if (Math.abs(vx) > spx * Math.abs(vy))
				return (vx > 0) ? 2 : 1;
		}

		return 0;
	}
}
