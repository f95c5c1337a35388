package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartetor.ui.AbstractPagerAdapter;
import com.gartetor.widget.GeneralSelectBar;
import com.superlib.R;

/**
 * A fragment of pages in a ViewPager with a select bar above them: one RadioButton of the bar's
 * RadioGroup a page; the bar's block follows the pages as they scroll.
 * The layout (getLayoutResourceId) holds a ViewPager vpContent and a GeneralSelectBar selectBar
 * with its RadioGroup rgContainer.
 */
public abstract class AbstractViewPagerAndSelectBarFragment extends Fragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	protected ViewPager vpContent;
	protected GeneralSelectBar selectBar;
	protected RadioGroup rgContainer;
	private AbstractPagerAdapter<?> pagerAdapter;

	public abstract int getLayoutResourceId();

	public abstract AbstractPagerAdapter<?> newPagerAdapter(FragmentManager fm);

	/** colour resource of the text of the checked radio button */
	public abstract int checkedRadioButtonColor();

	/** colour resource of the text of the other radio buttons */
	public abstract int uncheckedRadioButtonColor();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		vpContent = (ViewPager) view.findViewById(R.id.vpContent);
		selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
		rgContainer = (RadioGroup) view.findViewById(R.id.rgContainer);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pagerAdapter = newPagerAdapter(getFragmentManager());
		pagerAdapter.setCount(rgContainer.getChildCount());
		vpContent.setAdapter(pagerAdapter);
		vpContent.setOnPageChangeListener(this);
		rgContainer.setOnCheckedChangeListener(this);
		onPageSelected(vpContent.getCurrentItem());
	}

	public AbstractPagerAdapter<?> getPagerAdapter() {
		return pagerAdapter;
	}

	/** moves the select bar's block to the page at position, positionOffset (0~1) on the way to the next */
	protected void initSelectBarBackgroud(int position, float positionOffset) {
		selectBar.onScrollTo(position, positionOffset, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		initSelectBarBackgroud(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < rgContainer.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rgContainer.getChildAt(i);
			int color = i == position ? checkedRadioButtonColor() : uncheckedRadioButtonColor();
			if (color != 0) {
				rb.setTextColor(getResources().getColor(color));
			}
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
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index >= 0 && index != vpContent.getCurrentItem()) {
			vpContent.setCurrentItem(index);
		}
	}
}
