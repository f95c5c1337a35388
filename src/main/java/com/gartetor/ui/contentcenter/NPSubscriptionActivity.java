/*
 * Newspaper subscription screen with two tabs, hot newspapers and newspapers by area, switched
 * through a radio group. Each tab's fragment is made on first use, kept in a field and put into
 * npContainer by replace(). The hot fragment gets the hot-list request URL in its arguments. The
 * title comes from the "cata" extra when it is present.
 */
package com.gartetor.ui.contentcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.RssCataInfo;
import com.superlib.R;

/**
 * 订阅报纸：热门报纸列表与按地区浏览两页，在报纸上可直接订阅或进入阅读
 */
public class NPSubscriptionActivity extends DefaultFragmentActivity
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private Fragment hotFragment;
	private Fragment areaFragment;
	/**
	 * This holds the id of the radio button last shown; it is 0 at start, so the first check
	 * always goes through.
	 */
	private int shownTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_np_subscription);
		RssCataInfo cata = getIntent().getParcelableExtra("cata");
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (cata != null) {
			tvTitle.setText(cata.getCataName());
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		RadioGroup rgTabs = (RadioGroup) findViewById(R.id.rgNpTabs);
		rgTabs.setOnCheckedChangeListener(this);
		// Checking the hot tab here calls onCheckedChanged, which shows the first fragment.
		rgTabs.check(R.id.rbNpHot);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == shownTab) {
			return; // RadioGroup.check() reports the same tab twice: a second replace would drop the fragment
		}
		shownTab = checkedId;
		Fragment fragment;
		// Any id other than the area tab shows the hot list.
		if (checkedId == R.id.rbNpArea) {
			if (areaFragment == null) {
				areaFragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
			}
			fragment = areaFragment;
		} else {
			if (hotFragment == null) {
				hotFragment = new NPCommonListFragmentActivity.NPCommonListFragment();
				Bundle args = new Bundle();
				args.putString(NPExpandableListFragmentActivity.requestUrlKey, WebInterfaces.RESOURCE_NP_HOT);
				hotFragment.setArguments(args);
			}
			fragment = hotFragment;
		}
		// The kept fragment object is reused on every switch instead of a new one being built.
		getSupportFragmentManager().beginTransaction().replace(R.id.npContainer, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
