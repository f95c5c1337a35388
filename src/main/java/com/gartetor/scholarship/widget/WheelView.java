/*
 * Draws a vertical picker of text rows, with the current item centred between two lines, and turns
 * drags and flings into changes of that item. Gesture callbacks and computeScroll feed pixel
 * deltas into doScroll, which keeps scrollingOffset within one row by moving currentItem. justify
 * then snaps to the nearest row and ends the scroll. Listeners hear a started event on the first
 * movement and a finished event from justify.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动选择的滚轮：中间一项为当前项，拖动或快速滑动切换，停下时对齐到某一项并通知滚动监听者。
 */
public class WheelView extends View {

	/**
	 * Preferred height is this many rows. onDraw paints three rows on each side of the centre, one
	 * more than fit, so rows sliding in are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int LINE_COLOR = 0xFF888888;
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int CURRENT_COLOR = 0xFF000000;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private float textSize;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	/** 当前项相对中线的偏移（像素），向下为正 */
	private int scrollingOffset;
	private boolean isScrolling;
	/**
	 * Holds the scroller position already applied, so computeScroll passes on only the change;
	 * onFling resets it because each fling starts at 0.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrolling) {
					scroller.forceFinished(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so its negation is the
				// downward movement doScroll expects.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// A fling may travel at most the full list height either way, and at least one row
				// when the list is empty; for example, 10 rows of 40 px allow ±400 px.
				int extent = getItemHeight() * Math.max(1, getItemsCount());
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -extent, extent);
				invalidate();
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			currentItem = 0;
		} else if (cyclic) {
			// Negative indices wrap too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11, and
			// 12 gives 0.
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		scrollingOffset = 0;
		invalidate();
	}

	/** 文字大小（sp） */
	public void setTextSize(int size) {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		requestLayout();
		invalidate();
	}

	/** 当前项后面显示的单位，如“年” */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * A row is twice the text size in pixels: 40 px text gives 80 px rows and a preferred height
	 * of 400 px plus padding.
	 */
	private int getItemHeight() {
		return (int) (textSize * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(textSize);
		// Width is the longest text plus two widths of "0", plus the label; with no adapter, a
		// length of 2 is assumed.
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		float width = itemPaint.measureText("0") * (maxLength + 2);
		if (label != null) {
			width += itemPaint.measureText(label);
		}
		int w = resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		itemPaint.setTextSize(textSize);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Shifting by half of -(ascent + descent) centres the glyphs vertically on each row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			itemPaint.setColor(i == 0 ? CURRENT_COLOR : TEXT_COLOR);
			canvas.drawText(text, centerX, y, itemPaint);
		}
		if (label != null) {
			itemPaint.setColor(CURRENT_COLOR);
			// The label sits right of the centred text, half the longest length plus one digit
			// width from the centre, and moves left if its right half would pass the view's edge.
			float x = centerX + itemPaint.measureText("0") * (adapter.getMaximumLength() / 2f + 1);
			canvas.drawText(label, Math.min(x, getWidth() - itemPaint.measureText(label) / 2), centerY + baseline, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		// If the detector does not consume the up or cancel, no fling was started, so the wheel
		// snaps at once; a fling snaps when computeScroll sees it end.
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (isScrolling && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Adds delta, turns each whole row of offset into an item change and keeps the remainder. With
	 * 40 px rows, item 5 and offset 10, a delta of 75 gives offset 85, steps 2, item 3 and offset
	 * 5. Division truncates toward zero, so the remainder keeps the offset's sign.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2 + steps * itemHeight);
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2 + steps * itemHeight);
		}
		scrollingOffset -= steps * itemHeight;
		currentItem = pos;
		invalidate();
	}

	/** 对齐到最近的一项并结束滚动 */
	private void justify() {
		scroller.forceFinished(true);
		int itemHeight = getItemHeight();
		// Past half a row, the wheel scrolls the rest of the way to the neighbour: offset 25 of 40
		// adds 15 and reaches 40, which moves to the previous item. Otherwise the offset is simply
		// dropped.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
