/*
 * A horizontally scrolling row of category labels. addChild appends one centred TextView per
 * RssCataInfo, tagged with that info, to an inner horizontal LinearLayout. The first label added
 * becomes selected; a click on another label moves the selection and reports its category id to
 * the callback.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.document.RssCataInfo;
import com.gartetor.util.DisplayUtil;

/**
 * 栏目选择菜单：一排可横向滚动的栏目名，点中一个栏目时将其标为选中并回调其栏目id。
 */
public class SelectCateMenu extends HorizontalScrollView implements View.OnClickListener {

	private LinearLayout container;
	private OnCataSelectedListener mCallback;
	/**
	 * The one selected label, or null before any child is added.
	 */
	private View selectedView;

	public interface OnCataSelectedListener {
		void onCataSelected(String cataKey);
	}

	public SelectCateMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectCateMenu(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The container wraps its width, so the row can grow wider than the menu and be scrolled.
		addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setmCallback(OnCataSelectedListener callback) {
		this.mCallback = callback;
	}

	public void addChild(RssCataInfo cata) {
		TextView tv = new TextView(getContext());
		tv.setText(cata.getCataName());
		tv.setTag(cata);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 12dp of side padding, converted to pixels for this screen.
		int padding = DisplayUtil.dp2px(getContext(), 12);
		tv.setPadding(padding, 0, padding, 0);
		tv.setOnClickListener(this);
		container.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The new label is selected only when nothing is selected or the selected label has left
		// the container, as after getContainer().removeAllViews(); otherwise the earlier selection
		// stays.
		if (selectedView == null || selectedView.getParent() != container) {
			setSelectedView(tv);
		}
	}

	private void setSelectedView(View v) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = v;
		v.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// A click on the selected label does nothing, so the callback fires only on a change.
		if (v == selectedView) {
			return;
		}
		setSelectedView(v);
		// The tag was set to the RssCataInfo in addChild, so this cast holds for labels made
		// there.
		RssCataInfo cata = (RssCataInfo) v.getTag();
		if (mCallback != null) {
			mCallback.onCataSelected(cata.getCataId());
		}
	}
}
