/*
 * Runnable that puts the fragment, reached through the download listener, into its finished state
 * by hiding both download buttons and showing the read button.
 */
package com.gartetor.opds;

import android.view.View;

class OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure2 implements Runnable {
	final OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener;

	OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure2(OpdsBookDetailActivity.OpdsBookDetailFragment.BookDownloadListener listener) {
    	this.listener = listener;
    }

    public void run() {
    	listener.fragment.btnDownload.setVisibility(View.INVISIBLE);
    	// This also hides the downloading label that the first listener closure shows.
    	listener.fragment.btnDownloaded.setVisibility(View.INVISIBLE);
    	listener.fragment.btnRead.setVisibility(View.VISIBLE);
    }
}
