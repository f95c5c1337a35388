/*
 * Dialog button listener that sends the user from the detail fragment to the bookshelf, whichever
 * button was pressed.
 */
package com.gartetor.opds;

import android.content.DialogInterface;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure6 implements
		DialogInterface.OnClickListener {


	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure6(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Both dialog and which are ignored.
		fragment.gotoBookShelf();
	}
}
