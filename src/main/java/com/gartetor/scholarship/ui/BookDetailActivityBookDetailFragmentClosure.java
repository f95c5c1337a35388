/*
 * Receives broadcasts carrying an "ssid" extra and, when it equals the fragment's SSID, marks the
 * download control as downloaded, recolours it and disables it; a null on either side leaves the
 * control unchanged.
 */
package com.gartetor.scholarship.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartetor.scholarship.R;

class BookDetailActivityBookDetailFragmentClosure extends BroadcastReceiver {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure(BookDetailActivity.BookDetailFragment bookDetailFragment){
		this.bookDetailFragment=bookDetailFragment;
	}

	@Override
	public void onReceive(Context mContext, Intent intent) {
		String ssid = intent.getStringExtra("ssid");
		Log.e("wsg", "接受ssid = "+ssid);
		if(ssid !=null && this.bookDetailFragment.SSID!=null && this.bookDetailFragment.SSID.equals(ssid)){
			this.bookDetailFragment.tvDownload.setText("已下载\u3000");

			this.bookDetailFragment.llDownload.setBackgroundResource(R.color.dark_blue);
			this.bookDetailFragment.llDownload.setEnabled(false);
		}
	}
}
