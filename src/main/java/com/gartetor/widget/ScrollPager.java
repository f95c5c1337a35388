/*
 * Lays out item views from a ScrollPagerAdapter as a fixed grid of rows and columns, page after
 * page, inside one RelativeLayout held by this horizontal scroll view, and moves between pages
 * with a Scroller. setViews places each child with absolute margins computed by setPageRect, so
 * the child index in the container equals the adapter position, and a full-size overlay view is
 * always appended last by addBlurLayer. Touches pass through dispatchTouchEvent (click and
 * long-press timing), then onInterceptTouchEvent (whether to take a horizontal swipe), then
 * onTouchEvent (page snapping or dragging). A long press floats a copy of the item in a
 * WindowManager window, and neighbours slide aside with translate animations while the adapter is
 * asked to exchange positions. Rebuilds requested while animations run, before the first layout,
 * or during scrolling are recorded in needFresh and done later.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollPager是一个样式固定的可滚动的分页器
 * 
 * 仅支持行列样式
 * 
 * 行数，列数由xml文件定义
 */
public class ScrollPager extends HorizontalScrollView 
{	
	private static final String TAG = "ScrollPager";
	
	/**
	 * Press-timing modes: TIP is set on ACTION_DOWN and UP on ACTION_UP or ACTION_CANCEL;
	 * ClickRunnable schedules the long press only while the mode is not UP.
	 */
	private static final int TOUCH_MODE_IDEL = 0;
	
	private static final int TOUCH_MODE_TIP = 1;

	private static final int TOUCH_MODE_UP = 3;
	
	/**
	 * mTouchState stays REST until a horizontal move passes mTouchSlop, then becomes SCROLLING,
	 * which makes onInterceptTouchEvent take the gesture from the children.
	 */
	private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_FLIPPING = 1;

    public static final int SCROLL_STATE_MOVING = 2;
    

    public static final int SCROLL_DIRECTION_IDEL = 0;
    public static final int SCROLL_DIRECTION_RIGHT = 1;
    public static final int SCROLL_DIRECTION_LEFT = 2;

    /**
     * Direction of the current swipe. RIGHT means the finger moved right and the previous page was
     * prepared; LEFT means the next page was prepared. It is set once per direction in
     * onTouchEvent and read on ACTION_UP to choose the snap target.
     */
    private enum ScrollDirection{
    	SCROLL_DIRECTION_IDEL,
    	SCROLL_DIRECTION_RIGHT,
    	SCROLL_DIRECTION_LEFT
    }
    
    
    /**
     * setViews calls onClearPages before a full rebuild, then onAddPage(k) once for each page it
     * lays out.
     */
    public interface OnAddPageListener{
    	void onAddPage(int page);
    	void onClearPages();
    }
    
    /**
     * View被点击时的回调函数
     * 
     */
    public interface OnMyItemClickListener
    {
    	/**
    	 * performClick passes the adapter position under the touch, or calls onInvalidPlaceClick
    	 * when the touch maps to no item.
    	 */
    	void onItemClick(int position);
    	void onInvalidPlaceClick();
    }
    
    /**
     * 定义滚动时页面改变和状态改变时的回调函数
     * onPageChange的page为换页后页面
     * 
     */
    public interface OnPageChangedListener
    {
    	void onPageScrolled(int state, float positionOffset, int positionOffsetPixels);
    	/**
    	 * Sent by snapToScreen, setToScreen and setAdapter with the new current page.
    	 */
    	void onPageChange(int page);
    	void onPageScrollStateChanged(int state);
    }
    
    /**
     * 拖动控件时通过回调函数返回拖动坐标
     */
    public interface OnDragListener
    {
    	/**
    	 * startDrag calls onDragStart, onDrag calls onDragMove with the touch point, and stopDrag
    	 * calls onDragStop; stopDrag also runs on every UP or CANCEL seen by
    	 * onInterceptTouchEvent, so onDragStop can arrive without an onDragStart.
    	 */
    	void onDragStart();
    	void onDragMove(float x, float y);
    	void onDragStop();
    }
    
    /**
     * These sizes are only starting values: initViewContainer reads rows and columns from XML with
     * defaults 4 and 2, and onLayout recomputes childWidth and childHeight from the measured size.
     * childrenPerPage must stay equal to rowCount times columnCount.
     */
    private int rowCount = 3;
    private int columnCount = 2;
    private int childWidth = 240;
    private int childHeight = 284;
    private int childrenPerPage = 6;
    /**
     * Page count, recomputed only by setViews(): with 13 items and 8 per page it is 2.
     */
    private int totalPage;
    	
    /**
     * Animations started by onMove and locationMove; hasMovingView scans this list and empties it
     * once every entry has ended.
     */
    private List<MyTranslateAnimation> runningAnims;
    private int blurColor = Color.argb(64, 255, 255, 255);//半透明背景遮罩颜色
    
	private int mDefaultScreen = 0;
	/**
	 * Index of the page shown, updated as soon as a snap starts, before the scroll finishes.
	 */
	private int mCurScreen;

	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop = 10;
	/**
	 * mLastMotion holds the previous point for deltas in onTouchEvent; mFirstMotion holds the
	 * ACTION_DOWN point for the slop test in dispatchTouchEvent.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private float mFirstMotionX;
	private float mFirstMotionY;
	/**
	 * Latest touch coordinates, written by all three touch methods; performClick and
	 * performLongPress read them later, after the event has passed.
	 */
	private float xx;
	private float yy;
	private ScrollPagerAdapter mAdapter;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	
	/**
	 * 拖动控件所需变量
	 */
	private int paddingTop;
	/**
	 * Shared scratch rectangle: setPageRect overwrites it, so each reader uses it right after
	 * setting it. pointToPage leaves it on the matched page, or on the last page tried.
	 */
	private Rect pageRect;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * dragPosition is moved to dropPosition after each reorder in onMove, so it always names the
	 * selected view's current index.
	 */
	private int dragPosition; // 开始拖动时选中View的位置
	private boolean dragging = false; // 是否正在拖动
	private int dropPosition; // 选中View拖放到的位置
	private View dragView; // 添加到WindowManager的临时View
	private View selectedView; // 选中的View
	private int dragOffsetX; // 临时View偏移量
	private int dragOffsetY; // 临时View偏移量	
	/**
	 * The scroll view's only child; it holds item views in adapter order followed by blurLayer as
	 * the last child.
	 */
	private RelativeLayout rlViewContainer;
	private View blurLayer;// 用于放置批量删除时的背景
	private int verticalSpace = 2;//行间距
    private int horizontalSpace = 2;//列间距
	private int pageOffset = 10;//分页左右偏移
	private int dragChangePageOffsetPx = 30;
	private int changePageTimeOut = 500;//切换到目标翻页时间
	/**
	 * The long press fires 500 ms after ACTION_DOWN (300 ms in edit mode): ClickRunnable runs at
	 * clickTimeOut and posts the long press for the remaining time.
	 */
	private int longPressTimeOut = 500;
	private int longPressTimeOutEditMode = 300;
	private int clickTimeOut = 200;
	/**
	 * These three flags are reset on each ACTION_DOWN; ACTION_UP performs a click only when all
	 * three are still false.
	 */
	private boolean longPressHandled = false;
	private boolean moved = false;
	private int mTouchMode = TOUCH_MODE_IDEL;
	private boolean performedClick = false;
	private ChangePageRunnable changeScreenRunnable;
	private LongPressRunnable longPressRunnable;
	private ClickRunnable clickRunnable;
	private ReleaseViewResourceRunnable releaseViewResourceRunnable;
	private PagerObserver mObserver;
	/**
	 * Set when a rebuild is wanted but cannot run now; computeScroll calls setViews(mCurScreen)
	 * once the scroller is idle and this is true.
	 */
	private boolean needFresh = false;
	
	private boolean scrolling = false;//滚动过程中标志为 true，防止在滚动过程中刷新 Item 界面
	
	/**
	 * setViews() returns early until the first onLayout, which then performs the initial build.
	 */
	private boolean isLayouted = false;
	
	private OnMyItemClickListener onItemClickListener;
	private OnPageChangedListener onPageChangedListener;
	private OnDragListener onDragListener;
	private OnAddPageListener onAddPageListener;
	
	private ScrollDirection mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;//滚动方向
	
	private int stateBarHeightInpx = 25;
	/**
	 * Vertical position of this view in its window minus DisplayUtil's title bar height, taken in
	 * startDrag and added to the floating copy's y.
	 */
	private int titleBarHeightInpx = 0;
	
    /**
     * Each constructor passes to initViewContainer, which must run before setAdapter because that
     * method uses rlViewContainer and mObserver.
     */
    public ScrollPager(Context context) 
    {
    	super(context);
    	initViewContainer(context, null); 
    }

    public ScrollPager(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    	initViewContainer(context, attrs);  
    }

    public ScrollPager(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    	initViewContainer(context, attrs);  
    }

    protected void initViewContainer(Context context, AttributeSet attrs)
    {
    	// Reads the row count and column count from the styleable attributes by index 0 and 1.
    	TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollPager);
    	this.rowCount = array.getInt(0, 4);
    	this.columnCount = array.getInt(1, 2);
    	array.recycle();
    	// For example, 4 rows and 2 columns give 8 items per page, the unit for all page and
    	// position arithmetic.
    	childrenPerPage = rowCount * columnCount;
    	rlViewContainer = new RelativeLayout(context, attrs);
    	rlViewContainer.setClickable(true);
    	LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    	addView(rlViewContainer, param); 
    	
    	// blurLayer is created here but added only by addBlurLayer. While locationMove animations
    	// run it is made clickable and sits above the items as the last child.
    	blurLayer = new View(context, attrs);
    	blurLayer.setBackgroundColor(Color.TRANSPARENT);
        blurLayer.setClickable(false);
        
    	mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    	mCurScreen = mDefaultScreen;    	
    	mTouchSlop =  ViewConfiguration.get(getContext()).getScaledTouchSlop();
    	longPressRunnable = new LongPressRunnable();
    	clickRunnable = new ClickRunnable();
    	runningAnims = new ArrayList<MyTranslateAnimation>();
    	pageRect = new Rect();
    	mObserver = new PagerObserver();
    }
    
    public void showBlurLayer(boolean show) {
    }
    
    /**
     * 为所有页面内部控件设置数据
     * 应在设置完Adaper和page后才调用
     */
    public void setViews()
    {
    	// Defers a full rebuild while any slide animation is running or before the first layout;
    	// needFresh records the pending request. hasMovingView also empties runningAnims when
    	// everything has ended.
    	if(hasMovingView() || !isLayouted){
    		needFresh = true; 
    		return;
    	}
    	
    	// Removes the last child, which is the blurLayer appended by the previous build, so that
    	// child indexes again match adapter positions.
    	if(rlViewContainer.getChildCount() > 0){
    		rlViewContainer.removeViewAt(rlViewContainer.getChildCount() - 1);
    	}
    	if(onAddPageListener!=null) onAddPageListener.onClearPages();
    	int count = mAdapter.getCount();
    	// Ceiling division: 13 items with 8 per page gives 1 with remainder, so 2 pages; 0 items
    	// gives 0 pages and no children are added.
    	if(count % childrenPerPage == 0) totalPage = count/childrenPerPage;
    	else totalPage = count/childrenPerPage + 1;
    	// Pulls the current page back when the data shrank, for example page 3 becomes page 1 when
    	// only 2 pages remain. It is left unchanged when there are no pages.
    	if(mCurScreen >= totalPage && totalPage > 0){
    		mCurScreen = totalPage - 1;
    	}
    	int position = 0;//当前view所对应的position，同时也是在列表中的位置，用于加入RelativeLayout和列表对应
		// Sets pageRect before the loop so addBlurLayer has a valid height even when no page is
		// built.
		setPageRect(0);//获得第一个页面的Rect
        // position walks adapter order row by row within each page, and every loop stops when it
        // reaches count, so the last page may be partial.
        for(int k=0;k<totalPage&&position<count;k++){
        	// i,j 表示的是当前view在page中应处于的位置的行列号，用于生成正确的Layoutparam
        	// k表示当前view所处于的页面的位置号
        	// position 表示当前view在所有页面中所处于的位置，并且也表示当前view被加入RelatievLayout中的位置
        	
        	setPageRect(k);
        	for(int i=0;i<rowCount&&position<count;i++){
        		for(int j=0;j<columnCount&&position<count;j++,position++){
			    	// An existing child at the same index is handed to getView for reuse; the
			    	// third argument is true only for items on the current page.
			    	View child = rlViewContainer.getChildAt(position);
			    	if(child == null){ 
			    		child = mAdapter.getView(position, child, k==mCurScreen);
				    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);  	
						// With childWidth 240, horizontalSpace 2 and pageOffset 10, page 1 starts
						// at x 512, so column 1 there gets leftMargin 512 + 242 = 754.
						param.setMargins(pageRect.left + (childWidth+horizontalSpace) * j, paddingTop + (childHeight+verticalSpace) * i, 0, 0);  		  
				    	child.setLayoutParams(param);
				    	rlViewContainer.addView(child, param);
			    	}else{
			    		child = mAdapter.getView(position, child, k==mCurScreen);
			    		// Existing children are rebound in place; their layout params are
			    		// rewritten only when hasMovingView reports no running animation.
			    		if (!hasMovingView()) {
			    			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);  	
			    			param.setMargins(pageRect.left + (childWidth+horizontalSpace) * j, paddingTop + (childHeight+verticalSpace) * i, 0, 0); 
			    			child.setLayoutParams(param);
			    		}
			    	}
        		}
        	}
        	if(onAddPageListener!=null) onAddPageListener.onAddPage(k);
        }
        // Drops surplus children when the data shrank: with 13 children and 10 items, the 3 views
        // from index 10 on are removed.
        if(position < rlViewContainer.getChildCount()){
        	rlViewContainer.removeViews(position, rlViewContainer.getChildCount() - position);
        }
        // Appends the overlay last and resizes the container to fit all pages.
        addBlurLayer();
        
        needFresh = false;
    }
    
    /**
     * 按总页数调整容器大小，并将遮罩层加到容器最后
     */
    public void addBlurLayer() {
    	
    	// The container width becomes totalPage times the page width (2 × 502 = 1004 in the
    	// example above) and its height the grid height. When the container has no layout params,
    	// the overlay keeps FILL_PARENT.
    	FrameLayout.LayoutParams rlLp = (FrameLayout.LayoutParams)rlViewContainer.getLayoutParams();
    	if(rlLp != null){
    		rlLp.width = totalPage * getPageWidth();
    		rlLp.height = pageRect.height();
    		rlViewContainer.setLayoutParams(rlLp);
    	}
    	RelativeLayout.LayoutParams blurLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		if(rlLp != null){
			blurLp.width = rlLp.width;
			blurLp.height = rlLp.height;
		}
		blurLp.leftMargin = 0;
		blurLp.topMargin = 0;
        // The overlay is always the last child; both setViews variants remove it before touching
        // children.
        rlViewContainer.addView(blurLayer, blurLp);
    }
    
    /**
     * 为指定页面页面内部控件设置数据
     * 适用于不考虑相邻页面的场合,如切换到目标页面时
     * 不适用于设置targetPage前后的数据
     * @param page
     */
    protected boolean setViews(int page){
    	// Returns false only for a negative page; a page past the end skips the loops and still
    	// returns true after re-adding the overlay.
    	if(page < 0){
    		return false;
    	}
    	if(rlViewContainer.getChildCount() > 0){
    		rlViewContainer.removeViewAt(rlViewContainer.getChildCount() - 1);
    	}
    	// For example, page 2 with 8 per page starts at position 16.
    	int position = getPageFirstPosition(page);
    	int count = mAdapter.getCount();
    	setPageRect(page);
    	for(int i=0;i<rowCount&&position < count;i++){
    		for(int j=0;j<columnCount&&position < count;j++){
		    	// When the container has fewer children, the new view is appended at the end; its
		    	// index equals its position only if all earlier positions already have children.
		    	View child = rlViewContainer.getChildAt(position);
		    	if(child == null){
			    	// position is advanced inside the getView call, because the inner loop header
			    	// does not increment it.
			    	child = mAdapter.getView(position++, child, true);
			    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);  	
					param.setMargins(pageRect.left + (childWidth+horizontalSpace) * j, paddingTop + (childHeight+verticalSpace) * i, 0, 0);  
			    	child.setLayoutParams(param);
			    	rlViewContainer.addView(child, param);
		    	}else{
		    		child = mAdapter.getView(position++, child, true);
		    		if (!hasMovingView()) {
		    			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(childWidth, childHeight);  	
		    			param.setMargins(pageRect.left + (childWidth+horizontalSpace) * j, paddingTop + (childHeight+verticalSpace) * i, 0, 0); 
		    			child.setLayoutParams(param);
		    		}
		    	}
    		}
    	}
    	addBlurLayer();
    	return true;
    }
    
    /**
     * 释放指定页中复用Views的资源
     * @param page
     */
    protected void releasePageViewResources(int page) {
    	// Negative pages are ignored. Each existing child on the page is handed to the adapter's
    	// releaseViewResources together with its position.
    	if(page < 0) {
    		return;
    	}
    	int position = getPageFirstPosition(page);
    	int count = mAdapter.getCount();
    	for(int i=0;i<rowCount&&position < count;i++) {
    		for(int j=0;j<columnCount&&position < count;j++,position++) {
		    	View child = rlViewContainer.getChildAt(position);
		    	if(child != null) {
		    		mAdapter.releaseViewResources(position, child);
		    	}
    		}
    	}
    }
    
    /**
     * 获得指定页中第一项View所对应的位置序号
     * @param page
     * @return
     */
    public int getPageFirstPosition(int page){
    	// No range check: the result can exceed the item count, and callers stop their loops at
    	// getCount.
    	return page * childrenPerPage;
    }
    
    /**
     * 滑动到看得见的全屏
     */
    public void snapToDestination() {
    	// Rounds the scroll offset to the nearest page: scrollX 760 with page width 502 gives (760
    	// + 251) / 502 = 2.
    	final int screenWidth = getPageWidth();
    	final int destScreen = (getScrollX() + screenWidth/2) / screenWidth;
    	snapToScreen(destScreen);
    }
    
    /**
     * 指定页面滑动到目标View
     * @param whichScreen
     */
    public void snapToScreen(int whichScreen)
    {
    	// Clamps to the valid pages; with no pages min gives -1 and max then 0.
    	whichScreen = Math.max(0, Math.min(whichScreen, totalPage - 1));
        // Does nothing, and sends no page-change callback, when the view is already at that page's
        // offset.
        if (getScrollX() != (whichScreen * getPageWidth())) 
        {       	
            final int delta = whichScreen * getPageWidth() - getScrollX();
            // A 300 ms Scroller animation that computeScroll applies frame by frame.
            mScroller.startScroll(getScrollX(), 0, delta, 0, 300);
        	if(mCurScreen != whichScreen){
        		// delay release resources for good scrollling
            	releaseViewResourceRunnable = new ReleaseViewResourceRunnable(mCurScreen);
            	this.postDelayed(releaseViewResourceRunnable, 300);
        	}
            mCurScreen = whichScreen;
        	invalidate(); // Redraw the layout
        	
            if(onPageChangedListener!=null) onPageChangedListener.onPageChange(mCurScreen);
        }        
    }
    
    /**
     * 直接切换到目标页面
     * @param whichScreen
     */
    public void setToScreen(int whichScreen)
    {
    	// Same clamping as snapToScreen, but with a zero-length scroll. It binds the target page
    	// and releases the old one at once instead of after a delay.
    	whichScreen = Math.max(0, Math.min(whichScreen, totalPage - 1));
        if (getScrollX() != (whichScreen * getPageWidth())) 
        {        	          
            final int delta = whichScreen * getPageWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, 0);
        	if(mCurScreen != whichScreen){
            	setViews(whichScreen);
            	releasePageViewResources(mCurScreen);// 释放当前页视图资源
        	}
            mCurScreen = whichScreen;
        	invalidate(); // Redraw the layout
        	if(onPageChangedListener!=null) onPageChangedListener.onPageChange(mCurScreen);
        }
    }
    
    public int getPageWidth(){
    	// Grid width plus pageOffset on both sides: 482 + 20 = 502 for two 240 px columns with a 2
    	// px gap.
    	return pageRect.width() + (pageOffset<<1);
    }
    
    public int getCurScreen(){
    	return mCurScreen;
    }
    
    @Override
	public void computeScroll() {
    	// While the scroller is active, the scroll position follows it and scrolling stays true,
    	// which makes PagerObserver defer its rebuild. Once idle, a pending needFresh is served
    	// with the single-page setViews.
    	if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            scrolling = true;
        }else{
            scrolling = false;
        	if(needFresh){
        		setViews(mCurScreen);
        	}
        }
    }
    
    /**
     * 设置指定页面的边框
     * @param page
     */
    protected void setPageRect(int page){
    	// Builds page 0's rectangle, then shifts it by whole page widths: 2 columns of 240 px with
    	// 2 px gaps give a width of 482, and page 1's left edge is 10 + (20 + 482) × 1 = 512.
    	pageRect.left = pageOffset;
    	pageRect.top = paddingTop;
    	pageRect.right = pageRect.left + (columnCount * (childWidth + horizontalSpace)) - horizontalSpace;
    	pageRect.bottom = pageRect.top + (rowCount * (childHeight + verticalSpace)) - verticalSpace;
    	int width = pageRect.width();
    	pageRect.left += ((pageOffset<<1) + width) * page;
    	pageRect.right = pageRect.left + width;
    }
    
    /**
     * 将坐标转换为所在页的序号
     * 要求在onLayout事件之后获得
     * @param x
     * @param y
     * @return
     */
    protected int pointToPage(int x, int y){
    	// Linear scan over the pages; points in the margins between pages or outside the grid give
    	// -1.
    	int page = -1;
    	for(int i=0; i<totalPage; i++){
    		setPageRect(i);
    		if(pageRect.contains(x, y)){
    			page = i;  
    			break;
    		}
    	}
    	
    	return page; 
    }
    
    /**
     * 将坐标转换为具体View所在总体位置
     * @param x
     * @param y
     * @return
     */
    protected int pointToPosition(int x, int y) {
    	// 判断点是否在window中，不在则直接返回-1
    	int page = pointToPage(x, y);
    	if(page == -1){
    		return -1;
    	}
    	
        // 获得window中，竖排第几列
        final int num = (x - pageRect.left) / (childWidth + horizontalSpace);
        // 获得window中，横排第几行
        final int row = (y - paddingTop) / (childHeight + verticalSpace); 
        // 得到在页面中的位置之后还得加上这是第几页
        int position = mCurScreen * childrenPerPage + columnCount * row + num;
        return (position>=mAdapter.getCount())? -1:position; 
    }
    
    /**
     * Inverse of the grid placement in content coordinates: index 11 with 8 per page and 2 columns
     * gives row 1, column 1 on page 1, that is x 512 + 242 = 754 and y 286 + paddingTop.
     */
    protected Point positionToPoint(int index){
    	int i = (index % childrenPerPage) / columnCount;
    	int j = index % columnCount;
    	
    	int page = index / childrenPerPage;
    	
    	Point point = new Point();
    	setPageRect(page);
    	point.x = pageRect.left +(childWidth + horizontalSpace) * j;
    	point.y = (childHeight + verticalSpace) * i +paddingTop;
    	
    	return point;
    }
    
    /**
     * Same cell but relative to its page's left edge and without pageOffset: index 11 gives x 242.
     * startDrag adds pageOffset itself.
     */
    protected Point positionToPointInPage(int index){
    	Point point = new Point();
    	
    	int num = index % columnCount;
    	int row = (index % (rowCount * columnCount)) / columnCount;

    	point.x = (childWidth + horizontalSpace) * num;
    	point.y = (childHeight + verticalSpace) * row +paddingTop;
    	
    	return point;
    }
    
    public int positionToPage(int index){
    	return index/childrenPerPage;
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		xx = ev.getX();
		yy = ev.getY();
		
		// While the view sits more than 100 px right of where its local x would place it on
		// screen, the event is swallowed: false is returned and nothing is dispatched.
		if (this.isLeftSlidingBarOpened(ev)) {
			return result;
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longPressHandled = false;
			moved = false;
			mFirstMotionX = xx;
			mFirstMotionY = yy;
			// The click runnable is reposted on every down; it does not click but chains the
			// long-press timer.
			this.removeCallbacks(clickRunnable);
			this.postDelayed(clickRunnable, clickTimeOut);
			mTouchMode = TOUCH_MODE_TIP;
			performedClick = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(mFirstMotionX - xx);
			int yDiff = (int) Math.abs(mFirstMotionY - yy);
			// A move past the slop in either axis cancels both pending timers, so neither a long
			// press nor a click follows.
			if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
				this.removeCallbacks(longPressRunnable);
				this.removeCallbacks(clickRunnable);
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchMode = TOUCH_MODE_UP;
			this.removeCallbacks(longPressRunnable);
			// The click happens here on ACTION_UP, whatever the press duration, as long as no long
			// press fired and the finger did not move.
			if (!performedClick && !longPressHandled && !moved) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchMode = TOUCH_MODE_UP;
			this.removeCallbacks(longPressRunnable);
			break;
		}
		// Every event still goes through the normal dispatch, which drives interception and
		// onTouchEvent.
		result = super.dispatchTouchEvent(ev);
		return result;
	}

	private boolean isLeftSlidingBarOpened(MotionEvent ev) {
		return ev.getRawX() > ev.getX() +100;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)  {
    	/*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */
        final int action = ev.getAction();

        /*
         * Shortcut the most recurring case: the user is in the dragging state
         * and he is moving his finger. We want to intercept this motion.
         */
        if ((action == MotionEvent.ACTION_MOVE) && 
                ((mTouchState != TOUCH_STATE_REST) || dragging)) 
        {
            return true;
        }
        xx = ev.getX();
		yy = ev.getY();
        
        switch (action) 
        {
            case MotionEvent.ACTION_MOVE: 
            {
                /*
                 * Not scrolling yet, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough horizontally.
                 */
                final int xDiff = (int) Math.abs(mLastMotionX - xx);
                
                // Only horizontal distance from the ACTION_DOWN point counts; vertical moves never
                // start a swipe here.
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: 
            {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to
                 * pointer index 0.
                 */
                mLastMotionX = xx;
                mLastMotionY = yy;
                mFirstMotionX = xx;
                mFirstMotionY = yy;

                // A down that lands while the scroller is still running starts in SCROLLING, so
                // the new gesture is captured at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag.
                mTouchState = TOUCH_STATE_REST;
                // Runs on every UP or CANCEL that reaches this method, whether a drag was active
                // or not, and ends with a full rebuild.
                stopDrag();
                break;            
        }

        return mTouchState != TOUCH_STATE_REST;
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
		boolean result = false;
        if (mVelocityTracker == null) 
        {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        xx = event.getX();
		yy = event.getY();
        
        // During a drag, moves move the floating copy and reorder items instead of paging.
        if(dragging) 
        {
	        switch (action) 
	        {
	            case MotionEvent.ACTION_DOWN:
	            {
	            	mLastMotionX = xx;
	            	mLastMotionY = yy;
	                break;
	            }
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                stopDrag();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            {
	            	  // The copy follows the finger only after the slop was passed; reordering
	            	  // waits until the previous slide animations have finished.
	            	  if(moved){
	            		  onDrag(xx, yy);
	            	  }
	            	  if(!hasMovingView())
	            		  onMove(xx,yy);
	            	  mLastMotionX = xx;
	            	  mLastMotionY = yy;
	            	  break;
	            }
	        }
        }else if(mTouchState == TOUCH_STATE_SCROLLING){
	        // In this branch ACTION_MOVE only prepares the neighbour page and records the
	        // direction; the page change happens on ACTION_UP through a snap, and
	        // super.onTouchEvent is never called.
	        switch (action) 
	        {	
		        case MotionEvent.ACTION_DOWN:
		        {
		        	mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;
		        	mLastMotionX = xx;
		            mLastMotionY = yy;
		        	break;
		        }
	            case MotionEvent.ACTION_UP:
	            {
	            	final VelocityTracker velocityTracker = mVelocityTracker;
	                velocityTracker.computeCurrentVelocity(1000);
	                
	                if (mScroller.isFinished()) 
	                {
	                	
	                	// A right swipe goes to the previous page and a left swipe to the next.
	                	// With no direction, or at the first or last page, the view snaps to the
	                	// nearest page. Nothing snaps if the scroller is still running.
	                	if(mScrollDirection == ScrollDirection.SCROLL_DIRECTION_RIGHT && mCurScreen > 0){
	                		L.i("snap left page=%d", (mCurScreen-1));
	                		snapToScreen(mCurScreen - 1);
	                	}
	                	else if(mScrollDirection == ScrollDirection.SCROLL_DIRECTION_LEFT && mCurScreen < (totalPage-1)){
	                		L.i("snap right page=%d", (mCurScreen+1));
	                		snapToScreen(mCurScreen + 1);
	                	}else{
	                		snapToDestination();
	                		L.i("snap dest");
	                	}
	                			                	
	                }     
	                
	                 
	                if (mVelocityTracker != null) 
	                {
	                    mVelocityTracker.recycle();
	                    mVelocityTracker = null;
	                }
	                mTouchState = TOUCH_STATE_REST;
	                mScrollDirection = ScrollDirection.SCROLL_DIRECTION_IDEL;
	                break;
	            }		            
	            case MotionEvent.ACTION_MOVE:
	            {
	            	// Skipped while a snap is animating or a delayed page release is pending, so
	            	// binding a page and releasing it do not interleave.
	            	if(mScroller.isFinished() 
	            			&& (releaseViewResourceRunnable == null || releaseViewResourceRunnable.isFinished())){
		                // Scroll to follow the motion event
		                final int deltaX = (int) (mLastMotionX - xx);
		                mLastMotionX = xx;
		                mLastMotionY = yy;
		                Log.d(TAG,"mScrollDirection " + mScrollDirection);
		                // The direction test prepares each neighbour only once per direction;
		                // reversing direction prepares the other neighbour and releases the
		                // opposite one.
		                if (deltaX > 0 && mScrollDirection != ScrollDirection.SCROLL_DIRECTION_LEFT){
		                	// setViews returns true even past the last page; only a negative page
		                	// gives false, as at page 0 when moving right, and then this method
		                	// returns false and the direction stays unset.
		                	boolean res = setViews(mCurScreen+1);
		                	if(res){
		                		Log.d(TAG,"SCROLL_DIRECTION_LEFT " + (mCurScreen+1));
		                		mScrollDirection = ScrollDirection.SCROLL_DIRECTION_LEFT;
		                		releasePageViewResources(mCurScreen-1);// 释放上一页视图资源
		                	}
		                	else{
		                		return result;
		                	}
		                } 
		                else if (deltaX < 0 && mScrollDirection != ScrollDirection.SCROLL_DIRECTION_RIGHT){
		                	boolean res = setViews(mCurScreen-1);
		                	if(res){
		                		Log.d(TAG,"SCROLL_DIRECTION_RIGHT " + (mCurScreen-1));
		                		mScrollDirection = ScrollDirection.SCROLL_DIRECTION_RIGHT;
		                		releasePageViewResources(mCurScreen+1);// 释放下一页视图资源
		                	}
		                	else{
		                		return result;
		                	}
		                }
	            	}
	                
	                break;
	            }
            	case MotionEvent.ACTION_CANCEL:
            	{
	                // Cancel ends the swipe without snapping or clearing the direction.
	                mTouchState = TOUCH_STATE_REST;
	                break;            		
            	}
	        }
        }
        // Reports every event as handled except the early returns above.
        return true;       
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		// Cell sizes fill the view: height 862 with 3 rows gives (862 - 4) / 3 = 286, and width
		// 520 with 2 columns gives (520 - 20 - 2) / 2 = 249. The page width is then 500 + 20 =
		// 520, one page per viewport, less any remainder lost to integer division.
		childHeight = (height - (rowCount-1)*verticalSpace)/rowCount;
		childWidth = (width - pageOffset*2 - (columnCount - 1)*horizontalSpace)/columnCount;
		
		super.onLayout(changed, l, t, r, b);
		// Existing children keep their old sizes until the next setViews; only the first layout
		// triggers the build.
		if(!isLayouted){
			isLayouted = true;
			if(mAdapter != null) setViews();
		}
	}
	
	public void startDrag(View v) {
		// The view's centre in container coordinates decides which position is being dragged.
		int x = v.getLeft() + v.getWidth() / 2;
		int y = v.getTop() + v.getHeight() / 2;	
		dropPosition = dragPosition = pointToPosition(x, y);		
		selectedView = v;
		
		titleBarHeightInpx = this.getTitlebarHeight();
		
		if(onDragListener!=null) {
			onDragListener.onDragStart();
		}

		// 载入临时View
		dragView = mAdapter.getView(dragPosition, null, true);
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The window is placed TOP|LEFT at the cell's in-page point plus pageOffset, the
		// configured drag offsets, paddingTop and the view's vertical position in its window.
		Point point = this.positionToPointInPage(dragPosition);
		windowParams.x = point.x + dragOffsetX + pageOffset;
		windowParams.y = point.y + dragOffsetY + paddingTop + titleBarHeightInpx;
		windowParams.alpha = 1.0f;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.height = selectedView.getHeight();
		windowParams.width = selectedView.getWidth();
		// NOT_TOUCHABLE and NOT_FOCUSABLE keep all touches going to this pager while the copy is
		// shown.
		windowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;	

		windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(dragView, windowParams);
		// Set last; from here onInterceptTouchEvent takes every move.
		dragging = true;

	}

	public void stopDrag() {
		if(onDragListener!=null) onDragListener.onDragStop();
		dragging = false;
        // The real item is placed at the grid cell of the last drop position and shown again.
        final Point destPoint = positionToPoint(dropPosition);

        // 更新真正被拖动的项View坐标
		if (selectedView != null) {
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();
			lp1.leftMargin = destPoint.x;
			lp1.topMargin = destPoint.y;
			selectedView.setVisibility(VISIBLE);
			selectedView.setLayoutParams(lp1);
		}

		// 移除添加到WindowManager的临时View
        if (windowManager != null && dragView != null){
        	windowManager.removeView(dragView);
    		windowManager = null;
    		windowParams = null;
    		dragView = null;
        }
		// Marks a rebuild as pending in case setViews defers because animations are still running.
		needFresh = true;

		setViews();
	}	
	
	private int dp2px(int dpValue) {
		// Uses DisplayUtil.dp2px with this view's context.
		return DisplayUtil.dp2px(getContext(), dpValue);
	}
	
	public void onDrag(float x, float y) {
		if(selectedView!=null) {
			// The real item is hidden while the floating copy stands in for it.
			int v = selectedView.getVisibility();
			if(v == View.VISIBLE)
				selectedView.setVisibility(View.INVISIBLE);
		}
		
		// Centres the copy horizontally on the finger. The vertical position is updated only while
		// y lies between childHeight/2 − 10dp and height − childHeight/2 + 10dp.
		windowParams.x = (int) (x - childWidth/2 + pageOffset);
		if(childHeight/2+ y - dp2px(10) < getHeight() && y- childHeight/2+ dp2px(10) > 0) {
			windowParams.y = (int) (y- childHeight/2+titleBarHeightInpx);
		} 
		windowManager.updateViewLayout(dragView, windowParams); // 更新窗口

		
		// When the copy reaches the right or left edge, a page change is posted after
		// changePageTimeOut, with at most one pending. Moving back into the middle marks the
		// pending one finished, so it does nothing when it runs.
		if (windowParams.x + childWidth >= this.getWidth()) { // 向后Page
			if(changeScreenRunnable == null || changeScreenRunnable.isFinished()){
				changeScreenRunnable = new ChangePageRunnable(mCurScreen+1);
				this.postDelayed(changeScreenRunnable, changePageTimeOut);
			}
		} 
		else if (windowParams.x <= 0) { // 向前Page
			if(changeScreenRunnable == null || changeScreenRunnable.isFinished()){
				changeScreenRunnable = new ChangePageRunnable(mCurScreen-1);
				this.postDelayed(changeScreenRunnable, changePageTimeOut);
			}
		}
		else{
			if(changeScreenRunnable!=null && !changeScreenRunnable.isFinished()){
				changeScreenRunnable.setFinished(true);
			}
		}
		
		if(onDragListener!=null) {
			onDragListener.onDragMove(x, y);
		}
	}

	/**
	 * 回调函数调用，实现位置改变
	 */
	public void onMove(float x, float y) {
		// Touches over gaps or past the last item leave the drop position unchanged.
		int tempPosition = pointToPosition((int) x, (int) y);
		if (tempPosition == -1) {
			return;
		}
		dropPosition = tempPosition;

		// 当拖动项位置改变时
		int moveNum = dropPosition - dragPosition;
		if (moveNum == 0) {// 避免中间产生而多余的移动
			return;
		}
		
		View v;
		// 向后移动的情况
		if (moveNum > 0) {
			for (int i = dragPosition + 1; i <= dropPosition; i++) {
				int offsetX = -1;
				int offsetY = 0;
				int offsetP = 0;

				v = rlViewContainer.getChildAt(i);
				if (i%columnCount == 0) {
					if (i%childrenPerPage == 0){
						offsetX = - 1;
						offsetY = rowCount-1;
						offsetP = -1;
					}
					else{
						offsetX = columnCount-1;
						offsetY = -1;
					}
				}

				MyTranslateAnimation go = new MyTranslateAnimation(v, (childWidth+horizontalSpace)*offsetX + pageOffset * offsetP, (childHeight+verticalSpace)*offsetY);
				v.startAnimation(go);
				
				runningAnims.add(go);
			}
		} 
		// 向前移动的情况
		else if (moveNum < 0) {
			// Moving backward mirrors this: items from dropPosition to dragPosition − 1 slide
			// forward one cell. Last-column items wrap to the next row's first column, and a
			// page's last item crosses to the next page.
			for (int i = dropPosition; i < dragPosition; i++) {
				int offsetX = 1;
				int offsetY = 0;
				int offsetP = 0;
				
				v = rlViewContainer.getChildAt(i);
				if ((i+1)%columnCount == 0){
					if(i%childrenPerPage == (childrenPerPage-1)){
						offsetX = 1;
						offsetY = -rowCount+1;
						offsetP = 1;
					}
					else{
						offsetX = -columnCount+1;
						offsetY = 1;
					}
				}
				
				MyTranslateAnimation go = new MyTranslateAnimation(v, (childWidth+horizontalSpace)*offsetX + pageOffset * offsetP, (childHeight+verticalSpace)*offsetY);
				v.startAnimation(go);
				runningAnims.add(go);
			}
		}

		// Moving the selected view to index dropPosition keeps container order equal to adapter
		// order after the exchange; the slid views get their new margins in onAnimationEnd.
		rlViewContainer.removeView(selectedView);// 先移除选中View
		rlViewContainer.addView(selectedView, dropPosition);// 重新插入选中View

		// 将正在拖动的View位置保存至容器中
		mAdapter.exchange(dragPosition, dropPosition);
		dragPosition = dropPosition;
	}

	public void locationMove(int start) {
		// end is the overlay's index, so the loop covers the items after start and excludes the
		// overlay.
		int end = rlViewContainer.getChildCount() - 1;

		View v = rlViewContainer.getChildAt(start);
		// The item at start is hidden now and removed after the followers' animations have been
		// started.
		v.setVisibility(View.INVISIBLE);
		for (int i = start + 1; i < end; i++) {
			int offsetX = -1;
			int offsetY = 0;
			int offsetP = 0;
			
			View child = rlViewContainer.getChildAt(i);
			View newItem = null;
			//判断有没有换页
			if(i == (mCurScreen+1)*childrenPerPage)
				newItem = mAdapter.getView(i - 1,child, true);
			else 
				newItem = child;
			if (((i) % columnCount) == 0) {
				if(i%childrenPerPage == 0){
					offsetX = -1;
					offsetY = rowCount-1;
					offsetP = -1;
				}
				else {
					offsetX = columnCount-1;
					offsetY = -1;
				}
			}
			
			MyTranslateAnimation go = new MyTranslateAnimation(newItem, (childWidth+horizontalSpace)*offsetX + pageOffset * offsetP, (childHeight+verticalSpace)*offsetY );

			// The last item sets needFresh so that a rebuild follows.
			if(i == (end-1)){
				needFresh = true;
			}
			// The overlay blocks taps on the items while they slide; the last finishing animation
			// makes it unclickable again.
			blurLayer.setClickable(true);
			runningAnims.add(go);
			newItem.startAnimation(go);
		}

		// 移除容器中相应位置的View
		if (v != null) {
			rlViewContainer.removeView(v);
		}
	}

	
	/**
	 * True while any recorded animation has not ended; as a side effect, once all have ended the
	 * list is cleared, so later calls start from empty.
	 */
	public boolean hasMovingView(){
		boolean hasMoving = false;
		for(MyTranslateAnimation a : runningAnims){
			L.i("animation has ended = " + a.hasAnimEnded() + a);
			if(!a.hasAnimEnded()){
				hasMoving = true;
				break;
			}
		}
		if(!hasMoving){
			runningAnims.clear();
		}
		return hasMoving;
	}

	public Animation getStartDragAnimation() {
		// Two 300 ms scales anchored at the view centre, 1.0→1.1 and 1.1→1.0, in one set with a
		// shared interpolator. Neither has a start offset, so both run at the same time.
		AnimationSet scale = new AnimationSet(true);
		Animation zoomOut = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		Animation zoomIn = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomOut.setDuration(300);
		zoomIn.setDuration(300);
		scale.addAnimation(zoomOut);
		scale.addAnimation(zoomIn);
		return scale;
	}

	public Animation getStopDragAnimation(int fromX, int toX, int fromY, int toY) {
		// Starts offset by (fromX − toX, fromY − toY) and ends at the layout position, kept there
		// by fillAfter. For example, fromX 100 and toX 40 start the view 60 px to the right.
		Animation go = new TranslateAnimation(Animation.ABSOLUTE, fromX - toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, fromY
				- toY, Animation.RELATIVE_TO_SELF, 0.0f);

		go.setDuration(300);
		go.setFillAfter(true);

		return go;
	}	
	
	class ClickRunnable implements Runnable {
		/**
		 * Runs clickTimeOut after the down. If the finger is still down, it posts the long press
		 * for the remaining 300 ms, or 100 ms in edit mode.
		 */
		public void run() {
			if(mTouchMode != TOUCH_MODE_UP){
				ScrollPager.this.postDelayed(longPressRunnable, (mAdapter.isEditMode()?longPressTimeOutEditMode:longPressTimeOut) - clickTimeOut);
			}
		}
	}
	
	class ChangePageRunnable implements Runnable {
		/**
		 * finished also serves as a cancel flag: onDrag sets it so that a queued change does
		 * nothing. Targets up to totalPage pass the check, and snapToScreen then clamps to the
		 * last page.
		 */
		private boolean finished = false;
		private int whichScreen = 0;
		public ChangePageRunnable(int whichScreen) {
			this.whichScreen = whichScreen;
		}
		public void run() {
			if(!finished && whichScreen >= 0 && whichScreen <= totalPage){
				setViews(whichScreen);
				snapToScreen(whichScreen);
				finished = true;
			}
		}
		public boolean isFinished() {
			return finished;
		}
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	class LongPressRunnable implements Runnable {
		public void run() {
			// performLongPress always returns true, so the later ACTION_UP performs no click.
			longPressHandled = performLongPress();
		}
	}
	
	class ReleaseViewResourceRunnable implements Runnable {
		/**
		 * finished turns true only after the release has run; onTouchEvent waits for it before
		 * preparing another page.
		 */
		private boolean finished = false;
		private int page;
		public ReleaseViewResourceRunnable(int page) {
			this.page = page;
			finished = false;
		}
		public void run() {
			releasePageViewResources(page);
			finished = true;
		}
		public boolean isFinished() {
			return finished;
		}
	}
	
	/**
	 * Slides a view by (x, y) over 250 ms with deceleration. On end, the offset is moved into the
	 * view's margins and the animation is cleared, so layout matches the drawn position.
	 */
	class MyTranslateAnimation extends TranslateAnimation {

		private View animView = null;
		private float xx;
		private float yy;
		private boolean animEnded;

		public MyTranslateAnimation(View v, float x, float y) {
			super(0.0f, x, 0.0f, y);
			animView = v;
			xx = x;
			yy = y;

			// 设置fillAfter为true,动画会保留在最后的状态
			this.setDuration(250);
			this.setFillAfter(true);
			this.setInterpolator(new DecelerateInterpolator());
			this.setAnimationListener(new AnimationListener() {

				public void onAnimationEnd(Animation arg0) {
					// 清除动画
					animView.clearAnimation();
					// 计算移动后的布局
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animView.getLayoutParams();
					// The float offsets are added to the int margins, so fractions are dropped.
					lp.leftMargin += xx;
					lp.topMargin += yy;
					animView.setLayoutParams(lp);
					// 重新加载动画位置
					animView.invalidate();
					animEnded = true;
					// 当所有的动画都执行完毕后，这重新setViews一下，使得页面data与页面item顺序对应起来
					if(!hasMovingView()){
						setViews();
						blurLayer.setClickable(false);
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}

			});
		}
		
		public boolean hasAnimEnded(){
			return animEnded;
		}
		
	}

	/**
	 * 长按事件处理 
	 * @return
	 */
	public boolean performLongPress() {
		int index = pointToPosition((int)xx, (int)yy);
		// Uses the coordinates of the last touch event; the index must also be below the adapter's
		// getDataCount before a drag starts.
		if(index != -1 && index < mAdapter.getDataCount()){
	        View v = rlViewContainer.getChildAt(index);
			startDrag(v);
		}
		return true;
	}

	@Override
	public boolean performClick() {
		performedClick = true;
		int index = pointToPosition((int)xx, (int)yy);
        if(this.onItemClickListener!=null)
        {
	    	if(index!=-1){
	    		onItemClickListener.onItemClick(index);
	    	}
	    	else{
	    		onItemClickListener.onInvalidPlaceClick();
	    	}
        }
        return true;
	}
	
	public ScrollPagerAdapter getAdapter() {
		return mAdapter;
	}
	public void setAdapter(ScrollPagerAdapter adapter) {
		// 取消之前对旧adapter的observer注册
		if(mAdapter != null){
			// The observer moves from the old adapter to the new one, so data changes from the new
			// adapter rebuild the grid.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		this.mAdapter = adapter;
		// 注册新adapter的observer，便于data改变时更新UI
		this.mAdapter.registerDataSetObserver(mObserver);
		// All children, the overlay included, are dropped before the rebuild; the build itself
		// waits for the first layout if there has not been one.
		rlViewContainer.removeAllViews();
		this.setViews();
		if(onPageChangedListener!=null) onPageChangedListener.onPageChange(mCurScreen);
	}
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		// childrenPerPage is kept in step, but nothing is laid out again until the next setViews;
		// setColumnCount below behaves the same.
		this.rowCount = rowCount;
		this.childrenPerPage = this.columnCount*rowCount;
	}
	public int getColumnCount() {
		return columnCount;
	}
	public void setColumnCount(int column) {
		this.columnCount = column;
		this.childrenPerPage = this.rowCount*column;
	}
	public int getChildrenPerPage() {
		return childrenPerPage;
	}
	
	public OnMyItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public OnPageChangedListener getOnPageChangedListener() {
		return onPageChangedListener;
	}
	
	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	public OnDragListener getOnDragListener() {
		return onDragListener;
	}
	
	public void setOnDragListener(OnDragListener onDragListener) {
		this.onDragListener = onDragListener;
	}
	public int getChildWidth() {
		return childWidth;
	}
	public void setChildWidth(int childWidth) {
		// onLayout overwrites this on every layout pass, as it does childHeight.
		this.childWidth = childWidth;
	}
	public int getChildHeight() {
		return childHeight;
	}
	public void setChildHeight(int childHeight) {
		this.childHeight = childHeight;
	}
	public int getDragOffsetX() {
		return dragOffsetX;
	}
	public void setDragOffsetX(int dragOffsetX) {
		this.dragOffsetX = dragOffsetX;
	}
	public int getDragOffsetY() {
		return dragOffsetY;
	}
	public void setDragOffsetY(int dragOffsetY) {
		this.dragOffsetY = dragOffsetY;
	}
	public int getDragChangePageOffsetPx() {
		return dragChangePageOffsetPx;
	}
	public void setDragChangePageOffsetPx(int dragChangePageOffsetPx) {
		this.dragChangePageOffsetPx = dragChangePageOffsetPx;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public OnAddPageListener getOnAddPageListener() {
		return onAddPageListener;
	}
	public void setOnAddPageListener(OnAddPageListener onAddPageListener) {
		this.onAddPageListener = onAddPageListener;
	}
	public int getVerticalSpace() {
		return verticalSpace;
	}
	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}
	public int getHorizontalSpace() {
		return horizontalSpace;
	}
	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}
	public int getPageOffset() {
		return pageOffset;
	}
	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getStateBarHeightInpx() {
		return stateBarHeightInpx;
	}
	
	private int getTitlebarHeight() {
		// The view's y in its window minus DisplayUtil.getScreenTitleBarHeight.
		int[] locatin = new int[2];
		
		this.getLocationInWindow(locatin);
		return locatin[1]-DisplayUtil.getScreenTitleBarHeight(getContext());
	}
	
	public void setStateBarHeightInpx(int stateBarHeightInpx) {
		this.stateBarHeightInpx = stateBarHeightInpx;
	}

	private class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
        	if(!scrolling){
                    if(mScrollDirection != ScrollDirection.SCROLL_DIRECTION_IDEL){
                    	setViews(mCurScreen);
                    }else{
                    	setViews();
                    }
                	needFresh=false;
        	}else{
        		needFresh=true;
        	}
        }

        @Override
        public void onInvalidated() {
        	if(!scrolling){
                if(mScrollDirection != ScrollDirection.SCROLL_DIRECTION_IDEL){
                	setViews(mCurScreen);
                }else{
                	setViews();
                }
                needFresh=false;
        	}else{
        		needFresh=true;
        	}
        }
    }
}
