package com.gartetor.scholarship.ui;

import android.graphics.Bitmap;

import com.gartetor.scholarship.R;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * Task listener that, after a cover download, shows the cached cover image on the book detail
 * fragment or falls back to a loading placeholder.
 */
class BookDetailActivityBookDetailFragmentClosure5 extends AsyncTaskListenerImpl {

	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	private final String coverPath;
	BookDetailActivityBookDetailFragmentClosure5(BookDetailActivity.BookDetailFragment bookDetailFragment,String coverPath){
		this.bookDetailFragment=bookDetailFragment;
		this.coverPath=coverPath;
	}
	@Override
	public void onPostExecute(Object obj) {
		// The task result is ignored; the bitmap is read back from the image cache by the cover
		// path given at construction.
		Bitmap bitmap = this.bookDetailFragment.imgCache.getLocalImgByPath(coverPath);
		if (bitmap != null) {
			this.bookDetailFragment.ivCover.setImageBitmap(bitmap);
			this.bookDetailFragment.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
			// The fragment keeps the loaded bitmap in its cover field for later use.
			this.bookDetailFragment.cover = bitmap;
		} else {
			// No cached image: the OPDS loading cover is set as the background and the image is
			// cleared.
			this.bookDetailFragment.ivCover.setBackgroundResource(R.drawable.opds_book_loading_cover);
			this.bookDetailFragment.ivCover.setImageDrawable(null);
		}
	}
}
