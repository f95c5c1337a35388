/*
 * Reads a course keyword from the text field and shows the matching courses in a fragment below
 * it. The keyboard's search key and the search button both call search(), which checks the keyword
 * and swaps in a fresh OpenCourseSearchFragment built from it. The back button finishes the
 * screen.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.fragment.opencourse.OpenCourseSearchFragment;
import com.gartetor.util.ToastManager;
import com.superlib.R;

/**
 * 公开课搜索：输入关键词后在下方显示找到的课程（OpenCourseSearchFragment）
 */
public class OpenCourseSearchActivity extends DefaultFragmentActivity {

	private EditText etKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opencourse_search);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search and is consumed; returning
				// false leaves other actions to the default handling.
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
		// The text is trimmed so a keyword of only spaces counts as empty and gets the prompt
		// toast.
		String keyword = etKeyword.getText().toString().trim();
		if (keyword.length() == 0) {
			ToastManager.showTextToast(this, R.string.please_input_opencourse_keyword);
			return;
		}
		// replace() drops the previous result fragment, so each search shows only the newest
		// results.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, OpenCourseSearchFragment.newInstance(keyword)).commit();
	}
}
