package com.gartetor.scholarship.ui;

import android.graphics.Bitmap;

import com.gartetor.scholarship.R;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * Task listener that loads a cover bitmap from the fragment's image cache by path once the task
 * ends, showing it or the standard loading cover.
 */
class BookDetailActivityBookDetailFragmentClosure6 extends AsyncTaskListenerImpl {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	private final String path;
	BookDetailActivityBookDetailFragmentClosure6(BookDetailActivity.BookDetailFragment bookDetailFragment,String path){
		this.bookDetailFragment=bookDetailFragment;
		this.path=path;
	}
	@Override
	public void onPostExecute(Object obj) {
		// The task result is ignored; only the cache lookup by path decides which branch runs.
		Bitmap coverBitmap = this.bookDetailFragment.imgCache.getLocalImgByPath(path);
		if (coverBitmap != null) {
			this.bookDetailFragment.ivCover.setImageBitmap(coverBitmap);
			this.bookDetailFragment.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
			this.bookDetailFragment.cover = coverBitmap;
		} else {
			// Unlike the OPDS listener, the fallback here is the standard book loading cover.
			this.bookDetailFragment.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
			this.bookDetailFragment.ivCover.setImageDrawable(null);
		}
	}
}
