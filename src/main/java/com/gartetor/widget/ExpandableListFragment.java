/*
 * Builds its own view tree: a progress container, plus a list container that holds a centred empty
 * TextView and the ExpandableListView. ensureList binds to that tree lazily. It caches the views,
 * sets the empty view and this fragment as listener, then applies an adapter set earlier or shows
 * the spinner until setListAdapter. onDestroyView drops the cached views so the next view is bound
 * again. The listener methods do nothing here and can be overridden.
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 与support库的ListFragment相同用法、显示ExpandableListView的Fragment：
 * 列表容器、加载中容器和空视图分别用INTERNAL_*_ID，列表用android.R.id.list
 */
public class ExpandableListFragment extends Fragment implements ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnChildClickListener {

	/**
	 * Fixed ids used to find the parts built in onCreateView; a custom view without the progress
	 * id makes setListShown throw.
	 */
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	/**
	 * Handler on the thread that creates the fragment; it only posts and removes mRequestFocus.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Posted from ensureList and removed in onDestroyView, because running after mList has been
	 * cleared would throw a NullPointerException.
	 */
	private final Runnable mRequestFocus = new Runnable() {
		public void run() {
			mList.focusableViewAvailable(mList);
		}
	};

	private ExpandableListAdapter mAdapter;
	private ExpandableListView mList;
	private View mEmptyView;
	private TextView mStandardEmptyView;
	private View mProgressContainer;
	private View mListContainer;
	private CharSequence mEmptyText;
	/**
	 * Tracks which container is visible, so setListShown can skip calls that change nothing.
	 */
	private boolean mListShown;

	/**
	 * 默认的界面：加载中容器（进度圈）和列表容器（列表与空视图）
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);

		LinearLayout pframe = new LinearLayout(context);
		pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);
		pframe.setOrientation(LinearLayout.VERTICAL);
		pframe.setVisibility(View.GONE);
		pframe.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		pframe.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(pframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout lframe = new FrameLayout(context);
		lframe.setId(INTERNAL_LIST_CONTAINER_ID);
		TextView tv = new TextView(context);
		tv.setId(INTERNAL_EMPTY_ID);
		tv.setGravity(Gravity.CENTER);
		lframe.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ExpandableListView lv = new ExpandableListView(context);
		lv.setId(android.R.id.list);
		lv.setDrawSelectorOnTop(false);
		lframe.addView(lv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureList();
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacks(mRequestFocus);
		mList = null;
		mListShown = false;
		// Clearing the cached views lets ensureList bind to the next view; mAdapter and mEmptyText
		// are kept and applied again there.
		mEmptyView = mProgressContainer = mListContainer = null;
		mStandardEmptyView = null;
		super.onDestroyView();
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		// hadAdapter makes only the first adapter switch the display from the spinner to the list.
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
			if (!mListShown && !hadAdapter) {
				// Animates only when the view is attached to a window, which a non-null window
				// token shows; otherwise the switch is immediate.
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	public ExpandableListView getListView() {
		ensureList();
		return mList;
	}

	public void setEmptyText(CharSequence text) {
		ensureList();
		// The text is also kept in mEmptyText so ensureList can put it on the empty view of a view
		// created later.
		if (mStandardEmptyView != null) {
			mStandardEmptyView.setText(text);
		}
		mEmptyText = text;
	}

	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	private void setListShown(boolean shown, boolean animate) {
		ensureList();
		if (mProgressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		// Calls that change nothing return early, so running fades are not restarted.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
			// When animated, the two containers cross-fade; otherwise any running animation is
			// cleared so a half-finished fade does not linger.
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
				mProgressContainer.clearAnimation();
				mListContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
				mListContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			mListContainer.setVisibility(View.GONE);
		}
	}

	private void ensureList() {
		if (mList != null) {
			return;
		}
		// Throws before onCreateView has returned a view and after onDestroyView.
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// A root that is itself the list has no containers, so later progress calls throw.
		if (root instanceof ExpandableListView) {
			mList = (ExpandableListView) root;
		} else {
			View emptyView = root.findViewById(INTERNAL_EMPTY_ID);
			// The standard TextView gets the stored text; any other view found under the empty id
			// is used as it is.
			if (emptyView instanceof TextView) {
				mStandardEmptyView = (TextView) emptyView;
			} else {
				mEmptyView = emptyView;
			}
			mProgressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
			mListContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
			View rawListView = root.findViewById(android.R.id.list);
			if (!(rawListView instanceof ExpandableListView)) {
				throw new RuntimeException("Your content must have a ExpandableListView whose id attribute is "
						+ "'android.R.id.list'");
			}
			mList = (ExpandableListView) rawListView;
			if (mEmptyView != null) {
				mList.setEmptyView(mEmptyView);
			} else if (mStandardEmptyView != null) {
				if (mEmptyText != null) {
					mStandardEmptyView.setText(mEmptyText);
				}
				mList.setEmptyView(mStandardEmptyView);
			}
		}
		// The list starts as shown; the steps below switch to the spinner when no adapter is set
		// yet.
		mListShown = true;
		mList.setOnGroupExpandListener(this);
		mList.setOnGroupCollapseListener(this);
		mList.setOnChildClickListener(this);
		if (mAdapter != null) {
			// An adapter set before the view existed now goes to the list; since mListShown is
			// already true, the list stays shown.
			ExpandableListAdapter adapter = mAdapter;
			mAdapter = null;
			setListAdapter(adapter);
		} else if (mProgressContainer != null) {
			setListShown(false, false);
		}
		mHandler.post(mRequestFocus);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning false reports the click as unhandled.
		return false;
	}
}
