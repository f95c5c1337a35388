/*
 * Fragment placed in a container that shows a progress bar, an optional image and a message while
 * loading, and switches to a failure view after loadFailed. Callers get it through
 * getInstanceAndCommit, which reuses a fragment already in the container. They then call
 * loadFailed on error or loadSuccess to remove it. The state fields outlive the view, so calls
 * made before onCreateView, or between views, are applied when the view is built. A tap on the
 * failure view goes back to loading and calls the parent's reload listener.
 */
package com.gartetor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.superlib.R;

/**
 * 加载状态界面：放在页面的一个容器里，显示“正在加载”或“加载失败，点击重试”，
 * 加载成功后把自己移除。点击失败界面时回调所在页面的OnReloadClickListener。
 */
public class LoadStateFragment extends Fragment implements LoadSateCallback, View.OnClickListener {

	public interface OnReloadClickListener {
		void onReloadClick();
	}

	private OnReloadClickListener onReloadClickListener;
	private boolean failed;
	private String message;
	private int imageResId;

	private ProgressBar pbLoading;
	private ImageView ivState;
	private TextView tvMessage;

	/**
	 * Uses 0 for both resources, which means the default loading text and no image.
	 */
	public static Fragment getInstanceAndCommit(Fragment parent, FragmentManager fragmentManager, int containerId) {
		return getInstanceAndCommit(parent, fragmentManager, containerId, 0, 0);
	}

	/**
	 * 在containerId容器中显示（或取出已显示的）加载状态界面，初始为加载中：
	 * messageResId和imageResId为加载中的文字和图片，0为默认
	 */
	public static Fragment getInstanceAndCommit(Fragment parent, FragmentManager fragmentManager, int containerId,
			int messageResId, int imageResId) {
		LoadStateFragment fragment;
		// Reuses a state fragment already in the container, so repeated calls do not stack new
		// ones.
		Fragment existing = fragmentManager.findFragmentById(containerId);
		if (existing instanceof LoadStateFragment) {
			fragment = (LoadStateFragment) existing;
		} else {
			fragment = new LoadStateFragment();
			// commitAllowingStateLoss lets this run after the activity has saved its state, at the
			// cost that the add can be lost if that state is restored.
			fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
		}
		// When parent does not implement the listener, a reused fragment keeps whatever listener
		// it had before.
		if (parent instanceof OnReloadClickListener) {
			fragment.onReloadClickListener = (OnReloadClickListener) parent;
		}
		String loadingMessage = null;
		// The string is resolved only while parent is attached; otherwise it stays null and
		// showState falls back to the default loading text.
		if (messageResId != 0 && parent.getActivity() != null) {
			loadingMessage = parent.getActivity().getString(messageResId);
		}
		// On a newly added fragment the view does not exist yet, so this only records the state;
		// onCreateView applies it later through showState.
		fragment.loading(loadingMessage, imageResId);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		// A clickable root takes every tap on the area, so touches do not reach the views under
		// the state screen.
		root.setClickable(true);
		root.setOnClickListener(this);
		pbLoading = new ProgressBar(context);
		root.addView(pbLoading);
		ivState = new ImageView(context);
		root.addView(ivState);
		tvMessage = new TextView(context);
		tvMessage.setGravity(Gravity.CENTER);
		root.addView(tvMessage);
		showState();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With tvMessage null, showState does nothing after the view is gone; failed, message and
		// imageResId are kept and reapplied when a new view is created.
		pbLoading = null;
		ivState = null;
		tvMessage = null;
	}

	private void showState() {
		if (tvMessage == null) {
			return;
		}
		// The spinner shows only while loading; the failure state hides it.
		pbLoading.setVisibility(failed ? View.GONE : View.VISIBLE);
		if (imageResId != 0) {
			ivState.setImageResource(imageResId);
			ivState.setVisibility(View.VISIBLE);
		} else {
			ivState.setVisibility(View.GONE);
		}
		if (message != null) {
			tvMessage.setText(message);
		} else {
			// A null message picks the default text for the current state: retry_load after a
			// failure, loading otherwise.
			tvMessage.setText(failed ? R.string.retry_load : R.string.loading);
		}
	}

	@Override
	public void loading(String message, int imageResId) {
		this.failed = false;
		this.message = message;
		this.imageResId = imageResId;
		showState();
	}

	@Override
	public void loadFailed(String message, int imageResId) {
		this.failed = true;
		this.message = message;
		this.imageResId = imageResId;
		showState();
	}

	@Override
	public void loadSuccess(FragmentManager fragmentManager) {
		// Removal goes through the manager passed in, which must be the one that holds this
		// fragment.
		fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while loading or when no listener is set. Resetting to loading before
		// the callback clears failed, so more taps do nothing until the next failure.
		if (failed && onReloadClickListener != null) {
			loading(null, 0);
			onReloadClickListener.onReloadClick();
		}
	}
}
