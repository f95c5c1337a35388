/*
 * Takes a keyword from a search box and shows matching results in a fragment below it. The
 * keyboard's search action and the search button both call search, which rejects a blank keyword
 * with a toast and otherwise resets the fragment from BestLibsSearchFragment.getInstance with the
 * keyword and puts it into the container.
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
import com.gartetor.fragment.bestbeautiful.BestLibsSearchFragment;
import com.gartetor.util.ToastManager;
import com.superlib.R;

/**
 * 搜索最美图书馆作品：输入关键词后在下方显示搜索结果（BestLibsSearchFragment）
 */
public class BestBeatifulLibSearchActivity extends DefaultFragmentActivity {

	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_best_libs_search);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other actions return false and keep the
				// editor's default handling.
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
		String keyword = etSearch.getText().toString().trim();
		// The keyword is trimmed first, so input made only of spaces counts as empty.
		if (keyword.length() == 0) {
			ToastManager.showTextToast(this, R.string.please_input_best_libs_keyword);
			return;
		}
		// The keyword is set on the fragment before the replace is committed, so it is in place
		// when the fragment is added.
		BestLibsSearchFragment fragment = BestLibsSearchFragment.getInstance();
		fragment.resetData(keyword);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
}
