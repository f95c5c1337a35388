/*
 * Download manager screen that adds a downloading/downloaded radio group above the parent class's
 * detail view. The chosen state is kept in the fragment arguments under KEY_DOWNLOAD_STATE. Each
 * change of selection writes it there and calls setViews to refresh the list.
 */
package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.superlib.R;

/**
 * 公开课的下载管理：切换“下载中”和“已下载”两组视频
 */
public class OpenCourseDownloadFragment extends OpenCourseDownloadDetailFragment implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Kept in the arguments Bundle, which the framework keeps when the fragment is recreated, so
	 * the chosen tab outlives a recreation.
	 */
	private static final String KEY_DOWNLOAD_STATE = "downloadSatae";

	public static Fragment newInstance(int module) {
		OpenCourseDownloadFragment fragment = new OpenCourseDownloadFragment();
		Bundle args = new Bundle();
		// A new screen always starts on the downloading group.
		args.putInt(KEY_DOWNLOAD_STATE, DOWNLOADING);
		args.putInt(KEY_MODULE, module);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.opencourse_download, container, false);
		// root is passed as the container for the parent's view, which is then added with height 0
		// and weight 1 so it fills the space below the radio group.
		View detail = super.onCreateView(inflater, root, savedInstanceState);
		root.addView(detail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		RadioGroup rgState = (RadioGroup) root.findViewById(R.id.rgDownloadState);
		// The initial check is made before the listener is attached, so it does not trigger
		// onCheckedChanged and a second setViews.
		rgState.check(getDownloadStatus() == DOWNLOADED ? R.id.rbtnDownloaded : R.id.rbtnDownloading);
		rgState.setOnCheckedChangeListener(this);
		return root;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Writes the new state into the arguments before setViews rebuilds the views.
		getArguments().putInt(KEY_DOWNLOAD_STATE, checkedId == R.id.rbtnDownloaded ? DOWNLOADED : DOWNLOADING);
		setViews();
	}
}
