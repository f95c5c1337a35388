/*
 * Runnable that puts the fragment, reached through the download listener, into its in-progress
 * state by hiding the download button and showing the downloaded button with the downloading text.
 */
package com.gartetor.opds;

import android.view.View;

import com.superlib.R;

class OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure implements Runnable {
	final OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener;

	OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure(OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener) {
    	this.listener = listener;
    }

    public void run() {
    	// INVISIBLE rather than GONE keeps the hidden button's space in the layout, so the other
    	// buttons do not shift.
    	listener.fragment.btnDownload.setVisibility(View.INVISIBLE);
    	listener.fragment.btnDownloaded.setVisibility(View.VISIBLE);
    	listener.fragment.btnDownloaded.setText(R.string.book_downloading);
    }
}
