/*
 * Shows a popup above a parent view with an optional title and a page number, placed horizontally
 * at the fraction progress / max of the parent's width, with a down arrow pointing at that spot.
 * initView must run first: it inflates the layout and creates the popup, which show and setTips
 * check for. setTips stores the progress and maximum that show later uses. setReadMode switches
 * between day and night resources, reloading them only when the mode actually changes.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;

public class PageTipsView {
	/**
	 * Captured once at construction and used in show to detect when the popup would pass the right
	 * screen edge.
	 */
	private Point screenSize;
	private PopupWindow mTips;
	private Context mContext;
	private TextView mTitle;
	private TextView mPage;
	private ImageView mArrowDown;
	private LinearLayout mBackView;
	private int mTextSize = 15;
	private int mTextColor = 0xff000000;
	private int mReadMode = 0; //0:正常，1：夜间。
	/**
	 * Starts at -1 so the first initTipsView call always loads the arrow and background resources.
	 */
	private int mLastReadMode = -1;
	private int mOffsetY; //偏移量
	private View mTipXml;
	private int mProgress;
	private int mMaxValue;
	private int mArrowWidth;
	private static final String TAG = "PageTipsView";
	private WindowManager windowManager;
	
	/**
	 * @param context 上下文
	 */
	public PageTipsView(Context context) {
		mContext = context;
		mOffsetY = 0;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int sWidth = windowManager.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int sHeight =  windowManager.getDefaultDisplay().getHeight();
		screenSize = new Point(sWidth, sHeight);
	}
	
	/**
	 * @param resId 图片id
	 * @return Bitmap 图片
	 */
	private Bitmap getResourcesBmp(int resId) {
		return BitmapFactory.decodeResource(mContext.getResources(), resId);
	}
	
	public void initView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTipXml = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "page_tip"), null);
		mTitle = (TextView)mTipXml.findViewById(Res.getResourceId(mContext, "id", "txt_title"));
		mTitle.setTextSize(mTextSize);
		mPage = (TextView)mTipXml.findViewById(Res.getResourceId(mContext, "id", "txt_tip"));
		mPage.setTextSize(mTextSize);
		mBackView = (LinearLayout) mTipXml.findViewById(Res.getResourceId(mContext, "id", "tip_back"));
		mArrowDown = (ImageView) mTipXml.findViewById(Res.getResourceId(mContext, "id", "img_arrow_down"));
		initTipsView(mReadMode);
		mTips = new PopupWindow(mTipXml, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTips.setAnimationStyle(Res.getResourceId(mContext, "style", "Animations_PopUpMenu_Center"));
	}
	
	private void initTipsView(int readMode) {
		if (mLastReadMode != readMode) {
			mLastReadMode = readMode;
			if (readMode == 1) {
				mTextColor = 0xff787878;
				Bitmap arrow = getResourcesBmp(Res.getResourceId(mContext, "drawable", "arrow_down_night"));
				// The arrow bitmap's width is kept so showArrow can center the arrow on the
				// requested x.
				mArrowWidth = arrow.getWidth();
				mArrowDown.setImageBitmap(arrow);
				mBackView.setBackgroundResource(Res.getResourceId(mContext, "drawable", "popup_night"));
			} else {
				mTextColor = 0xff000000;
				Bitmap arrow = getResourcesBmp(Res.getResourceId(mContext, "drawable", "arrow_down"));
				mArrowWidth = arrow.getWidth();
				mArrowDown.setImageBitmap(arrow);
				mBackView.setBackgroundResource(Res.getResourceId(mContext, "drawable", "popup"));
			}
			mTitle.setTextColor(mTextColor);
			mPage.setTextColor(mTextColor);
		}
	}
	
	
	
	/**
	 * @param parent 父控件
	 * @param progress 当前滑动头的坐标
	 * @param maxValue 总长度
	 */
	public void show(View parent, int progress, int maxValue) {
		show(parent);
	}
	
	/**
	 * @param parent 父控件
	 */
	public void show(View parent) {
		
		if (mTips == null) {
			Log.e(TAG, "show: the tipsView is not initialized.");
			return;
		}
		
		int[] location = new int[2];
		parent.getLocationOnScreen(location); 
		Rect parentRect = new Rect(location[0], location[1],
				location[0] + parent.getWidth(), location[1] + parent.getHeight());
		// Uses the sizes from the view's last measure pass.
		int rootWidth 	= mTipXml.getMeasuredWidth();
		int rootHeight 	= mTipXml.getMeasuredHeight();
		
		// Example: parent at left 100 with width 400, progress 30 and max 120 give 0.25, so xp =
		// 200; with a popup width of 80, xPos = 160 and the arrow sits 40 from the popup's left
		// edge.
		float present = (float)mProgress / (float)mMaxValue; //百分比
		int xp = (int)(parentRect.width() * present) + parentRect.left;
		int xPos = xp  - rootWidth / 2; 		//相对于屏幕左上角的坐标
		int yPos = parentRect.top  - rootHeight - mOffsetY;
		
		int aPos = rootWidth / 2; //箭头相对于弹出框左边框的偏移
		
		// When the popup would start at or left of the screen edge, the arrow is placed from xp
		// instead of the popup's center.
		if (xPos <= 0) {
			//左边已经显示不全，根据弹出框的边可得偏移量。
			aPos = xp + 6; //箭头中心位置。
		} 

		int maxX = xp + rootWidth / 2;
		if (maxX >= screenSize.x) { //右边已经显示不全
			// Example: screen width 480, xp 460 and popup width 80 give maxX 500, so aPos = 80 -
			// (20 + 6) = 54.
			aPos = rootWidth - (screenSize.x - xp + 6) ;
		}
		
		showArrow(aPos);
		// An open popup is moved in place; -1 keeps its current width and height.
		if (!mTips.isShowing()) {
			mTips.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
		} else {
			mTips.update(xPos, yPos, -1, -1);
		}
	}
	
	public void dismiss() {
		if (mTips != null && mTips.isShowing()) {
			mTips.dismiss();
		}
	}
	
	private void showArrow(int requestedX) {
		//三角形的顶角相对于对话框左边的位移
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)mArrowDown.getLayoutParams();
		// Example: requestedX 40 with a 20-pixel arrow gives a left margin of 30; the negative top
		// margin pulls the arrow up by 1 pixel at night and 8 by day.
		param.leftMargin = requestedX  - mArrowWidth / 2;
		if (mReadMode == 1) {
			param.topMargin = -1;
		} else {
			param.topMargin = -8;
		}
	}
	
	/**
	 * @param title 标题
	 * @param progress 当前滑动头的坐标
	 * @param maxValue 总长度
	 */
	public void setTips(String title, int progress, int maxValue){
		if (mTips == null) {
			Log.e(TAG, "set Tips: the tipsView is not initialized.");
			return;
		}
		
		// title must not be null. An empty title is set to GONE, so it takes no space in the
		// layout.
		if (title.equals("")) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		
		mPage.setText("第"+progress+"页");
		// Stored for the next show call, which divides progress by this maximum.
		mProgress = progress;
		mMaxValue = maxValue;
	}
	
	/**
	 * @param readMode 读书模式
	 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
		if (mTips != null) {
			// Before initView has run, the mode is only stored, and initView then applies it.
			initTipsView(mReadMode);
		}
	}
	
	/**
	 * @param size 字体大小
	 */
	public void setTextSize(float size) {
		// Requires initView to have run, since the text views are null until then.
		mTitle.setTextSize(size);
		mPage.setTextSize(size);
	}
	
	/**
	 * @param yOffset 偏移量
	 */
	public void setOffsetY(int yOffset) {
		mOffsetY = yOffset;
	}
	
}
