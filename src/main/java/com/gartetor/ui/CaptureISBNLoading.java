package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gartetor.util.StringUtil;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SecurityUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.superlib.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @function 执行Capture跳转的loadingActivity
 * */
public class CaptureISBNLoading extends LoadingActivity{

	/**
	 * Starts as the raw scanned text from the "CaptureIsbn" extra. process overwrites it with the
	 * text after a prefix, or with the normalized ISBN.
	 */
	private String isbn;
	/**
	 * The ISBN search URL built in process. It is also forwarded to the detail screen as
	 * "detailUrl".
	 */
	private String jsonUrl;
	
	private SearchResultInfo searchResultInfo;
	
	private SqliteSchoolsDao schoolsDao;
	private SqliteLibraryLoginInfoDao loginInfoDao;
	private SqliteScannedRecordsDao scannedRecordsDao;
	
	/**
	 * Filled by JsonParser.getISBNDetailUrl; process only ever reads the first entry.
	 */
	private List<BookDetailUrlInfo> urlList;
	private boolean isFinished = false;
	
	/**
	 * SEARCH_NO_RESULT, SEARCH_NO_NETWORK and NETWORK_OUT_TIME show a message and finish.
	 * DOWNLOAD_TOUCHMACHINE and OTHER_ERROR show the text in msg.obj and keep the activity open.
	 * ADD_TASK carries the Book to queue.
	 */
	private static final int SEARCH_NO_RESULT = 0;
	private static final int SEARCH_NO_NETWORK = 1;
	private static final int NETWORK_OUT_TIME = 2;
	private static final int DOWNLOAD_TOUCHMACHINE = 3;
	private static final int ADD_TASK = 4;
	private static final int OTHER_ERROR = 5;
	@Inject
	public IShelfDao shelfDao;
	private BookDownloadProvider bookDownloadProvider;
	private BookDownloadListener bookDownloadListener;
	
	/**
	 * Built without an explicit looper, so messages run on the thread that constructs the
	 * activity. The other methods post here instead of touching the UI directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_NO_RESULT:
				ToastManager.showTextToast(CaptureISBNLoading.this, "抱歉，没有查到此书！");
				finish();
				break;
				
			case SEARCH_NO_NETWORK:
				ToastManager.showNoNetWorkMessage(CaptureISBNLoading.this);
				finish();
				break;
				
			case NETWORK_OUT_TIME:
				ToastManager.showTextToast(CaptureISBNLoading.this, R.string.no_network);
				finish();
				break;
				
			case DOWNLOAD_TOUCHMACHINE:
				// msg.obj must be non-null here. Senders pass either the QiHao text or a fixed
				// failure message.
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
				
			case OTHER_ERROR :
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
			case ADD_TASK:
				// Queueing happens here rather than in beginOPDSDownload, so addTask runs on the
				// handler's thread.
				Book book = (Book) msg.obj;
				addDownloadTask(book);
				break;
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isbn = getIntent().getStringExtra("CaptureIsbn");
		urlList = new ArrayList<BookDetailUrlInfo>();
		searchResultInfo = new SearchResultInfo();
		// Scan records are kept per logged-in username.
		scannedRecordsDao = SqliteScannedRecordsDao.getInstance(getApplicationContext(), SaveLoginInfo.getUsername(getApplicationContext()));
		bookDownloadProvider=new BookDownloadProvider();
		// Binding starts early so the provider may already be ready when a download begins. Both
		// download paths still check isReady before use.
		bookDownloadProvider.bridge(this);
		loading();
	}
	
	@Override
	protected int process(Intent intent) {
		L.i("Capture", "isbn == " + isbn);
		
		if (isbn.contains("GEDE:")) {
			
			// For "abcGEDE:x/y/12.htm", everything after the prefix is kept, giving "x/y/12.htm".
			int startIndex = isbn.indexOf("GEDE:");
			if (startIndex > -1) {
				isbn = isbn.substring(startIndex+"GEDE:".length());
				String detailUrl = getDetailUrl(isbn);
				
				if (StringUtil.isEmpty(detailUrl)) {
					// An unusable GEDE link ends with 0 and posts no message.
					return 0;
				}
				
				return toDownloadBook(detailUrl);
			}
			
		} else if (isbn.contains("BORROWMACHINE:")) {
			int startIndex = isbn.indexOf("BORROWMACHINE:");
			if (startIndex > -1) {
				// The prefix is kept here and stripped by the replace below. The remaining text is
				// then decoded with a fixed key into the book-info URL.
				isbn = isbn.substring(startIndex);
				Security security = new Security();
				String detailUrl = security.Decode(isbn.replace("BORROWMACHINE:", ""), "<DECODE_KEY>", 0);
				
				return toDownloadBook(detailUrl);
			}
			
		} 
		
		// Without a saved school id there is nothing to search against, so this returns 0
		// silently.
		int schoolId = SaveLoginInfo.getSchoolId(this);
		if (schoolId == -1) {
			return 0;
		}
		
		if(schoolsDao == null) {
			schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		}
		
		// Replaces the raw text with the ISBN found by RegexUtils. A null result shows a toast and
		// stops.
		isbn = RegexUtils.getISBN(isbn);
		if (null == isbn) {
			handler.obtainMessage(OTHER_ERROR, "ISBN不合法").sendToTarget();
			return 0;
    	}
		
		SchoolInfo schoolInfo = schoolsDao.get(schoolId);
		
		// Stays null when the school record is missing, and becomes "" when the record has no
		// domain.
		String domain = null;
		if (schoolInfo != null) {
			domain = schoolInfo.getDomain();
			if (domain == null) {
				domain = "";
			}
		}
		jsonUrl = String.format(WebInterfaces.ISBN_SEARCH_BASE_URL, isbn, domain);
		L.i("Capture", "jsonUrl == " + jsonUrl);
		// Fills urlList and searchResultInfo, and returns the raw JSON that is forwarded to the
		// detail screen.
		String jsonString = JsonParser.getISBNDetailUrl(jsonUrl, urlList, searchResultInfo);
		
		// Checked after the network call, since the user may have left while it ran.
		if (isFinished) {
			return 0;
		}
		
		if (urlList.size() > 0) {
			BookDetailUrlInfo bookDetailUrlInfo = urlList.get(0);
			String gcurl = bookDetailUrlInfo.getGcurl();
			L.i("Capture", "馆藏URL = " + gcurl);
			
			// Preference order: a found title opens the detail screen and records the scan;
			// otherwise the holdings URL, then the error URL, open in a web view; otherwise the
			// no-result message is shown.
			if (searchResultInfo != null && !StringUtil.isEmpty(searchResultInfo.getTitle())) {
				setDetailInfo(searchResultInfo, bookDetailUrlInfo, jsonString);
				insertToScannedRecords(searchResultInfo);
							
			} else if (!StringUtil.isEmpty(gcurl)) {
				setWebView(gcurl);
				
			} else if (!StringUtil.isEmpty(bookDetailUrlInfo.getErrorurl())) {
				setWebView(bookDetailUrlInfo.getErrorurl());
				
			} else {
				handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
			}
			
		} else {
			// An empty list is reported as having no network when not in online login mode, and as
			// a network timeout otherwise.
			if (SaveLoginInfo.getMode(this) != SaveLoginInfo.LOGIN_ONLINE) {
				handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
				
			} else {
				handler.obtainMessage(NETWORK_OUT_TIME).sendToTarget();
			}
		}
		
		return 0;
	}
	
	
	/**
	 * decode输入的URL编码
	 * 并拼接上加密的key参数
	 * */
	private String getDetailUrl(String realUrl){
		try {
			// If decoding fails, the still-encoded text is used as it is.
			realUrl = URLDecoder.decode(realUrl, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// For "x/y/123.html", start points just past the last "/" and end at the first ".h", so
		// bookId is "123". With no "/", start is 0. Note that indexOf finds the first ".h"
		// anywhere in the text.
		int startIndex = realUrl.lastIndexOf("/") + 1;
		int endIndex = realUrl.indexOf(".h");
		String bookId = "";
		
		if (startIndex > -1 && endIndex > startIndex) {
			bookId = realUrl.substring(startIndex, endIndex);
		}
		
		if (StringUtil.isEmpty(bookId)) {
			return "";
		}
		
		String date = String.valueOf(System.currentTimeMillis());
		L.d("Capture", "date == " + date + " , " + new Date(System.currentTimeMillis()));
		if (StringUtil.isEmpty(date)) {
			return "";
		}
		
		String detailUrl = "";
		
		try {
			
			// The token is the DES plus Base64 encryption of "bookId&millis", for example "123&"
			// followed by the current time. It is then URL-encoded to become the key parameter.
			String ssnum = SecurityUtils.encryptDES_Base64(bookId + "&" + date, "<DES_KEY>");
			if (!StringUtil.isEmpty(ssnum)) {
				ssnum = URLEncoder.encode(ssnum, "utf-8");
				String addParam = "?key=";
				// Uses "&key=" when the text already seems to carry a query parameter ("m=" or
				// "c="), and "?key=" otherwise.
				if (realUrl.contains("m=") || realUrl.contains("c=")) {
					addParam = "&key=";
				}
				detailUrl = "http://" + realUrl + addParam + ssnum;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return detailUrl;
	}
	
	private int toDownloadBook(String detailUrl) {
		L.i("Capture", "book info url == " + detailUrl);
		// Returns 0 without a message when the user has left or no URL could be built.
		if (isFinished || StringUtil.isEmpty(detailUrl)) {
			return 0;
			
		}
		
		if (!NetUtil.checkNetwork(getApplicationContext())) {
			handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
		} else {
			
			// A result of 0 means no OPDS resource: the QiHao text is toasted when present, and
			// "no result" is shown otherwise.
			int result = com.gartetor.util.JsonParser.parseQRCode(detailUrl, searchResultInfo);
			if (result == 0) {
				if ( !StringUtil.isEmpty(searchResultInfo.getQiHao())) {
					handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, searchResultInfo.getQiHao()).sendToTarget();
				}else {
					handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
				}
			} else { // opds资源
				// Redirects are resolved first, so the hash, the book protocol and the download
				// all use the final URL.
				searchResultInfo.setPdfUrl(setFormatUrl(searchResultInfo.getPdfUrl()));
				// The shelf check uses a hash of both the cover and PDF URLs. A match returns 1
				// without downloading again.
				String ssid = String.valueOf(Md5Util.buildSsidByUrl(searchResultInfo.getCoverUrl(), searchResultInfo.getPdfUrl()));
				boolean isExist = shelfDao.isExist(ssid);
				if (isExist) {
	          		return 1;
				} else {
	          		// A new book's ssid is the server's ssnum when given, and otherwise the MD5 of
	          		// the resolved PDF URL.
	          		if (!StringUtil.isEmpty(searchResultInfo.getSsnum())) {
	          			ssid = searchResultInfo.getSsnum();
	          		} else {
	          			ssid = Md5Util.strToMd5(searchResultInfo.getPdfUrl());
	          		}
	          		Book book = new Book();
	          		book.book_source = 3;
	           		book.setSsid(ssid);
	           		book.title = searchResultInfo.getTitle();
	           		book.bookProtocol = searchResultInfo.getPdfUrl();
	          		book.bookType = getBookType(searchResultInfo.getPdfUrl());
	           		book.cover = searchResultInfo.getCoverUrl();
	            	// true means an ADD_TASK message was posted. A false result, caused by an
	            	// empty ssid, shows a failure toast and falls through to return 0.
	            	boolean flag = beginOPDSDownload(book, searchResultInfo.getPdfUrl());
	            	if(flag){
	            		return 1;
	            	} else {
	            		handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, "下载失败").sendToTarget();
	            	}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 根据链接的扩展名获取图书类型，无法识别时默认为2
	 * 
	 * */
	private int getBookType(String bookProtocol) {
		// For "a/b/c.pdf", ".pdf" (dot included) goes to Book.getBookType. With no dot, an empty
		// link or an unknown extension (-1), the type is 2. The last dot may also fall inside the
		// host name when there is no extension.
		int bookType = -1;
		String type = null;
		if (!StringUtil.isEmpty(bookProtocol)) {
			int index = bookProtocol.lastIndexOf(".");
			if (index > -1) {
				type = bookProtocol.substring(index);
			}
		}
		if (type != null) {
			bookType = Book.getBookType(type);
		}
		if (bookType == -1) {
			bookType = 2;
		}
		return bookType;
	}

	/**
	 * 跳转到图书详细界面
	 * 
	 * */
	private void setDetailInfo(SearchResultInfo searchResultInfo, BookDetailUrlInfo bookDetailUrlInfo, String jsonString) {
		
		Intent intent = new Intent(this, BookDetailActivity.class);
		
		intent.putExtra("type", 1);
		intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("detailUrl", jsonUrl);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra(BookDetailActivity.DX_NUMBER, searchResultInfo.getDxid());
		// "d" is the query parameter of that name in the detail URL, or "" when there is no detail
		// URL.
		String d = "";
		if(!StringUtil.isEmpty(searchResultInfo.getDetailUrl())){
			d=NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getDetailUrl()), "d");
		}
		intent.putExtra("d", d);
		startActivity(intent);
	}

	/**
	 * 记录扫描过的记录
	 * 
	 * */
	private void insertToScannedRecords(final SearchResultInfo searchResultInfo) {
		// The database write runs on its own thread, so navigation to the detail screen does not
		// wait for it.
		new Thread() {
			public void run() {
				scannedRecordsDao.insertOrUpdate(searchResultInfo);
			};
		}.start();
	} 
	
	/**
	 * 跳转到WebView
	 * 
	 * */
	private void setWebView(String gcUrl) {
		
		Intent intent = new Intent(this, WebAppWebViewer.class);
		
		WebViewerParams params=new WebViewerParams();
		params.setTitle("条码扫描结果");
		params.setUrl(gcUrl);
		
		intent.putExtra("webViewerParams", params);
		startActivity(intent);
	}
	
	/**
	 * 开始opds资源下载
	 * 
	 * @param book
	 * @return true:已提交下载任务 false:图书没有ssid
	 */
	private boolean beginOPDSDownload(Book book,String downloadurl) {
		// Returns false only when the book has no ssid; in that case nothing is queued.
		StatWrapper.onOpenBookShelf(getApplicationContext());
		if (!TextUtils.isEmpty(book.ssid)) {
			if(loginInfoDao == null){
				loginInfoDao = new SqliteLibraryLoginInfoDao(getApplicationContext());
			}
			List<OpdsLoginInfo> opdsLoginInfos = loginInfoDao.getAll();
			for (OpdsLoginInfo tempOpdsLoginInfo : opdsLoginInfos) {
				// Each saved login is matched by its main URL from the first "." onward: "a.b.c"
				// gives ".b.c", which is searched for in the book link.
				int c = tempOpdsLoginInfo.getMainUrl().indexOf(".");
				String uuid = tempOpdsLoginInfo.getMainUrl().substring(c);
				if (book.bookProtocol.contains(uuid)) {
					// Credentials are written to shared static fields, and the last matching login
					// wins.
					ConstantModule.LoginName = tempOpdsLoginInfo.getUsername();
					ConstantModule.LoginPw = tempOpdsLoginInfo.getPassword();
				}
			}
			// pdzUrl receives the redirect-resolved PDF URL.
			book.pdzUrl = downloadurl;
            // Blocks the calling thread, re-binding until the provider reports ready.
            while (!bookDownloadProvider.isReady()) {
            	bookDownloadProvider.bridge(this);
    			bookDownloadProvider.awaitForReady();
            }
            handler.obtainMessage(ADD_TASK,book).sendToTarget();
			return true;
		}
		return false;
	}
	private void addDownloadTask(Book book){
		// Checked again because this runs later, on the handler's thread.
		if (!bookDownloadProvider.isReady()) {
			bookDownloadProvider.bridge(this);
			bookDownloadProvider.awaitForReady();
		}
		// Only one listener is created, tied to the first queued book. onDestroy uses that book's
		// ssid to unregister it.
		if (bookDownloadListener == null) {
			bookDownloadListener = new BookDownloadListener(book);
		}
		bookDownloadProvider.addTask(book,shelfDao,bookDownloadListener);
		// The cover is saved to the file path that UtilBookFileCover chooses for the book. It
		// comes from searchResultInfo, not from the Book.
		if (!TextUtils.isEmpty(searchResultInfo.getCoverUrl())) {
			L.i(searchResultInfo.getCoverUrl());
			bookDownloadProvider.downloadCover(this, String.valueOf(book.ssid), searchResultInfo.getCoverUrl(),
					UtilBookFileCover.getCoverFile(book).getAbsolutePath());
		}
		// Reports the download with the book's fields encoded as parameters.
		StatWrapper.onDownloadBook(this,NetUtil.encodeParams(book.toNameValuePairs()));
	}
	/**
	 * 获取重定向url地址
	 * 
	 * @param pdzUrl
	 * @return
	 */
	private String setFormatUrl(String pdzUrl) {
		// Issues a GET. When the status is 302, it follows the Location header and recurses on
		// that URL. Other redirect codes are returned unchanged. On an IO or protocol error, the
		// URL reached so far is returned.
		final HttpClient httpClient = new DefaultHttpClient();
		final  HttpGet httpGet = new HttpGet(pdzUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode  == 302) {
				Header header = httpResponse.getFirstHeader("Location");
				pdzUrl = header.getValue();
				pdzUrl = setFormatUrl(pdzUrl);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pdzUrl;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		// Marks the flow as finished before closing, so pending work skips its navigation.
		isFinished = true;
		finish();
	}
 	
	 @Override
	protected void onStop() {
		// Leaving by any route, for example to another app, also stops pending navigation.
		isFinished = true;
		super.onStop();
	}

	 @Override
	protected void onDestroy() {
		// Cleanup order: close the login store, unregister the download listener by its book's
		// ssid, then release the provider.
		if (loginInfoDao!=null) {
			loginInfoDao.close();
		}
		if(bookDownloadListener != null){
			String taskId = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(taskId,bookDownloadListener);
		}
        bookDownloadProvider.destroy();
		super.onDestroy();
			}
	 
	 /**
	  * Tracks the download queued by addDownloadTask; only start and cancel are handled here.
	  */
	 class BookDownloadListener extends DownloadListenerImpl {
	        private Book book;

	        public BookDownloadListener(final Book book) {
	            this.book = book;
	        }
	        
	        @Override
	        public void onStart(String taskId) {
	            Log.d("BookDownload","onStart()");	
	        }
	        
	        @Override
	        public void onCancel(String taskId) {
	        	Intent intent = new Intent();
	    		// A cancelled download sends the "com.superlib.opds.downloaded" broadcast.
	    		intent.setAction("com.superlib.opds.downloaded");
	    		sendBroadcast(intent);
	        };
	    }
}
