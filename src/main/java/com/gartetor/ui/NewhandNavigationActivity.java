/*
 * Shows the first-run guide layout and closes itself when the start button is tapped.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnoren.core.DefaultActivity;
import com.superlib.R;

/**
 * 新手引导页：新的大版本首次启动时显示，点"开始使用"后关闭
 */
public class NewhandNavigationActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhand_navigation);
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping start only finishes the activity, which returns to the screen below it.
				finish();
			}
		});
	}
}
