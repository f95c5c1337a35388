/*
 * Abstract base for a paged screen whose pages are switched by a RadioGroup, one RadioButton per
 * page in child order. onActivityCreated sizes the adapter to the number of buttons and wires the
 * pager and the group to each other. Page changes recolour and check the matching button, and a
 * checked button moves the pager unless canCheck refuses, in which case the current page's button
 * is checked again. The subclass supplies the layout, the adapter and the two text colours.
 */
package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartetor.ui.AbstractPagerAdapter;
import com.gartetor.widget.ExtViewPager;
import com.superlib.R;

/**
 * 以单选按钮组切换的多页 Fragment：布局（getLayoutResourceId）中有 ExtViewPager vpContent 和
 * RadioGroup rgContainer，每个单选按钮对应一页；canCheck 返回 false 时不切换到该页
 */
public abstract class AbstractViewPagerAndRadioGroupFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	protected ExtViewPager vpContent;
	protected RadioGroup rgContainer;
	private AbstractPagerAdapter<?> pagerAdapter;

	public abstract int getLayoutResourceId();

	/** 生成各页的适配器（fragment 为本 Fragment） */
	public abstract AbstractPagerAdapter<?> newPagerAdapter(Fragment fragment);

	/** 选中的单选按钮文字颜色（资源 id，0 为不设） */
	public abstract int checkedRadioButtonColor();

	/** 其他单选按钮文字颜色（资源 id，0 为不设） */
	public abstract int uncheckedRadioButtonColor();

	/** 是否允许切换到单选按钮 checkedId 的页 */
	protected boolean canCheck(int checkedId) {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		vpContent = (ExtViewPager) view.findViewById(R.id.vpContent);
		rgContainer = (RadioGroup) view.findViewById(R.id.rgContainer);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerAdapter = newPagerAdapter(this);
		// The page count is the number of children of rgContainer, so adding a button adds a page;
		// every child must be a RadioButton because onPageSelected casts each one.
		pagerAdapter.setCount(rgContainer.getChildCount());
		vpContent.setAdapter(pagerAdapter);
		vpContent.setOnPageChangeListener(this);
		rgContainer.setOnCheckedChangeListener(this);
		// Brings the buttons in line with the pager's current page, which can be non-zero after a
		// restore, before any page change has fired.
		onPageSelected(vpContent.getCurrentItem());
	}

	public AbstractPagerAdapter<?> getPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < rgContainer.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rgContainer.getChildAt(i);
			// A colour resource of 0 leaves that button's text colour as it is.
			int color = i == position ? checkedRadioButtonColor() : uncheckedRadioButtonColor();
			if (color != 0) {
				rb.setTextColor(getResources().getColor(color));
			}
			// setChecked fires onCheckedChanged; when the pager already reports this page as
			// current, that handler returns without acting.
			if (i == position && !rb.isChecked()) {
				rb.setChecked(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The page index is the button's position among the group's children; an id that is not a
		// direct child, such as -1 when the group is cleared, gives -1 and is ignored.
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index < 0 || index == vpContent.getCurrentItem()) {
			return;
		}
		// Checking the current page's button calls onCheckedChanged again, and that call returns
		// early because its index equals the current item.
		if (!canCheck(checkedId)) {
			// 不能切换：恢复当前页的按钮
			((RadioButton) group.getChildAt(vpContent.getCurrentItem())).setChecked(true);
			return;
		}
		vpContent.setCurrentItem(index);
	}
}
