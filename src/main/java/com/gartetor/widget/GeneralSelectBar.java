/*
 * A RelativeLayout that draws a sliding highlight block behind a RadioGroup of choices. The
 * constructor reads the block image, the block layout and four paddings from XML attributes, and
 * fails if any is missing. It then inflates a background row of three weighted children: a left
 * spacer, the block image and a right spacer. After inflation, the RadioGroup with id rgContainer
 * is brought in front of that row. onScrollTo turns a page position into three weights, and
 * setWeights applies them to the row, again on every later layout.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.superlib.R;

public class GeneralSelectBar extends RelativeLayout {
	protected static final String TAG = GeneralSelectBar.class.getSimpleName();
	private static final float INIT_WEIGHT = -1;
	private float weight0 = INIT_WEIGHT;
	private float weight1 = INIT_WEIGHT;
	private float weight2 = INIT_WEIGHT;
	private LinearLayout bgContainer;
	private RadioGroup container;
	private int centerBlockBackgroundResource,centerBlockLayoutResource;
	private int centerBlockPaddingLeft, centerBlockPaddingTop,
			centerBlockPaddingRight, centerBlockPaddingBottom;
	private float lastWeight0, lastWeight1, lastWeight2;
	
	private static final int DEF_VALUE = -2;

	public GeneralSelectBar(Context context) {
		this(context, null);
	}

	public GeneralSelectBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GeneralSelectBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.GeneralSelectBar);
		// Attributes are read by index into the GeneralSelectBar styleable array, so these indices
		// must follow the order of that array.
		centerBlockBackgroundResource = a.getResourceId(4, 0);
		centerBlockLayoutResource = a.getResourceId(5, 0);
		centerBlockPaddingTop = (int) a.getDimension(2, DEF_VALUE);
		centerBlockPaddingBottom = (int) a.getDimension(3, DEF_VALUE);
		centerBlockPaddingLeft = (int) a.getDimension(0, DEF_VALUE);
		centerBlockPaddingRight = (int) a
				.getDimension(1, DEF_VALUE);
		a.recycle();
		// DEF_VALUE serves as the missing marker, so a padding that resolves to exactly -2 px is
		// rejected too.
		if (centerBlockBackgroundResource == 0 || centerBlockLayoutResource == 0 ||
				centerBlockPaddingBottom == DEF_VALUE || centerBlockPaddingTop == DEF_VALUE
				|| centerBlockPaddingRight == DEF_VALUE || centerBlockPaddingLeft == DEF_VALUE) {
			throw new RuntimeException("should set center scroll block backgroud resource and padding.");
		}
		// The row is added during construction, before the XML children, which is why
		// onFinishInflate must bring the RadioGroup to the front.
		initBackgroudContainer(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (RadioGroup) findViewById(R.id.rgContainer);
		if (container == null) {
			throw new RuntimeException("must have an RadioGroup with id rgContainer in your xml");
		}
		// Raises the radio buttons above the background row so they draw over it and receive
		// touches first.
		container.bringToFront();
		this.invalidate();
	}

	private void initBackgroudContainer(Context c) {
		if (bgContainer != null) {
			return;
		}
		bgContainer = (LinearLayout) LayoutInflater.from(c).inflate(centerBlockLayoutResource, this,false);
		ImageView emptyView = (ImageView) bgContainer.findViewById(R.id.leftEmpty);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
		// The weights are still INIT_WEIGHT when this runs from the constructor, so the left
		// spacer starts at 0 while the block and right spacer both get 1.
		if (weight0 != INIT_WEIGHT) {
			params.weight = weight0;
		} else {
			params.weight = 0;
		}
		ImageView scrollView = (ImageView) bgContainer.findViewById(R.id.scrollCube);
		scrollView.setImageResource(centerBlockBackgroundResource);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		scrollView.setPadding(centerBlockPaddingLeft, centerBlockPaddingTop, 
				centerBlockPaddingRight, centerBlockPaddingBottom);
		if (weight1 != INIT_WEIGHT) {
			params2.weight = weight1;
		} else {
			params2.weight = 1;
		}
		emptyView = (ImageView) bgContainer.findViewById(R.id.rightEmpty);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
		if (weight2 != INIT_WEIGHT) {
			params3.weight = weight2;
		} else {
			params3.weight = 1;
		}
		addView(bgContainer);
	}

	/**
	 * used for showing selecting animation
	 * 
	 * @param currentPosition
	 *            当前选中的页面,第一页为0
	 * @param pageLeftOffset
	 *            左侧偏移量，取值范围为0~1
	 * @param paddingPercent
	 *            滑块两侧的留白比例
	 */
	public void onScrollTo(int currentPosition, float pageLeftOffset,
			float paddingPercent) {
		// The three weights always sum to the radio button count. For example, with 3 buttons,
		// position 1, offset 0.5 and padding 0.1, the weights are 1.6, 0.8 and 0.6, giving a block
		// 0.8 button-widths wide that starts 1.6 from the left.
		weight0 = currentPosition + pageLeftOffset +  paddingPercent;
		weight1 = 1 - 2 * paddingPercent;
		// Reads container, so this may only be called after inflation has finished.
		weight2 = container.getChildCount() - 1 - pageLeftOffset - currentPosition +  paddingPercent;
		setWeights();
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reapplies the last computed weights after each layout pass, but only once onScrollTo has
		// replaced the INIT_WEIGHT marker.
		if (weight0 != INIT_WEIGHT) {
			setWeights();
		}
	}

	private void setWeights() {
		if (bgContainer == null) {
			return;
		}
		setWeight(0, weight0);
		setWeight(1, weight1);
		setWeight(2, weight2);
		lastWeight0 = weight0;
		lastWeight1 = weight1;
		lastWeight2 = weight2;
	}

	private void setWeight(int position, float weight) {
		// Children are addressed by index 0, 1 and 2, so the block layout must keep the left
		// spacer, block image and right spacer in that order.
		View childAt = bgContainer.getChildAt(position);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childAt
				.getLayoutParams();
		params.weight = weight;
		childAt.setLayoutParams(params);
		childAt.invalidate();
	}

	/**
	 * Index 1 is the block image, the same child whose weight sets the block's width.
	 */
	public ImageView getCenterBackgroudView() {
		return (ImageView) bgContainer.getChildAt(1);
	}
}
