package com.gartetor.scholarship.ui;

import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;

/**
 * Path request helper holding a book detail fragment; its response callback accepts each path and
 * response without acting on them.
 */
class BookDetailActivityBookDetailFragmentClosure3 extends AsynPathRequestHelper {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure3(BookDetailActivity.BookDetailFragment bookDetailFragment){
		this.bookDetailFragment=bookDetailFragment;
	}
	@Override
	protected void proccesPathResponse(String path, PathResponse response) {
	}
}
