/*
 * Runs a newspaper search, or lists a given URL, inside SearchResultsActivity. getDataList uses
 * the "searchUrl" extra as is when present; otherwise it formats a search URL from the keyword,
 * field code and sort code, then appends the page number and parses the results with JsonParser.
 * Spinner selections are turned into server codes through the fields and sorts arrays. A tapped
 * result either opens an online reader and records a read statistic, or offers to transfer the
 * document by email. The transfer runs on a background thread and asks for a single-item page of
 * the last search path.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchNewspaperActivity extends SearchResultsActivity {

	/**
	 * Field codes sent to the server; these are not spinner positions.
	 */
	private static final int FIELD_ALL = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_AHTHOR = 2;
	private static final int FIELD_CONTENT = 4;
	private static final int FIELD_FROM = 5;

	/**
	 * Maps field spinner positions to codes: position 3 sends FIELD_FROM (5) and position 4 sends
	 * FIELD_CONTENT (4).
	 */
	private int[] fields = new int[] { FIELD_ALL, FIELD_TITLE, FIELD_AHTHOR,
			FIELD_FROM, FIELD_CONTENT };

	private int[] sorts;

	private String keyWord;
	private int mField;
	private int mSort;
	private String searchHistory;

	private String searchPath;

	/**
	 * True when the manager already holds an email, in which case the transfer dialog hides the
	 * email input.
	 */
	private boolean hasParamEmail;

	private String title;
	/**
	 * When non-empty, this URL takes priority over any search built from the spinners.
	 */
	private String searchUrl;
	
	/**
	 * Replaces the inherited sort constants with this screen's codes, 2 and 5. It runs before
	 * super.onCreate, so base setup already sees these values. The sorts array maps relation
	 * position 0 to relevance (2) and position 1 to SORT_TIME.
	 */
	private void setSearchType() {
		this.SORT_RELATIN = 2;
		this.SORT_SECOND_SEARCH = 5;
		
		sorts = new int[] { SORT_RELATIN, SORT_TIME };
		mField = FIELD_ALL;
		mSort = SORT_RELATIN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSearchType();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		keyWord = intent.getStringExtra("searchPath");
		searchUrl = intent.getStringExtra("searchUrl");
		title = intent.getStringExtra("title");
		isDownCover = false;
		// With no keyword, there is nothing to filter, so the filter bar is hidden.
		if (keyWord == null) {
			rlFilter.setVisibility(View.GONE);
		}
		setTitle();
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();

		if (!StringUtil.isEmpty(searchUrl)) {
			searchPath = searchUrl;
		} else {
			if (sortType == SORT_SECOND_SEARCH) {
				// Second search: the new term and the refactKeyword form of the original keyword,
				// with field 0, relevance sort and the "y" flag.
				searchPath = String.format(
						ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER,
						secondKeyword, refactKeyword(keyWord), 0, SORT_RELATIN,
						"y");
			} else {
				// Normal search: the keyword with an empty secondary keyword and flag, plus the
				// current field and sort codes.
				searchPath = String.format(
						ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER, keyWord,
						"", mField, mSort, "");
			}
		}

		hitCount = JsonParser.getSearchResultList(searchPath + currentPage,
				bookList);

		if (searchHistory == null) {
			searchHistory = String.format(
					ScholarshipWebInterfaces.SEARCH_HISTORY_URL,
					ScholarshipWebInterfaces.NP_DOMAIN, 24, keyWord, keyWord);
			// Sent only on the first fetch, with the newspaper domain and 24; the hit count is
			// appended and the response is ignored.
			NetUtil.getString(searchHistory + hitCount);
		}

		return bookList;
	}

	@Override
	protected void setAdapter() {
		adapter = new SearchResultsAdapter(this, contentList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_NEWSPAPER);
	}

	@Override
	protected void setSpinnerAdapter() {
		setSpinner(spAllField, R.array.all_field_newspaper);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
		// This screen has no language choice, so the language filter is hidden.
		vFilterLanguage.setVisibility(View.GONE);
	}

	@Override
	protected void initSpinnerAdapter() {
		spinnerAdapterContainer.put(R.array.all_field_journalch,
				getSpinnerAdapter(R.array.all_field_journalch));
		spinnerAdapterContainer.put(R.array.all_field_journalen,
				getSpinnerAdapter(R.array.all_field_journalen));
		spinnerAdapterContainer.put(R.array.by_relation,
				getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language,
				getSpinnerAdapter(R.array.by_language));
	}

	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(View view, int position) {
			// Each branch sets sortType; a refresh through defaultSetting happens only when the
			// mapped code differs from the stored one.
			if (view.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				if (position >= 0 && position < fields.length) {
					if (mField != fields[position]) {
						mField = fields[position];
						defaultSetting();
					}
				}
			} else if (view.equals(spRelation)) {
				sortType = SORT_RELATIN;
				if (position >= 0 && position < fields.length) {
					if (mSort != sorts[position]) {
						mSort = sorts[position];
						defaultSetting();
					}
				}
			} else if (view.equals(spLanguage)) {
				// Choosing a language only changes sortType and never triggers a refresh.
				sortType = SORT_LANGUAGE;
			}

		}
	};

	@Override
	protected void setTitle() {
		// A title from the intent means a fixed listing, so the search bar is hidden.
		if (!StringUtil.isEmpty(title)) {
			tvTitle.setText(title);
			rlSearch.setVisibility(View.GONE);
		} else {
			tvTitle.setText("报纸");
		}
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		String dxid = searchResultInfo.getDxid();
		// With a reader URL, the reader is opened, with dxid taken from the result or else from
		// the reader URL's "dxid" parameter.
		if (!StringUtil.isEmpty(searchResultInfo.getReaderUrl())) {
			Intent intent = new Intent(this, NewsPaperWebViewer.class);
			intent.putExtra("url", searchResultInfo.getReaderUrl());
			intent.putExtra("title", searchResultInfo.getTitle());
			intent.putExtra("durl", searchResultInfo.getUrl());
			if (StringUtil.isEmpty(dxid)) {
				List<NameValuePair> params = NetUtil
						.parseUrl(searchResultInfo.getReaderUrl());
				dxid = NetUtil.getParam(params, "dxid");
			}
			intent.putExtra("dxid", dxid);
			intent.putExtra("from", searchResultInfo.getFrom());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
			// The read statistic records the dxid as dxNumber, together with the d parameter of
			// the result's URL.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dxNumber", dxid));
			params.add(new BasicNameValuePair("d", NetUtil.getParam(
					searchResultInfo.getUrl(), "d")));
			StatWrapper.onReadNewspaperOnLine(this,
					NetUtil.encodeParams(params));
		} else {
			// With no reader URL, a first-page URL or the hasFirst flag offers an email transfer;
			// otherwise the handler gets message 8.
			if (!StringUtil.isEmpty(searchResultInfo.getFirsturl())
					|| searchResultInfo.isHasFirst()) {
				hasParamEmail = !StringUtil.isEmpty(ScholarshipManager
						.getInstance().getEmail());
				showTransferDlg(searchResultInfo.getFirsturl());
			} else {
				handler.obtainMessage(8).sendToTarget();
			}
		}
	}

	private void showTransferDlg(final String url) {
		CustomerDialog dlg = new CustomerDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View transferView = inflater.inflate(R.layout.document_transfer,
				null);
		final TextView tvTitle = (TextView) transferView
				.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.no_content_wether_transmit);
		final View vEmailGroup = transferView.findViewById(R.id.vEmailGroup);
		final EditText etEmail = (EditText) transferView
				.findViewById(R.id.etEmail);
		// With no stored email the title asks for one; otherwise the email group is hidden and
		// null is passed as the email.
		if (!hasParamEmail) {
			tvTitle.setText(R.string.please_input_your_email);
			ScholarshipManager scholarshipManager = ScholarshipManager
					.getInstance();
			if (!TextUtils.isEmpty(scholarshipManager.getEmail())) {
				etEmail.setText(scholarshipManager.getEmail());
			}
		} else {
			vEmailGroup.setVisibility(View.GONE);
		}

		dlg.addContentView(transferView);
		dlg.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = null;
						if (!hasParamEmail) {
							email = etEmail.getText().toString();
							// An invalid email shows a toast and returns without transmitting.
							if (!RegexUtils.checkEmail(email)) {
								ToastManager
										.showTextToast(
												SearchNewspaperActivity.this,
												R.string.please_input_your_email_correctly);
								return;
							}
						}
						transmitDocument(url, email);
					}
				}).setNegativeButton(R.string.cancel, null);

		dlg.show();
	}

	private String getParamEmail(String url) {
		return NetUtil.getParam(url, "mf.email");
	}

	public void transmitDocument(final String transferUrl, final String email) {
		progressDlg.setMessage(getString(R.string.transmiting));
		progressDlg.show();
		new Thread() {
			@Override
			public void run() {
				// Page number getPosition()+1 with a page size of one selects a single result from
				// the last search path: position 4 requests page 5. The inherited three-argument
				// overload is then called.
				String url = searchPath + (getPosition() + 1) + "&jpagesize=1";
				transmitDocument(transferUrl, email, url);
			}
		}.start();
	}

}
