/*
 * Inflates the cover gallery and, while the fragment is resumed, calls the subclass's
 * coverFlowMove every four seconds. It does this through a self-reposting runnable on a handler
 * bound to the thread that built the fragment, and pausing removes it. The owning activity becomes
 * the click listener only if it implements the interface; otherwise listener stays null.
 */
package com.gartetor.coverFlow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.elnoren.core.DefaultFragment;
import com.superlib.R;

/**
 * 封面流：一排可左右滑动的封面(fCoverFlow)，每隔一段时间自动向右移动一格；点击封面时告诉所属Activity。
 */
public abstract class CoverFlowFragment extends DefaultFragment implements AdapterView.OnItemClickListener {

	private static final long MOVE_INTERVAL = 4000;

	protected Gallery fCoverFlow;
	protected OnCoverItemClickListener listener;
	private Handler moveHandler = new Handler();

	private Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			coverFlowMove();
			// Reposting after each move keeps the cycle going until onPause removes the runnable.
			moveHandler.postDelayed(this, MOVE_INTERVAL);
		}
	};

	public interface OnCoverItemClickListener {
		void OnCoverItemClick(Object obj);

		void OnLoadOver();
	}

	/**
	 * 自动移动一格
	 */
	public abstract void coverFlowMove();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnCoverItemClickListener) {
			listener = (OnCoverItemClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cover_flow, container, false);
		fCoverFlow = (Gallery) view.findViewById(R.id.fCoverFlow);
		fCoverFlow.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts one chain, and onPause removes it, so chains do not pile up.
		moveHandler.postDelayed(moveRunnable, MOVE_INTERVAL);
	}

	@Override
	public void onPause() {
		moveHandler.removeCallbacks(moveRunnable);
		super.onPause();
	}
}
