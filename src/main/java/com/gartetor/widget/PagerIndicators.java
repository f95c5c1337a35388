/*
 * Draws a row of page indicators, capped at maxIndicatorNum buttons, with each indicator covering
 * totalPage / childCount pages. The selected indicator is a larger rounded shape showing its
 * 1-based page number; the others are thin coloured bars. addPage builds the row during the first
 * fill and afterwards only moves the selection. Pressing on the selected indicator starts a drag:
 * moving reports the first page of the indicator under the finger, and lifting reports the last
 * such page. getTotalPage is called without a null check in addPage and getPagesPerIndicator, so a
 * PagerIndicatorsListener must be set before adding pages or handling touches. Buttons removed by
 * clear are stacked and reused by addIndicator.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.R;
import com.gartetor.util.DisplayUtil;

import java.util.Stack;

/**
 * 
 * 目标: Pager指示器
 * 
 */
public class PagerIndicators extends LinearLayout {

	/** 选择指示按钮的宽度 */
	private int selectedIndicatorWidthInDp = 20;
	/** 选择指示按钮的长度 */
	private int selectedIndicatorHeightInDp = 20;
	/** 没有选中的按钮的宽度 */
	private int normalIndicatorWidthInDp = 4;
	/** 没有选中的按钮长度 */
	private int normalIndicatorHeightInDp = 10;
	/** 间隙的长度 */
	private int marginInDp = 3;
	/** 选择指示按钮的宽度 */
	private int selectedIndicatorWidthInPx;
	/** 选择指示按钮的长度 */
	private int selectedIndicatorHeightInPx;
	/** 没有选中的按钮的宽度 */
	private int normalIndicatorWidthInPx;
	/** 没有选中的按钮长度 */
	private int normalIndicatorHeightInPx;
	/** Pager指示符的个数 */
	private int maxIndicatorNum = 8;
	/** 当前页数（从0开始） */
	private int nowPage = 0;

	/**
	 * These colours are read when an indicator is styled, so a later set call affects only
	 * indicators restyled afterward.
	 */
	private int selectedColor;
	private int normalColor;

	private int marginInPx;
	/** 记录当前选中的指示符（从0开始）,默认值0 */
	private int selectedIndicatorNo = 0;
	/** 用stack存缓存view, 或者可以用竟被复用的view，很方便 */
	private Stack<View> viewCache;
	/** 当用户拖动指示按钮的时候，选中的页 */
	private int selectedPage = 0;
	/** 是否是开始选中的 */
	private boolean isBeginSelecte = false;

	private Context mContext;

	public PagerIndicators(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PagerIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		selectedIndicatorWidthInPx = DisplayUtil.dp2px(getContext(), selectedIndicatorWidthInDp);
		selectedIndicatorHeightInPx = DisplayUtil.dp2px(getContext(), selectedIndicatorHeightInDp);
		normalIndicatorWidthInPx = DisplayUtil.dp2px(getContext(), normalIndicatorWidthInDp);
		normalIndicatorHeightInPx = DisplayUtil.dp2px(getContext(), normalIndicatorHeightInDp);
		marginInPx = DisplayUtil.dp2px(getContext(), marginInDp);
		selectedColor = getResources().getColor(R.color.light_blue);
		normalColor = getResources().getColor(R.color.light_gray);
		viewCache = new Stack<View>();
	}

	/**
	 * 增加一页，参数是当前页数，主要用于显示当前页的指示符，就是显示选中指示符
	 */
	public void addPage(int page) {
		// Keeps nowPage inside the page count. For example, with 5 pages a nowPage of 7 becomes 4.
		int totalPage = pagerIndicatorsListener.getTotalPage();
		if (nowPage >= totalPage) {
			nowPage = totalPage - 1;
		}

		// With maxIndicatorNum 8, addPage(0) through addPage(7) each add a button, and addPage(8)
		// onward only reselects nowPage.
		if (page < maxIndicatorNum) {
			addIndicator(page);
		} else {
			setSelectedIndicator(nowPage);
		}

	}

	/**
	 * 清理全部指示符
	 */
	public void clear() {
		// Every child is cached before removal. addIndicator later casts them back to Button.
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View v = getChildAt(i);
			viewCache.push(v);
		}
		removeAllViews();
	}

	/**
	 * 添加新的按钮，用于最开始填充的时候。
	 * 
	 * @param pageNo
	 */
	private void addIndicator(int pageNo) {
		View indicator;
		Button btnIndicator;
		// Reuses a cached button when one is available. Its text, size and background are then
		// reset below, because it may have been styled either way.
		if (viewCache.empty()) {
			btnIndicator = new Button(getContext());
		} else {
			btnIndicator = (Button) viewCache.pop();
		}

		btnIndicator.setTextSize(12);
		btnIndicator.setVisibility(View.VISIBLE);
		indicator = btnIndicator;

		btnIndicator.setTextColor(getResources().getColor(R.color.white));
		btnIndicator.setGravity(Gravity.CENTER);
		btnIndicator.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lps.leftMargin = marginInPx;
		lps.rightMargin = marginInPx;

		// The selected indicator shows a 1-based number; for example, page 0 shows "1".
		if (pageNo == nowPage) {
			lps.width = selectedIndicatorWidthInPx;
			lps.height = selectedIndicatorHeightInPx;
			btnIndicator.setText(String.valueOf(pageNo + 1));
			btnIndicator.setBackgroundDrawable(getDrawable());
			selectedIndicatorNo = nowPage;
		} else {
			lps.width = normalIndicatorWidthInPx;
			lps.height = normalIndicatorHeightInPx;
			btnIndicator.setText("");
			btnIndicator.setBackgroundColor(normalColor);
		}

		indicator.setClickable(false);
		indicator.setFocusable(false);
		addView(indicator, lps);

		// After addView there is always at least one child, so the row becomes visible.
		if (this.getChildCount() > 0) {
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}
	}

	private Drawable getDrawable() {
		// The corner radius is half the selected width. With a 20 dp width and height, the radius
		// is 10 dp, which gives a circle.
		float radio = (float) DisplayUtil.dp2px(mContext, (selectedIndicatorWidthInDp/2));
		float[] outerR = new float[] { radio, radio, radio, radio, radio, radio, radio,radio};
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		sd.getPaint().setAntiAlias(true);
		sd.getPaint().setColor(selectedColor);
		int dt = 10;
		sd.setBounds(dt, dt, selectedIndicatorWidthInDp + dt, selectedIndicatorWidthInDp + dt);
		return sd;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/** 转换成相对PagerIndicators下的坐标 */
		float xy;
		// Only the coordinate along the row matters.
		if (getOrientation() == HORIZONTAL) {
			xy = event.getX();
		} else {
			xy = event.getY();
		}
		int p = getPage(xy);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag begins only if the press maps to the indicator that is already selected.
			if (selectedIndicatorNo == calculateSelectedIndicator(p)) {
				isBeginSelecte = true;
				selectedPage = p;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!(pagerIndicatorsListener == null))
				if (p >= 0 && p < pagerIndicatorsListener.getTotalPage()) {
					if (isBeginSelecte && p != selectedPage) {
						selectedPage = p;
						pagerIndicatorsListener.onIndicatorSelected(p);
					}
				}
			break;
		case MotionEvent.ACTION_UP:
			// Reports the last page reached and ends the drag.
			if (isBeginSelecte)
				if (!(pagerIndicatorsListener == null)) {
					pagerIndicatorsListener.onIndicatorSelectEnd(selectedPage);
					isBeginSelecte = false;
				}
			break;
		default:
			break;
		}

		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	/**
	 * 获取某个像素点的page值
	 * 
	 * @param xy
	 * @return
	 */
	private int getPage(float xy) {
		// Returns page 0 when there are no indicators or no pages.
		int pagesPerIndicator = getPagesPerIndicator();
		if (pagesPerIndicator == 0)
			return 0;
		// 每个指示符宽度
		int everyIndicatorWidth = normalIndicatorWidthInPx + (marginInPx << 1);
		int curIndicatorNo;
		// 在选中指示符左边
		if (xy < selectedIndicatorNo * everyIndicatorWidth)
			curIndicatorNo = (int) (xy / everyIndicatorWidth);
		// 在选中指示符右边
		else if (xy > selectedIndicatorNo * everyIndicatorWidth + selectedIndicatorWidthInPx) {
			curIndicatorNo = (int) ((xy - selectedIndicatorNo * everyIndicatorWidth - selectedIndicatorWidthInPx) / everyIndicatorWidth)
					+ selectedIndicatorNo + 1;
		}
		// 在选中指示符上
		else
			curIndicatorNo = selectedIndicatorNo;
		// Returns the first page covered by that indicator.
		return curIndicatorNo * pagesPerIndicator;
	}

	/**
	 * 计算哪个指示符是被选中的，只能选中一个，如果是无效数字，会显示没有一个指示符被选中
	 * 
	 * @param page
	 * @return
	 */
	private int calculateSelectedIndicator(int page) {
		int pagesPerIndicator = getPagesPerIndicator();
		// A result of -1 tells setSelectedIndicator to leave its state unchanged.
		if (pagesPerIndicator == 0)
			return -1;
		// For example, with 20 pages and 8 indicators (2 pages each), page 5 maps to indicator 2.
		int iSelectedIndicator = page / pagesPerIndicator;
		return iSelectedIndicator;
	}

	/**
	 * 设置哪个页是当前页
	 * 
	 * @param page
	 */
	public void setSelectedIndicator(int page) {
		int tempIndicatorNo = calculateSelectedIndicator(page);
		if (tempIndicatorNo < 0)
			return;
		nowPage = page;
		selectedIndicatorNo = tempIndicatorNo;
		LinearLayout.LayoutParams lps;
		// 如果超出显示范围，修正可选择的最大的PagerIndicator，留在显示范围内
		if (selectedIndicatorNo > getChildCount() - 1)
			selectedIndicatorNo = getChildCount() - 1;
		// Every child is restyled, because the previous selection may be anywhere in the row.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			lps = (LinearLayout.LayoutParams) v.getLayoutParams();
			if (i == selectedIndicatorNo) {
				lps.width = selectedIndicatorWidthInPx;
				lps.height = selectedIndicatorHeightInPx;
				getChildAt(i).setLayoutParams(lps);
				getChildAt(i).setBackgroundDrawable(getDrawable());
				((Button) getChildAt(i)).setText(String.valueOf(page + 1));
			} else {
				lps.width = normalIndicatorWidthInPx;
				lps.height = normalIndicatorHeightInPx;
				getChildAt(i).setLayoutParams(lps);
				((Button) getChildAt(i)).setText("");
				getChildAt(i).setBackgroundColor(normalColor);
			}
		}

	}

	/**
	 * 获取每个指示符对应的页数
	 * 
	 * @return
	 */
	private int getPagesPerIndicator() {
		int totalPage = pagerIndicatorsListener.getTotalPage();

		int pagesPerIndicator;
		if (getChildCount() == 0 || totalPage == 0)
			pagesPerIndicator = 0;
		else {
			// Uses integer division with a minimum of 1. For example, 20 pages over 8 indicators
			// gives 2, and 5 pages over 8 gives 1.
			pagesPerIndicator = totalPage / getChildCount();
			if (pagesPerIndicator == 0)
				pagesPerIndicator = 1;
		}
		return pagesPerIndicator;
	}

	public int getMaxIndicatorNum() {
		return maxIndicatorNum;
	}

	/**
	 * Affects only later addPage calls; buttons already added stay.
	 */
	public void setMaxIndicatorNum(int maxIndicatorNum) {
		this.maxIndicatorNum = maxIndicatorNum;
	}

	public int getSelectedIndicatorWidthInDp() {
		return selectedIndicatorWidthInDp;
	}

	/**
	 * The pixel sizes are fixed in init. Afterward only getDrawable reads this dp width, to size
	 * the corner radius.
	 */
	public void setSelectedIndicatorWidthInDp(int selectedIndicatorWidthInDp) {
		this.selectedIndicatorWidthInDp = selectedIndicatorWidthInDp;
	}

	public int getSelectedIndicatorHeightInDp() {
		return selectedIndicatorHeightInDp;
	}

	public void setSelectedIndicatorHeightInDp(int selectedIndicatorHeightInDp) {
		this.selectedIndicatorHeightInDp = selectedIndicatorHeightInDp;
	}

	public int getNormalIndicatorWidthInDp() {
		return normalIndicatorWidthInDp;
	}

	public void setNormalIndicatorWidthInDp(int normalIndicatorWidthInDp) {
		this.normalIndicatorWidthInDp = normalIndicatorWidthInDp;
	}

	public int getNormalIndicatorHeightInDp() {
		return normalIndicatorHeightInDp;
	}

	public void setNormalIndicatorHeightInDp(int normalIndicatorHeightInDp) {
		this.normalIndicatorHeightInDp = normalIndicatorHeightInDp;
	}

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public PagerIndicatorsListener getPagerIndicatorsListener() {
		return pagerIndicatorsListener;
	}

	public void setPagerIndicatorsListener(
			PagerIndicatorsListener pagerIndicatorsListener) {
		this.pagerIndicatorsListener = pagerIndicatorsListener;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public int getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	private PagerIndicatorsListener pagerIndicatorsListener;

	/**
	 * getTotalPage supplies the page count. onIndicatorSelected fires during a drag each time the
	 * page changes, and onIndicatorSelectEnd fires once on release.
	 */
	public interface PagerIndicatorsListener {

		/**
		 * 得到全部的页数
		 * 
		 * @return
		 */
		int getTotalPage();

		void onIndicatorSelected(int pageNo);
		
		void onIndicatorSelectEnd(int pageNo);
	}

}
