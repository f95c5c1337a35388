/*
 * Lists thesis search results page by page and, when a result is tapped, either opens it for
 * reading or offers to send the document to an email address. Each page is fetched by appending
 * the page number to the search path from the launching intent and passing it to JsonParser, which
 * fills the list and returns the hit count. A tap stores the item's transfer URL in a field that
 * the dialog's submit handler later reads on a background thread, so the dialog must follow
 * onListItemClick. Results from the reader screens started here come back through
 * onActivityResult, matched by request code.
 */
package com.gartetor.scholarship.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchThesisActivity extends SearchResultsActivity{

	/**
	 * Request code for PathRequestActivity, matched again in onActivityResult.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;

	/**
	 * Base query URL from the intent extra "searchPath"; page or position numbers are appended to
	 * its end with no separator.
	 */
	private String searchPath;
	
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	@Inject
	protected IShelfDao shelfDao;
	
	/**
	 * Set on each click from whether the manager already holds an email; when true, the dialog
	 * hides the email field and transfer receives null.
	 */
	private boolean hasParamEmail;
	private boolean isSetFirstUrl;
	/**
	 * Overwritten on every item click and read later by the transfer thread, so it always refers
	 * to the most recently tapped item.
	 */
	private String transferUrl;
	
	private AsynPathRequestHelper pathRequestHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchPath = getIntent().getStringExtra("searchPath");
		isDownCover = false;
		setTitle();
	}
	
	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> bookList=new ArrayList<Map<String, Object>>();
		// With currentPage 2 the request is searchPath + "2"; hitCount is replaced on every fetch.
		hitCount = JsonParser.getSearchResultList(searchPath+currentPage,bookList);
		return bookList;
	}

	@Override
	protected void setAdapter() {
		adapter= new SearchResultsAdapter(this, contentList,
				R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_THESIS);
	}

	@Override
	protected void setTitle() {
		tvTitle.setText("论文");
		rlFilter.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(SearchResultInfo searchResultInfo) {
		String readUrl = searchResultInfo.getReaderUrl();
		transferUrl = searchResultInfo.getFirsturl();
		
		// A reader URL takes precedence; the transfer dialog is offered only when there is none.
		if (readUrl != null && !"".equals(readUrl)) {
			readThesis(readUrl);
		} else {
			// Message 8 goes to the inherited handler only when there is neither a first URL nor
			// the hasFirst flag.
			if (TextUtils.isEmpty(transferUrl) && !searchResultInfo.isHasFirst()) {
				handler.obtainMessage(8).sendToTarget();
			} else{
				hasParamEmail = !StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail());
				showTransferDlg();
			}
		}
	}
	
	/**
	 * 显示传递文档对话框
	 */
	private void showTransferDlg() {
		CustomerDialog dlg = new CustomerDialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View transferView = inflater.inflate(R.layout.document_transfer, null);
		TextView tvTitle = (TextView) transferView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.no_content_wether_transmit);
		View vEmailGroup = transferView.findViewById(R.id.vEmailGroup);
		final EditText etEmail = (EditText) transferView
				.findViewById(R.id.etEmail);
		
		if (!hasParamEmail) {
			tvTitle.setText(R.string.please_input_your_email);
			ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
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
						// An invalid address shows a toast and returns without calling transfer; a
						// stored email skips this check and passes null.
						if (!hasParamEmail) {
							email = etEmail.getText().toString();
							if (!RegexUtils.checkEmail(email)) {
								ToastManager
										.showTextToast(
												SearchThesisActivity.this,
												R.string.please_input_your_email_correctly);
								return;
							}
						}
						transfer(email);
					}
				}).setNegativeButton(R.string.cancel, null);
		dlg.show();
	}
	
	/**
	 * 从协议中获取邮箱地址
	 * @param url 传递文档的协议地址
	 * @return 邮箱地址
	 */
	private String getParamEmail(String url) {
		return NetUtil.getParam(url, "mf.email");
	}
	
	/**
	 * 传递文章
	 * @param email 邮箱地址，需要输入邮箱时传入，否则为null
	 */
	private void transfer(final String email) {
		// The progress dialog is shown on the UI thread before the network work starts on a
		// separate thread.
		progressDlg.setMessage(getString(R.string.transmiting));
		progressDlg.show();
		
		new Thread() {
			@Override
			public void run() {
				// Requests one item per page at the tapped position, so position 4 gives
				// searchPath + "5&jpagesize=1", which fetches just that result.
				String url = searchPath + (getPosition() + 1) + "&jpagesize=1";
				transmitDocument(transferUrl, email, url);
			}
		}.start();
	}
	
	/**
	 * 阅读论文
	 * @param url 论文阅读协议地址
	 */
	private void readThesis(String url) {
		if(url.startsWith(ScholarshipWebInterfaces.PROTOCOL_READ_URL)){
			int start = url.indexOf("book://");
			if(start > -1){
				String readUrl = url.substring(start);
				openBook(readUrl);
			} else {
				// 8 is the length of "readurl=", so the substring is the value that follows it,
				// which is then opened in ReadOnlinePdf.
				int start1 = url.indexOf("readurl=") + 8;
				String readUrl = url.substring(start1);
				
				Intent intent = new Intent(this, ReadOnlinePdf.class);
				intent.putExtra("url", readUrl);
				startActivityForResult(intent, 2);
			}
		} else if(url.contains(ScholarshipWebInterfaces.PROTOCOL_PIC_READ_FLAG)) {
			// Picture-read URLs are parsed only for their dxid parameter, which
			// LoadingJournalActivity receives.
			List<NameValuePair> paramMap = NetUtil.parseUrl(url);
			String dxid = NetUtil.getParam(paramMap, "dxid");
			Intent intent = new Intent(this, LoadingJournalActivity.class);
			intent.putExtra("dxid", dxid);
			startActivityForResult(intent, 3);
		}
	}
	
	/**
	 * Parses the book URL's query as GBK and reads ssid and usestyle; returns false when parsing
	 * fails or the book is already on the shelf, and true once an ssid is found, even if the
	 * reader activity is missing.
	 */
	private boolean openBook(String url) {
		boolean result = false;
		String read_book_id = null;
		int usestyle = -1;
		List<NameValuePair> formlist=null;
		try {
			URI uri = new URI(url);
			formlist = URLEncodedUtils.parse(uri,"gbk");
		}
		catch(Exception e) {
			return false;
		}
		// If a name repeats, the later value wins; a missing usestyle stays -1.
		for (NameValuePair p : formlist) {
            if (p.getName().equals("ssid")) {
            	read_book_id = p.getValue();
            }
            else if (p.getName().equals("usestyle")) {
            	usestyle = StringUtil.parseInt(p.getValue());
            }
        }
		if(!TextUtils.isEmpty(read_book_id)) {
			// The shelf duplicate check applies only to usestyle 2.
			if(usestyle == 2) {
				if(shelfDao.isExist(read_book_id)) {
					// Uses the parent activity as the alert context when this activity is
					// embedded, otherwise itself.
					Context con = getParent();
					if (con == null) {
						con = this;
					}
					AlertDialogUtil.alert(con, "这本书已经存在!");
					return false;
				}
			}
			try {
				Intent intent = new Intent();
				intent.setFlags(1 << 30);
				intent.setClass(this, PathRequestActivity.class);
				intent.putExtra("bookProtocal", url);
				intent.putExtra("readerAction",ConstantModule.ReaderExAction);
				ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
				String userName = scholarshipManager.getUsername4BookReader();
				intent.putExtra("userName",userName);
				intent.putExtra("uniqueId", uniqueId);
				this.startActivityForResult(intent,ACTIVITY_PATH_REQUEST );
			}
			catch(ActivityNotFoundException e){}
			// Set to true even when ActivityNotFoundException was caught above.
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_PATH_REQUEST) {
			// A non-OK result code is forwarded to pathRequestHelper as a message, but only if a
			// helper has been set.
			if (resultCode != RESULT_OK) {
				if (pathRequestHelper != null) {
					pathRequestHelper.sendEmptyMessage(resultCode);
				}
			}else if(resultCode == RESULT_OK) {
				int usestyle = data.getIntExtra("usestyle", -1);
				PathResponse response = (PathResponse)data.getSerializableExtra("response");
				String protocal = data.getStringExtra("bookProtocal");
			}
		}else if(requestCode == SEARCH_REQUEST_CODE){
			if (data != null) {
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					SearchThesisActivity.this.finish();
				}
			}
		} else if (requestCode == 2) { //网络阅读
			if (resultCode == RESULT_OK && data != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("title", data.getStringExtra("title")));
				StatWrapper.onReadDissOnLine(SearchThesisActivity.this, 
						NetUtil.encodeParams(params));
			}
		} else if (requestCode == 3) { //网络阅读
			if (resultCode == RESULT_OK && data != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("title", data.getStringExtra("title")));
				StatWrapper.onReadDissOnLine(SearchThesisActivity.this, 
						NetUtil.encodeParams(params));
			}
		}
	}
}
