package com.gartetor.gdzhongshan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items can be reordered by dragging: a long press picks an item up (its adapter, a
 * DragGridAdapter, hides it and is told that dragging started), moving over another item moves the
 * picked one there (reorderItems), and lifting the finger puts it down (onDragingComplete).
 * Items whose adapter item is null (the "add" tile) are neither picked up nor moved over.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	private int mOffsetX;
	private int mOffsetY;
	private int mDragPosition = INVALID_POSITION;
	private boolean mDragging;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(this);
		mDragPaint.setAlpha(200);
	}

	private DragGridAdapter getDragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragGridAdapter ? (DragGridAdapter) adapter : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DragGridAdapter dragAdapter = getDragAdapter();
		if (dragAdapter == null || getAdapter().getItem(position) == null) {
			return false;
		}
		mDragPosition = position;
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mMoveX = mDownX;
		mMoveY = mDownY;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(mDragBitmap));
		}
		mDragging = true;
		dragAdapter.onDragingStarted();
		dragAdapter.setHideItem(position);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			moveDragItem();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void moveDragItem() {
		DragGridAdapter dragAdapter = getDragAdapter();
		int to = pointToPosition(mMoveX, mMoveY);
		if (dragAdapter == null || to == INVALID_POSITION || to == mDragPosition
				|| getAdapter().getItem(to) == null) {
			return;
		}
		dragAdapter.reorderItems(mDragPosition, to);
		dragAdapter.setHideItem(to);
		mDragPosition = to;
	}

	private void stopDrag() {
		mDragging = false;
		mDragPosition = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		DragGridAdapter dragAdapter = getDragAdapter();
		if (dragAdapter != null) {
			dragAdapter.setHideItem(-1);
			dragAdapter.onDragingComplete();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mDragPaint);
		}
	}
}
