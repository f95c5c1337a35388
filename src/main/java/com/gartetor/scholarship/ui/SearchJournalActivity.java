/*
 * Runs a journal search and shows its results, as a subclass of SearchResultsActivity. getDataList
 * builds a request URL from the keyword, the current page and the field, sort and language spinner
 * selections, then fills a list of maps through JsonParser and sets hitCount. The spinner listener
 * stores each changed selection in the inherited last* fields and calls defaultSetting, so the
 * next getDataList reads the new state. On the first fetch only, the keyword and hit count are
 * also sent to a search-history URL. A tapped result opens JournalDetailActivity, with a flag for
 * whether the Chinese source was used.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class SearchJournalActivity extends SearchResultsActivity {

	private final String TAG = SearchJournalActivity.class.getSimpleName();

	private Intent intent;
	/**
	 * Raw value of the "searchPath" extra, appended unchanged as the sw parameter.
	 */
	private String keyword;// 关键词
	/**
	 * Stays null until the first fetch, so the history request goes out once per activity
	 * instance.
	 */
	private String searchHistory;

	private String searchPath;

	/**
	 * The keyword decoded from GBK percent-encoding and re-encoded as UTF-8; it stays null if
	 * either charset is unsupported.
	 */
	private String swKeyword;// 原关键词转码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Defaults to true; when false, no keyword is read, and setTitle shows the "title" extra
		// and hides the filter and search bars.
		isBackToResource = intent.getBooleanExtra("isBackToResource", true);
		if (isBackToResource) {
			keyword = intent.getStringExtra("searchPath");
			try {
				swKeyword = URLEncoder.encode(
						URLDecoder.decode(keyword, "GBK"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		isDownCover = false;
		setTitle();
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();

		StringBuilder builder = new StringBuilder();
		// Language 0 formats the Chinese template with the school id, and 1 uses the foreign URL
		// as is; any other value leaves the builder empty, so only the query part is built.
		if (lastSpLanguage == 0) {
			builder.append(new String(String.format(
					ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_CHINESE,
					ScholarshipManager.getInstance().getSchoolId())));
		} else if (lastSpLanguage == 1) {
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_FOREIGN);
		}

		// Normal search: keyword, page, field and sort all come from the current selections.
		if (sortType != SORT_SECOND_SEARCH) {
			builder.append("&sw=" + keyword);
			builder.append("&Pages=" + currentPage);

			builder.append("&Field=");
			// Position 0 always sends "all". For the Chinese source, positions 4 and 5 are sent as
			// 6 and 4, so position 5 gives "&Field=4". Other positions, and every position for the
			// foreign source, are sent as the index itself, so foreign position 5 gives
			// "&Field=5".
			if (lastSpAllFieldPostion == 0) {
				builder.append("all");
			} else {
				if (lastSpLanguage == 0) {
					if (lastSpAllFieldPostion == 4
							|| lastSpAllFieldPostion == 5) {
						if (lastSpAllFieldPostion == 4) {
							builder.append("6");
						} else if (lastSpAllFieldPostion == 5) {
							builder.append("4");
						}
					} else {
						builder.append("" + lastSpAllFieldPostion);
					}
				} else {
					builder.append("" + lastSpAllFieldPostion);
				}
			}

			// Relation position 1 sends isort=1 for both sources; any other position sends isort=0
			// for Chinese or Sort=0 for foreign.
			if (lastSpRelation == 1) {
				// time
				builder.append("&isort=1");
			} else {
				// relation

				if (lastSpLanguage == 0) {
					builder.append("&isort=0");
				} else {
					builder.append("&Sort=0");
				}
			}

		} else {
			// Second search: the new term goes in sw and the refactKeyword form of the original
			// keyword in allsw. bCon=y is set, and the field and sort are fixed to all and
			// relevance, whatever the spinners show.
			builder.append("&sw=" + secondKeyword);
			builder.append("&allsw=" + refactKeyword(keyword));
			builder.append("&bCon=y");
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=all");

			if (lastSpLanguage == 0) {
				builder.append("&isort=0");
			} else {
				builder.append("&Sort=0");
			}
		}

		searchPath = builder.toString();
		Log.d("wsg", "期刊搜索地址 >>>>>>> " + searchPath);

		// JsonParser fills bookList from the URL and returns the total hit count.
		hitCount = JsonParser.getSearchResultJourList(searchPath, bookList);

		if (searchHistory == null) {
			// Formatted with the journal domain, 12 and the keyword twice; the hit count is
			// appended to the end, and the response is ignored.
			searchHistory = String.format(
					ScholarshipWebInterfaces.SEARCH_HISTORY_URL,
					ScholarshipWebInterfaces.JOUR_DOMAIN, 12, keyword, keyword);
			NetUtil.getString(searchHistory + hitCount);
		}

		return bookList;
	}

	/**
	 * Every branch sets sortType, but stored state changes and defaultSetting runs only when the
	 * chosen position differs from the stored one.
	 */
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(View view, int postion) {
			if (view.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				if (lastSpAllFieldPostion != postion) {
					lastSpAllFieldPostion = postion;
					defaultSetting();
				}
			} else if (view.equals(spRelation)) {
				sortType = SORT_RELATIN;
				if (lastSpRelation != postion) {
					lastSpRelation = postion;
					defaultSetting();
				}
			} else if (view.equals(spLanguage)) {
				// Changing language swaps the field spinner between the Chinese and foreign lists
				// and resets the field to position 0, because the field indices mean different
				// things for each source.
				sortType = SORT_LANGUAGE;
				if (lastSpLanguage != postion) {
					if (postion == 0) {
						setSpinner(spAllField, R.array.all_field_journalch);
					} else {
						setSpinner(spAllField, R.array.all_field_journalen);
					}
					lastSpLanguage = postion;
					lastSpAllFieldPostion = 0;
					spAllField.setSelection(lastSpAllFieldPostion);
					defaultSetting();
				}
			}
		}
	};

	@Override
	protected void setSpinnerAdapter() {
		// The field spinner starts with the Chinese list.
		setSpinner(spAllField, R.array.all_field_journalch);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
	}

	@Override
	protected void initSpinnerAdapter() {
		// Adapters for both field lists are cached here, so a language change can swap them
		// without creating new ones.
		spinnerAdapterContainer.put(R.array.all_field_journalch,
				getSpinnerAdapter(R.array.all_field_journalch));
		spinnerAdapterContainer.put(R.array.all_field_journalen,
				getSpinnerAdapter(R.array.all_field_journalen));
		spinnerAdapterContainer.put(R.array.by_relation,
				getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language,
				getSpinnerAdapter(R.array.by_language));
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL);
	}

	@Override
	protected void setTitle() {
		if (isBackToResource) {
			tvTitle.setText("期刊");
		} else {
			tvTitle.setText(intent.getStringExtra("title"));
			rlFilter.setVisibility(View.GONE);
			rlSearch.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		Intent intent = new Intent(this, JournalDetailActivity.class);
		String jsonString = searchResultInfo.getFrom();
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra("JournalDetailActivity_lanuage_chinese",
				lastSpLanguage == 0);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

}
