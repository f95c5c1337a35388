package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.ToastManager;
import com.superlib.R;

/**
 * 公开课搜索：输入关键词，以 RESULT_OK 和 extra "keyWord" 返回
 */
public class OpenCourseSearchActivity extends DefaultActivity {

	private EditText etKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opencourse_search);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void search() {
		String keyword = etKeyword.getText().toString().trim();
		if (keyword.length() == 0) {
			ToastManager.showTextToast(this, R.string.please_input_opencourse_keyword);
			return;
		}
		Intent data = new Intent();
		data.putExtra("keyWord", keyword);
		setResult(RESULT_OK, data);
		finish();
	}
}
