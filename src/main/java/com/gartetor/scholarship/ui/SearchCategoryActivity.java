/*
 * Lists the books in one category. onCreate reads the category id, the title and the
 * back-navigation flag from the launching intent. getDataList fetches each page from the category
 * detail URL, built from that id and the current page, and onListItemClick opens the book detail
 * screen. The filter bar is hidden, and the query uses only the category id and the page.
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
 * 图书分类搜索
 * 
 */
public class SearchCategoryActivity extends SearchResultsActivity{

	private String cId;// 分类ID
	private String searchPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isBackToResource defaults to true when the extra is absent.
		isBackToResource = getIntent().getBooleanExtra("isBackToResource", true);
		cId = getIntent().getStringExtra("cId");// 分类ID
		isDownCover = true;// 下载封面
		setTitle();
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList);
		adapter.setType(TYPE_BOOK);
	}

	@Override
	protected void setTitle() {
		String title = getIntent().getStringExtra("title");
		// An empty or missing title falls back to 图书 ("books").
		if(StringUtil.isEmpty(title)){
			title = "图书";
		}
		tvTitle.setText(title);
		rlFilter.setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		
		// URL_BOOK_CATE_DETAIL is formatted with the category id first and currentPage second.
		searchPath = String.format(ScholarshipWebInterfaces.URL_BOOK_CATE_DETAIL, cId, currentPage);
		hitCount = JsonParser.getSearchResultList(searchPath, bookList);
		
		return bookList;
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		int BOOK_TYPE = 0;
		// The id is resolved as in the keyword search: getDxid, then the URL's dxNumber parameter,
		// then its dxid parameter. The language extra is always true, since this screen offers no
		// language choice.
		String dxNumber = searchResultInfo.getDxid();
		String d = "";
		if(!StringUtil.isEmpty(searchResultInfo.getUrl())){
			List<NameValuePair> params = NetUtil.parseUrl(searchResultInfo.getUrl());
			if(StringUtil.isEmpty(dxNumber)){
				dxNumber = NetUtil.getParam(params, "dxNumber");
				if(StringUtil.isEmpty(dxNumber)){
					dxNumber = NetUtil.getParam(params, "dxid");
				}
			}
			d = NetUtil.getParam(params, "d");
		}
		Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("type", BOOK_TYPE);
        intent.putExtra("searchResultInfo", searchResultInfo);
        intent.putExtra("dxNumberUrl", dxNumber);
        intent.putExtra("d", d);
        intent.putExtra("language", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
}
