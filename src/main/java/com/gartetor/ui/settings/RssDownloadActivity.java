package com.gartetor.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.elnoren.core.DefaultFragmentActivity;
import com.superlib.R;

/**
 * Offline download: shows RssDownloadFragment (the download of the channels marked for reading
 * offline, its progress and the downloaded channels).
 */
public class RssDownloadActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_download);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new RssDownloadFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
