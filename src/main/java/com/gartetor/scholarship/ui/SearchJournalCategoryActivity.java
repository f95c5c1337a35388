/*
 * Shows one page at a time of a journal category list taken from a URL passed in the intent, with
 * the filter and search bars always hidden. getDataList appends the current page number directly
 * to that URL and parses the response with JsonParser. A tap opens JournalDetailActivity; for
 * foreign-language lists it first builds a detail URL from the result's dxNumber and d parameters.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 分类浏览期刊
 */
public class SearchJournalCategoryActivity extends SearchResultsActivity {

	private Intent intent;
	/**
	 * Read from the "language_chinese" extra, which defaults to true; it decides whether a foreign
	 * detail URL is built and is passed on to the detail screen.
	 */
	private boolean language_chinese = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		isBackToResource = intent.getBooleanExtra("isBackToResource", true);
		language_chinese = intent.getBooleanExtra("language_chinese", true);
		setTitle();
	}

	@Override
	protected void setTitle() {
		tvTitle.setText(intent.getStringExtra("title"));
		rlFilter.setVisibility(View.GONE);
		rlSearch.setVisibility(View.GONE);
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL);
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		String url = intent.getStringExtra("url");
		// The "url" extra must end so that the page number can be appended straight after it.
		String searchUrl = url + currentPage;
		hitCount = JsonParser.getSearchResultList(searchUrl, bookList);
		return bookList;
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		Intent intent = new Intent(this, JournalDetailActivity.class);
		// Foreign only: dxNumber is taken from the result's dxid, or failing that from the
		// "dxNumber" and then the "dxid" parameter of its URL; d always comes from that URL.
		if (!language_chinese) {
			String dxNumber = searchResultInfo.getDxid();
			String d = "";
			if (!StringUtil.isEmpty(searchResultInfo.getUrl())) {
				List<NameValuePair> params = NetUtil.parseUrl(searchResultInfo
						.getUrl());

				if (StringUtil.isEmpty(dxNumber)) {
					dxNumber = NetUtil.getParam(params, "dxNumber");
					if (StringUtil.isEmpty(dxNumber)) {
						dxNumber = NetUtil.getParam(params, "dxid");
					}
				}
				d = NetUtil.getParam(params, "d");
			}
			// The detail URL is replaced only when both values are non-empty; otherwise the result
			// keeps whatever detail URL it already had.
			if (!StringUtil.isEmpty(dxNumber) && !StringUtil.isEmpty(d)) {
				searchResultInfo.setDetailUrl(String.format(
						ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN,
						dxNumber, d));
			}
		}
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("JournalDetailActivity_lanuage_chinese",
				language_chinese);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

}
