/*
 * Shows chapter-level search results and opens a chosen chapter through the path-request activity.
 * The search URL prefix comes from the launching intent, and each page of results is fetched by
 * appending the current page number to it and parsing the JSON into row maps. Tapping a row
 * appends a style parameter to the row's read URL, pulls the ssid and style back out of its GBK
 * query string, and launches the path-request activity for a result. Failed path requests are
 * forwarded to a helper, and a finishing signal from a child search screen closes this one too.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.core.util.AlertDialogUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchChapterActivity extends SearchResultsActivity {
	
	/**
	 * Request code shared by the launch in openBook and the matching branch of onActivityResult.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	
	private String searchPath;
	
	private AsynPathRequestHelper pathRequestHelper;
	
	@Inject
	protected IShelfDao shelfDao;
	
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
	    searchPath = getIntent().getStringExtra("searchPath");
	    
	    isDownCover = false;
	    
	    setTitle();
	    
	    // Path responses are not processed here; the helper only forwards failure codes
	    pathRequestHelper = new AsynPathRequestHelper() {
			@Override
			protected void proccesPathResponse(String bookProtocol, PathResponse response) {
			}
		}.setContext(this);
    }
    
    @Override
    protected ArrayList<Map<String, Object>> getDataList() {
    	ArrayList<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		// Plain string concatenation: a prefix ending in a page parameter plus currentPage 3
		// requests page 3. The parser fills bookList and its return value becomes hitCount.
		hitCount = JsonParser.getSearchResultList(searchPath + currentPage, bookList);
		return bookList;
    }

    @Override
    protected void setAdapter() {
    	adapter = new SearchResultsAdapter(this, contentList, R.layout.search_results_journal_list_item);
    	adapter.setType(TYPE_CHAPTER);
    }
    
    @Override
    protected void setTitle() {
    	tvTitle.setText("章节");
    	rlFilter.setVisibility(View.GONE);
    }
    
    @Override
    protected void onListItemClick(SearchResultInfo searchResultInfo) {
    	String readUrl = searchResultInfo.getUrl();
    	int pageNo = 0;
        // A null or empty page number falls back to 0; any other non-numeric text makes parseInt
        // throw NumberFormatException.
        if (searchResultInfo.getPagenum() != null && !searchResultInfo.getPagenum().equals("")){
            pageNo = Integer.parseInt(searchResultInfo.getPagenum());
        }
        if (!TextUtils.isEmpty(readUrl)) { 
            // The statistics event below is recorded whether or not openBook actually launches
            // anything.
            openBook(readUrl + "&usestyle=1", pageNo);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
            params.add(new BasicNameValuePair("author", searchResultInfo.getAuthor()));
            params.add(new BasicNameValuePair("subject", searchResultInfo.getContent()));
            StatWrapper.onReadChapterOnLine(SearchChapterActivity.this, NetUtil.encodeParams(params));
        } else{
            ToastManager.showTextToast(SearchChapterActivity.this, "获取阅读地址出错");
        }
    }
    
    private boolean openBook(String bookProtocal, int pageNo) {
        boolean success = false;
        String ssid = null;
        int usestyle = -1;
        List<NameValuePair> params = null;
        try {
            // A malformed URI or a parse failure returns false before any launch.
            params = URLEncodedUtils.parse(new URI(bookProtocal), "gbk");
        } catch (Exception e) {
            return false;
        }
		for (NameValuePair p : params) {
			if (p.getName().equals("ssid")) {
				ssid = p.getValue();
			} else if (p.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(p.getValue());
			}
		}
		if (!StringUtil.isEmpty(ssid)) {
			// Style 2 with an ssid already on the shelf shows an alert, on the parent activity
			// when there is one and otherwise on this screen, and stops without launching.
			if (usestyle == 2 && shelfDao.isExist(ssid)) {
				Context context = getParent();
				if (context == null) {
					context = this;
				}
				AlertDialogUtil.alert(context, "这本书已经存在!");
				return false;
			}
			try {
				Intent intent = new Intent();
				// NO_HISTORY keeps the path-request screen off the back stack once the user leaves
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(SearchChapterActivity.this,
						PathRequestActivity.class);
				intent.putExtra("bookProtocal", bookProtocal);
				intent.putExtra("readerAction", ConstantModule.ReaderExAction);
				String userName = ScholarshipManager.getInstance()
						.getUsername4BookReader();
				intent.putExtra("userName", userName);
				intent.putExtra("uniqueId", uniqueId);
				intent.putExtra("page_type", 6);
				intent.putExtra("readChapter", true);
				// 章节阅读需要传递页码
				intent.putExtra("page_no", pageNo);

				intent.putExtra("extra_user_name", userName);
				intent.putExtra("extra_cloud_svr",
						"http://cloud.example/library_cloud");
				// success is set before the launch, so it stays true even when the
				// ActivityNotFoundException below is caught and ignored.
				success = true;

				startActivityForResult(intent, ACTIVITY_PATH_REQUEST);
			} catch (ActivityNotFoundException e) {
			}
		}
        return success;
    }
    
    @Override
    protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		if (requestcode == ACTIVITY_PATH_REQUEST) {
			if (resultCode != RESULT_OK) {
				// Any non-OK result code is handed to the helper as an empty message.
				pathRequestHelper.sendEmptyMessage(resultCode);
		     } else if (resultCode == RESULT_OK) {
		    	 int usetype = data.getIntExtra("usestyle", -1);
		    	 PathResponse response = (PathResponse) data.getSerializableExtra("response");
		    	 String bookProtocal = data.getStringExtra("bookProtocal");
		     } 
		} else if (requestcode == SEARCH_REQUEST_CODE){
			if (data != null) {
				// A child search screen can ask for this screen to close as well by returning
				// isFinish true; null data leaves this screen open.
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					finish();
				}
			}
		}
	}
    
}
