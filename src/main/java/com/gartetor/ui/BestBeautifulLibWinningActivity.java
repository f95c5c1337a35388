/*
 * Fetches the award result once on a background thread and shows it when the reply arrives. The
 * status from JsonParser.getAwardsInfo becomes the message's what and the collected text its obj;
 * the handler hides the progress view and shows the award HTML, a not-won text, a not-drawn text
 * or a failure text.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.util.JsonParser;
import com.superlib.R;

/**
 * 最美图书馆的中奖信息：未开奖、未中奖或中奖名单
 */
public class BestBeautifulLibWinningActivity extends DefaultActivity {
	/**
	 * Status values returned by JsonParser.getAwardsInfo and carried as the message's what.
	 */
	private static final int STATUS_NOT_DRAWN = 0;
	private static final int STATUS_NOT_WON = 1;
	private static final int STATUS_WON = 2;

	private TextView tvAwards;
	private View pbWait;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbWait.setVisibility(View.GONE);
			String awards = (String) msg.obj;
			// A won status with empty text falls through to the failure text, as does any status
			// other than these three.
			if (msg.what == STATUS_WON && awards != null && awards.length() > 0) {
				tvAwards.setText(Html.fromHtml(awards));
			} else if (msg.what == STATUS_NOT_WON) {
				tvAwards.setText(R.string.best_libs_not_won);
			} else if (msg.what == STATUS_NOT_DRAWN) {
				tvAwards.setText(R.string.best_libs_not_drawn);
			} else {
				tvAwards.setText(R.string.loading_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best_libs_winning);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.best_libs_winning);
		tvAwards = (TextView) findViewById(R.id.tvAwards);
		pbWait = findViewById(R.id.pbWait);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread() {
			@Override
			public void run() {
				// Filled by getAwardsInfo and turned into a String only after the call returns.
				StringBuffer awards = new StringBuffer();
				int status = JsonParser.getAwardsInfo(WebInterfaces.BESTLIBS_AWARDS_INFO, awards);
				handler.obtainMessage(status, awards.toString()).sendToTarget();
			}
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
