package com.gartetor.scholarship.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener that takes the user to the bookshelf through the fragment, whichever
 * button was pressed.
 */
class BookDetailActivityBookDetailFragmentClosure9 implements DialogInterface.OnClickListener {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure9(BookDetailActivity.BookDetailFragment bookDetailFragment){
		this.bookDetailFragment=bookDetailFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.bookDetailFragment.gotoBookShelf();
	}
}
