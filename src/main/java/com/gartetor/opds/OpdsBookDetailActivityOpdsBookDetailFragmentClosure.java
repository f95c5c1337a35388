/*
 * Broadcast receiver that switches the detail fragment to its downloaded buttons when a broadcast
 * names this fragment's book.
 */
package com.gartetor.opds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure extends BroadcastReceiver {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String ssid = intent.getStringExtra("ssid");
		// A missing ssid extra, or one for another book, leaves the buttons unchanged; only an
		// exact string match with fragment.bookSsid switches them.
		if (ssid != null && ssid.equals(fragment.bookSsid)) {
			fragment.btnDownload.setVisibility(View.INVISIBLE);
			fragment.btnDownloaded.setVisibility(View.VISIBLE);
		}
	}
}
