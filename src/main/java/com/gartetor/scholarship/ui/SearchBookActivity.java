/*
 * Runs keyword book searches on the shared search results screen and opens the detail or reader
 * screen for chosen results. onCreate reads the keyword and sets the title. getDataList builds the
 * query URL from the keyword, the current page and three spinner choices, then parses the response
 * into row maps. spListener records spinner changes in the lastSp* fields that getDataList reads,
 * and reloads through defaultSetting. The adapter's download callback passes the PDF URL through
 * getDownloadUrl to openBook, which starts the reader for a result.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnoren.core.util.AlertDialogUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathRequestActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SearchBookActivity extends SearchResultsActivity{
	
	private String searchPath;
	private String keyword;
	private String swKeyword;// 进行URL编码后传递的keyword;
	@Inject
	private SharedPreferences preferences;
	@Inject 
	protected IShelfDao shelfDao;
    @Inject @Named("uniqueId")
	private String uniqueId;
	
	/**
	 * Request code passed to startActivityForResult when openBook launches PathRequestActivity.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 0x00FAA01;
	
	/**
	 * Stays null until the first page load, so the history request is sent once per activity
	 * instance.
	 */
	private String searchHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("searchPath");
		// swKeyword is the keyword decoded as GBK and re-encoded as UTF-8; if an encoding is
		// unsupported, it stays null.
		try {
			swKeyword = URLEncoder.encode(URLDecoder.decode(keyword, "GBK"),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		isDownCover = true;// 下载封面
		setTitle();
	}

	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		StringBuilder builder = new StringBuilder();
		// lastSpLanguage picks the base URL (0 for Chinese, 1 for foreign); any other value leaves
		// the builder empty, so only the query parameters are appended.
		if (lastSpLanguage == 0)
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_BOOK_CHINESE);
		else if (lastSpLanguage == 1)
			builder.append(ScholarshipWebInterfaces.URL_SEARCH_BOOK_FOREIGN);

		// 二次搜索的大类型SORT_SECOND_SEARCH和普通搜索的结果URL有所区别，只有重新拼接URL了
		if (sortType != SORT_SECOND_SEARCH) {
			// The keyword is appended as received, without re-encoding; Field is "all" for the
			// first spinner entry and the entry index otherwise, so position 3 gives "&Field=3".
			builder.append("&sw=" + keyword);
			L.i(TAG, "keyword:" + keyword);
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=");
			if (lastSpAllFieldPostion == 0)
				builder.append("all");
			else
				builder.append(lastSpAllFieldPostion + "");

			// Sort codes depend on the language: Chinese sends 3 for the second relation entry and
			// 0 otherwise, while foreign sends pubyear or an empty value.
			if (lastSpLanguage == 0) {
				if (lastSpRelation == 1) {
					builder.append("&Sort=3");
				} else {
					builder.append("&Sort=0");// 按相关度
				}
			} else {
				if (lastSpRelation == 1) {
					builder.append("&Sort=pubyear");
				} else {
					builder.append("&Sort=");// 按相关度
				}
			}

		} else {
			// A second search sends the new term as sw and the original keyword, passed through
			// refactKeyword, as allsw with bCon=y. It always searches all fields and sorts by
			// relevance.
			builder.append("&sw=" + secondKeyword);
			builder.append("&allsw=" + refactKeyword(keyword));
			builder.append("&bCon=y");
			builder.append("&Pages=" + currentPage);
			builder.append("&Field=all");

			if (lastSpLanguage == 0)
				builder.append("&Sort=0");
			else
				builder.append("&Sort=");

		}
		searchPath = builder.toString();
		Log.d("wsg", "图书搜索地址 >>>>>>> " + searchPath);
		// getSearchResultList fills bookList in place, and its return value is stored in hitCount.
		hitCount = JsonParser.getSearchResultList(searchPath, bookList);
		if (null == searchHistory) {
			// The history URL is formatted with the book domain, the number 1 and the keyword
			// twice, and the hit count is appended to its end before the request is sent.
			searchHistory = String.format(ScholarshipWebInterfaces.SEARCH_HISTORY_URL, ScholarshipWebInterfaces.BOOK_URL_DOMAIN,1,keyword,keyword);
			Log.v("wsg", "searchHistory = " + searchHistory);
			NetUtil.getString(searchHistory + hitCount);
		}
		return bookList;
	}

	@Override
	protected void setAdapter() {
		// Results are shown as books. The download callback re-encodes the cover part of the PDF
		// URL and opens the book at page type 0, page 0.
		adapter = new SearchResultsAdapter(this, contentList);
		adapter.setType(TYPE_BOOK);
		adapter.setBookDownloadHandler(new SearchResultsAdapter.BookDownloadHandler() {

			@Override
			public void downloadBook(String pdfUrl) {
				openBook(getDownloadUrl(pdfUrl), 0, 0);
			}

		});
	}

	@Override
	protected void setSpinnerAdapter() {
		// The field spinner starts with the Chinese field list; spListener swaps in the foreign
		// list when the language changes.
		setSpinner(spAllField, R.array.all_field_bookch);
		setSpinner(spRelation, R.array.by_relation);
		setSpinner(spLanguage, R.array.by_language);
		spAllField.setOnItemSelectedListener(spListener);
		spRelation.setOnItemSelectedListener(spListener);
		spLanguage.setOnItemSelectedListener(spListener);
	}
	
	@Override
	protected void initSpinnerAdapter(){
		// Builds adapters ahead of time for all four arrays, including the foreign field list,
		// which only spListener uses.
		spinnerAdapterContainer.put(R.array.all_field_bookch, getSpinnerAdapter(R.array.all_field_bookch));
		spinnerAdapterContainer.put(R.array.all_field_booken, getSpinnerAdapter(R.array.all_field_booken));
		spinnerAdapterContainer.put(R.array.by_relation, getSpinnerAdapter(R.array.by_relation));
		spinnerAdapterContainer.put(R.array.by_language, getSpinnerAdapter(R.array.by_language));
	}

	@Override
	protected void setTitle() {
		tvTitle.setText("图书");
	}
	
	private MySpinner.OnItemSelectedListener spListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(View view, int postion) {

			L.i(TAG, "on item selected : " + postion);
			// 搜索项目选择
			if (view.equals(spAllField)) {
				sortType = SORT_ALL_FIELD;
				if (lastSpAllFieldPostion == postion) {
					L.i(TAG, "item all field init");
				} else
				{
					lastSpAllFieldPostion = postion;
					defaultSetting();

				}
			}
			// 相关度排序
			else if (view.equals(spRelation)) {
				sortType = SORT_RELATIN;
				if (lastSpRelation == postion) {
					L.i(TAG, "item relation init");

				} else {
					lastSpRelation = postion;
					defaultSetting();
				}
			}
			// 语言选择
			else if (view.equals(spLanguage)) {
				sortType = SORT_LANGUAGE;
				if (lastSpLanguage == postion) {
					L.i(TAG, "item language init");
				} else {
					// A language change swaps in the matching field list and resets the field
					// choice to position 0, so the next query sends Field=all.
					if(postion == 0)
						setSpinner(spAllField, R.array.all_field_bookch);
					else
						setSpinner(spAllField, R.array.all_field_booken);
					
					lastSpLanguage = postion;
					lastSpAllFieldPostion = 0;
					spAllField.setSelection(lastSpAllFieldPostion);
					defaultSetting();
				}
			}

		}
	};
	
	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		// The book id comes from getDxid, then from the result URL's dxNumber parameter, then from
		// its dxid parameter; d comes from the URL. With an empty URL, dxNumber keeps getDxid's
		// value and d stays empty.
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
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("dxNumberUrl", dxNumber);
		intent.putExtra("d", d);
		// The language extra is true when the Chinese entry is selected.
		intent.putExtra("language", lastSpLanguage == 0);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	/**
	 * 打开图书
	 */
	public boolean openBook(String url, int pageType, int pageNo) {
		
		// Returns true once a reader launch is attempted for a URL that has an ssid, even if no
		// activity handles the intent. Returns false for an unparsable URL, a missing ssid, or a
		// usestyle-2 book that is already on the shelf.
		boolean ret = false;
		List<NameValuePair> parameters = null;
		Integer use_style = -1;
		String ssid = null;
		
		try
		{
			// Query parameters are decoded as GBK; any parse exception ends the method with false.
			parameters = URLEncodedUtils.parse(new URI(url),"gbk");
		}
		catch (Exception e) 
		{
			return ret;
		}
			
		for(NameValuePair p:parameters)
		{
			if(p.getName().equals("ssid"))
			{
				ssid = p.getValue();
			}
			else if(p.getName().equals("usestyle"))
			{
				// use_style stays -1 when the URL has no usestyle parameter.
				use_style = StringUtil.parseInt(p.getValue());					
			}
		}
		
		if(!TextUtils.isEmpty(ssid)) 
		{
			// Only usestyle 2 checks the shelf for the ssid. The alert is shown on the parent
			// activity when this one has a parent, and on itself otherwise.
			if(use_style == 2 && shelfDao.isExist(ssid))
			{
				Context showcontext = getParent();
				if(showcontext == null)
					showcontext = this;
				
				AlertDialogUtil.alert(showcontext, "这本书已经存在!");
				return ret;
			}				
			try {
				Log.v("zyl", "--------"+url);
				// The full URL is sent as bookProtocal together with the reader action, the user
				// name under two keys, the injected uniqueId and the page type and page number.
				Intent intent = new Intent();				
				intent.setFlags(1073741824);
				intent.setClass(this,PathRequestActivity.class);
				intent.putExtra("bookProtocal", url);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);				
				String userName = ScholarshipManager.getInstance().getUsername4BookReader();
				intent.putExtra("userName", userName);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("page_type", pageType);
				intent.putExtra("page_no", pageNo);
				intent.putExtra("extra_user_name", userName);
				intent.putExtra("extra_cloud_svr", "http://cloud.library.example/reader_cloud");
				startActivityForResult(intent, SearchBookActivity.ACTIVITY_PATH_REQUEST);
			}  catch (ActivityNotFoundException ex) {
				L.i(TAG, ex.toString());
			}	
			ret = true;				
		}
	
		return ret;
	}

	/**
	 * 对下载链接中 coverurl= 之后的部分按 gb2312 重新编码
	 * 
	 * @param downUrl
	 * @return 编码后的下载链接
	 */
	protected String getDownloadUrl(String downUrl) {
		// lastIndexOf finds the last coverurl= in the URL, and index + 9 skips its nine
		// characters. Everything after it is URL-encoded as gb2312 (for example "a b" becomes
		// "a+b"), while the prefix stays as it was.
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			StringBuffer sBuffer = new StringBuffer(beforIndex);
			String string = null;
			try {
				string = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sBuffer = sBuffer.append(string);
			downUrl = sBuffer.toString();
		}
		return downUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for SEARCH_REQUEST_CODE are handled: a null intent is ignored, and an
		// isFinish extra of true closes this screen as well.
		if(requestCode == SEARCH_REQUEST_CODE)
		{
			if(data == null)
				return;

			boolean isFinish = data.getBooleanExtra("isFinish", false);
			if(isFinish)
			{
				finish();
			}
		}
	}
	
	protected void startBookShelf()
	{
		// Opens the bookshelf by explicit package and class names taken from ConstantModule.
		Intent intent=new Intent(ConstantModule.BookShelfAction);
        intent.setClassName(ConstantModule.packageName, ConstantModule.BookShelfAction);
        startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
