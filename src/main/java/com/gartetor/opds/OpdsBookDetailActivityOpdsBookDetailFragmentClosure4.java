/*
 * Task listener that, once its task finishes, loads the cover image from the given local path,
 * sized for a 92 by 132 dp slot, and shows it in the fragment's cover view.
 */
package com.gartetor.opds;

import android.graphics.Bitmap;

import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure4 extends
		AsyncTaskListenerImpl {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	private final String coverPath;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure4(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment,
			String coverPath) {
		super();
		this.fragment = fragment;
		this.coverPath = coverPath;
	}

	@Override
	public void onPostExecute(Object result) {
		// The task's result is ignored and only coverPath is used; the dp sizes become pixels for
		// the current screen, and a null bitmap leaves the cover as it was.
		Bitmap bit = this.fragment.imgCache.getLocalImgByPath(this.coverPath,
				DisplayUtil.dp2px(this.fragment.mContext, 92.0f),
				DisplayUtil.dp2px(this.fragment.mContext, 132.0f));
		if (bit != null) {
			this.fragment.ivCover.setImageBitmap(bit);
		}
	}
}
