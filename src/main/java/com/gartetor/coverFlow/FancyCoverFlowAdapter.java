/*
 * Forwards every getView call unchanged to getCoverFlowItem, so subclasses supply the cover views
 * there and may reuse the recycled view passed in.
 */
package com.gartetor.coverFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 封面流的适配器：子类在getCoverFlowItem中给出每个封面的View。
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public View getView(int i, View reusableView, ViewGroup viewGroup) {
		return getCoverFlowItem(i, reusableView, viewGroup);
	}

	public abstract View getCoverFlowItem(int i, View reusableView, ViewGroup viewGroup);
}
