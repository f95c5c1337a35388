package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserException;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		ReaderViewActionListener , ScreenProvider{
	@Inject
	private BookmarkMgrEx bookmarkMgr;

	protected ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	protected BitmapProvider mBitmapProvider;	
	private BitmapManager bmManager;
	
	private GridInputProcessorCurl mInputProcessorCurl;

	private ImageButton bookmarksButton;
	private ImageButton categoryButton;
	private ImageButton mReadSettingsBtn;
	private ImageButton mNoteListBtn;
	
	private Context mContext;
	private File infoRuleFile;
	protected int mTotalPage;
	protected String ssId;
	
	private int mBookType;

	private PageInfo      openBookPI;
	public Book metaData;
	public bookCert certData;
	private Map<String, Object> mapDefaultBookmark;
	
	private int mReadType;
	/**
	 * 阅读器状态标志
	 * 1: CurlView 翻页
	 * 0, 2: ReaderViewEx 显示
	 */
	protected int mState;

	/**
	 * 阅读模式 0:日间 1:夜间
	 */
	private int mReadMode;
	
	private int mExtraPageType;
	private int mExtraPageNo;
	
	private boolean toolBarView;
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	
	private int startPage;
	
	private HashMap<Integer, Integer> pageInfo;
	
	private PdgParserEx parser;
	private pdzParser pdfparser;

	private PdgInfo pdgInfo;
	private PathResponse resData;
	
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	private ArrayList<MuluElement> mPdfOutlinesCount;
	private ArrayList<MuluElement> mPdfOutlines;
	
	public final Handler handler;
	
	private boolean parseMetaData(String metaDataXml){
		boolean result = false;
		if(metaDataXml != null && metaDataXml.length() >= 4){
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// 解析器不支持时按原样继续
				}
				metaDataHandler metaHandler = new metaDataHandler();
				xr.setContentHandler(metaHandler);
				xr.parse(new InputSource(new ByteArrayInputStream(metaDataXml.getBytes())));
				metaData = new Book();
				metaData = metaHandler.getBookMetaData();
			} catch (Exception e) {
				return result;
			}
			if(certData != null){
				result = true;
			}
		}
		return result;
	}
	
	public Book getBookMeta(){
		return metaData;
	}
	
	private boolean getPageInfo(){
		if(mReadType == 0){
			if(mBookType == 101 || mBookType == 102){
				pageInfo.put(6, mTotalPage);
			}else if(mBookType == 50){
				pageInfo = pdgInfo.pageInfo;
			}else if(mBookType == 51){
				if(infoRuleFile.exists()){
					int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					int size = pageInfoEx.length;
					for(int i = 1; i < size; i++){
						pageInfo.put(i, pageInfoEx[i]);
					}
					mTotalPage = pageInfo.get(6).intValue();
					return true;
				}
			}else if(mBookType == 1){
				int[] pageInfoEx = parser.getPageInfo();
				if(pageInfoEx != null && pageInfoEx.length > 0){
					int size = pageInfoEx.length;
					startPage = pageInfoEx[0] - 1;
					for(int i = 1; i < size; i++){
						pageInfo.put(i, pageInfoEx[i]);
					}
				}
			}else if(mBookType == 2){
				int[] pageInfoEx = pdfparser.getPageInfo();
				if(pageInfoEx != null){
					int size = pageInfoEx.length;
					for(int i = 1; i < size; i++){
						pageInfo.put(i, pageInfoEx[i]);
					}
				}
			}
		}else if(mBookType == 50){
			pageInfo = resData.pageInfo;
		}
		return true;
	}
	
	public HashMap<Integer, Integer> getBookPageInfo(){
		return pageInfo;
	}
	
	public int getStartPage(){
		return startPage;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean rtv = true;
		if(mState == 1){
			rtv = mInputProcessorCurl.onTouchEvent(event);
		}
		return rtv;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		return true;
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		boolean rtv = true;
		if(mState == 1){
			rtv = mCurlView.onScroll((int) distanceX, (int) distanceY);
		}
		return rtv;
	}
	
	public void setImageButtonNull(){
		if((mBookType == 101) || (mBookType == 102)){
			if(mState == 1){
				categoryButton.setImageBitmap(null);
				bookmarksButton.setImageBitmap(null);
				mNoteListBtn.setImageBitmap(null);
				mReadSettingsBtn.setImageBitmap(null);
			}
		}
	}
	
	private void setImageButtonBmp(){
		if((mBookType == 101) || (mBookType == 102)){
			if(mState == 1){
				if(mReadMode == 0){
					bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_sel"));
					mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
					categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
				}else if(mReadMode == 1){
					bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_night_sel"));
					mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
					categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
				}
			}
		}
	}
	/**
	 * 工具条显示或隐藏
	 */
	public void viewToolBar(){
		if(toolBarView){
			toolBarView = false;
			viewTopToolBar(View.INVISIBLE);
			viewBottomToolBar(View.INVISIBLE);
		}else{
			toolBarView = true;
			viewTopToolBar(View.VISIBLE);
			viewBottomToolBar(View.VISIBLE);
		}
	}
	
	public void viewTopToolBar(int state){
		if(state == View.INVISIBLE){
			if(toolBarTop.getVisibility() != View.INVISIBLE){
				AlphaAnimation alphaAni = new AlphaAnimation(1.0F, 0.0F);
				alphaAni.setDuration(400);
				alphaAni.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						toolBarTop.setVisibility(View.INVISIBLE);
					}
				});
				toolBarTop.startAnimation(alphaAni);
			}
		}else{
			AlphaAnimation alphaAni = new AlphaAnimation(0.0F, 1.0F);
			alphaAni.setDuration(400);
			alphaAni.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					toolBarTop.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			toolBarTop.startAnimation(alphaAni);
		}
	}
	
	public void viewBottomToolBar(int state){
		if(state == View.INVISIBLE){
			if(toolBarBottom.getVisibility() != View.INVISIBLE){
				AlphaAnimation alphaAni = new AlphaAnimation(1.0F, 0.0F);
				alphaAni.setDuration(400);
				alphaAni.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						toolBarBottom.setVisibility(View.INVISIBLE);
					}
				});
				toolBarBottom.startAnimation(alphaAni);
			}
		}else{
			AlphaAnimation alphaAni = new AlphaAnimation(0.0F, 1.0F);
			alphaAni.setDuration(400);
			alphaAni.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					toolBarBottom.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			toolBarBottom.startAnimation(alphaAni);
		}
	}
	
	public void viewToolBars(int state, int type){
		if(state == View.VISIBLE){
			toolBarView = true;
			state = View.VISIBLE;
		}else{
			toolBarView = false;
			state = View.INVISIBLE;
		}
		if(type == 0){
			viewTopToolBar(state);
			viewBottomToolBar(state);
		}else if(type == 1){
			viewTopToolBar(state);
		}else if(type == 2){
			viewBottomToolBar(state);
		}
	}
	
	private void bookFontZoomOut(){
		boolean zoomState = mBitmapProvider.getZoomFontState();
		if(!zoomState){
			mCurlView.zoomEpubOutput(-1);
		}
	}
	
	private void bookFontZoomIn(){
		boolean zoomState = mBitmapProvider.getZoomFontState();
		if(!zoomState){
			mCurlView.zoomEpubOutput(1);
		}
	}

	@Override
	public void onDeleteAllBookmarks() {
		deleteAllBookmark();
	}

	@Override
	public void onDeleteBookmark(int type, int posid) {
	}

	@Override
	public void onBookmarkSel(int pageType, int pageNo, String readRecord) {
		BookPagesInfo bookPages = null;
		if((mBookType == 101 || mBookType == 102) && readRecord!=null && !readRecord.equals(""))
		{
			bookPages = new BookPagesInfo();
			bookPages.setRecord(readRecord);
		}
		if(mState == 0 || mState == 2)
			mReaderViewEx.setDisplayedViewIndex(pageType, pageNo, bookPages);
		else if(mState == 1){
			mCurlView.gotoPage(pageType, pageNo, true, bookPages, "bookmarkSel");
		}
		
	}

	@Override
	public void onAddBookmark(String title) {
		addBookmark(title, null);
	}

	public void ShowBookmarks(View v)
	{
		if(ssId != null){
			LayoutInflater mLayoutInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//界面在此xml
			View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_bookmarks_window"), null);
			bookmarkAdapter = 	new BookmarkAdapterEx(this,Res.getResourceId(this, "layout", "bookmark_listitem"),ssId, bookmarkMgr);
			bookmarkAdapter.setReadMode(mReadMode);
			
			BookmarkPopupWindow bWindow = new BookmarkPopupWindow(this, v, popupView);
			bWindow.setReaderViewActionListener(this);
			bWindow.changeBackground(this.mReadMode);
			bWindow.setReadMode(this.mReadMode);
			bWindow.setBookmarkAdapter(bookmarkAdapter);
			bWindow.initViews();
			bWindow.show();
		}
	}

	private void getDefaultBookmark(){
		if(mExtraPageType > 0 && mExtraPageNo > 0){
			if(mState == 0 || mState == 2){
				mReaderViewEx.setDisplayedViewIndex(mExtraPageType, mExtraPageNo);
			}else if (mState == 1){
				BookPagesInfo bookPages = null;
				mCurlView.gotoPage(mExtraPageType, mExtraPageNo, true, bookPages, "defaultBookmark0");
			}
			return;
		}
		
		if(ssId == null){
			Log.d("goto-Page","default-bookmark: ssid or book mark is null");
			if(mState == 0 || mState == 2){
				mReaderViewEx.setDisplayedViewIndex(6, 1);
			}else if (mState == 1){
				BookPagesInfo bookPages = null;
				mCurlView.gotoPage(6, 1, true, bookPages, "defaultBookmark1");
			}
			return;
		}
		
		Map<String, Object> map = mapDefaultBookmark;
		if(mBookType != 101 && mBookType != 102)
			map = bookmarkMgr.getDefaultBookmark(ssId);
		int curPage = startPage;
		int curPageType = 6;
		if(map.size() > 0){
			curPage = (Integer)map.get("pageNo");
			curPageType = (Integer) map.get("pageType");
			if(mBookType != 101 && mBookType != 102 && curPageType == 6 && (curPage<startPage || curPage > mTotalPage))
				curPage = startPage;
			openBookPI.pageType = curPageType;
			openBookPI.pageNo = curPage;
		}
		
		if(mState == 0 || mState == 2){			
			if((mBookType == 101 || mBookType == 102) && mTotalPage>0 && curPage>mTotalPage)
				curPage = mTotalPage;
			if(curPageType<=0 || curPageType>9) curPageType = 6;
			BookPagesInfo bookPages = null;
			if(mBookType == 101 || mBookType == 102)
			{
				String readRecord = (String) map.get("readRecord");
				if(readRecord!=null && !readRecord.equals(""))
				{
					bookPages = new BookPagesInfo();
					bookPages.setRecord(readRecord);
				}
				else
					curPage = 1;
			}		
			mReaderViewEx.setDisplayedViewIndex(curPageType, curPage, bookPages);
		}else if (mState == 1){
			BookPagesInfo bookPages = null;
			if(mBookType == 101 || mBookType == 102){
				String readRecord = (String) map.get("readRecord");
				if(readRecord!=null && !readRecord.equals("")){
					bookPages = new BookPagesInfo();
					bookPages.setRecord(readRecord);
				}else
					curPage = 1;
			}		
			mCurlView.gotoPage(curPageType, curPage, true, bookPages, "defaultBookmark2");
		}
	}
	
	public void addBookmark(String title, String remark){
		PageInfo pi = null;
		PageWordInfo pwi = null;
		if(mState == 0 || mState == 2){
			pi = mReaderViewEx.getCurPageInfo();
			pwi = mReaderViewEx.getCurPageWordInfo();
		}else if(mState == 1 && mBitmapProvider != null){
			pi = mBitmapProvider.getCurPageInfo();
			pwi = mBitmapProvider.getCurrentPageInfo(false);
		}
		String sRecord = "";
		if(title == null || "".equals(title)){
			String sTitle = "";
			if(pwi != null){
				sTitle = pwi.subString(30);
				sRecord = pwi.getFirstWordRecord();
			}
			if(!sTitle.equals("") && (title == null || title.equals("")))
				title = sTitle;
		}
		if(pi != null && bookmarkMgr.insertNewBookmark(ssId, title, pi.pageType, pi.pageNo, sRecord, remark) == -2L){
			Toast.makeText(this, Res.getResourceId(mContext, "string", "bookmark_exist"), Toast.LENGTH_SHORT).show();
		}else{
			bookmarkAdapter.refresh();
		}
	}
	
	private void deleteAllBookmark(){
		new AlertDialog.Builder(this).setTitle(Res.getResourceId(mContext, "string", "warning"))
				.setMessage(Res.getResourceId(mContext, "string", "bookmark_alert_clear"))
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						bookmarkMgr.deleteAllUserBookmark(ssId);
						bookmarkAdapter.refresh();
					}
				})
				.setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();
	}

	@Override
	public void onCategoryChange(int pageType, int pageNo) {
		int iPage = pageNo;
		if(mBookType == 101 || mBookType == 102){
			int state = bmManager.gotoCatalog(pageNo);
			if (state == 0) {
				iPage = bmManager.getCurrentPageNum();
			} else {
				Log.e("jump2Catelog", "get Catalog Page Error. state is " + state);
			}
		}
		if (iPage > 0 && iPage <= mTotalPage) {
			if(mState == 1){
				BookPagesInfo bookPages = null;
				mCurlView.gotoPage(pageType, iPage, false, bookPages, "categoryChange");
			}else if(mState == 0 || mState == 2){
				mReaderViewEx.setDisplayedViewIndex(pageType, iPage);
			}
		}else{
			Log.e("jump2Catelog","catalog Page " + iPage + " is overflow (1~" + mTotalPage +")");
		}
	}
	
	private void ShowCatalog(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 界面在此xml
		View popupView = mLayoutInflater.inflate(
				Res.getResourceId(this, "layout", "popup_cacatalog_window"), null);
		if(muluAdapter!=null)
			muluAdapter.clear();
		if(mPdfOutlinesCount !=null)
			mPdfOutlinesCount.clear();
		if(mPdfOutlines != null)
			mPdfOutlines.clear();
		try {
			if(mBookType == 101 || mBookType == 102)
				GetCatalogEpub();
			else
				GetCatalog();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return;
		}
		muluAdapter = new MuluAdapter(this, Res.getResourceId(this, "layout", "catalog_listitem"),
		mPdfOutlinesCount,
		mPdfOutlines);
		muluAdapter.setReadMode(mReadMode);
		int curPageType;
		int curPage;
		if(mState == 1){
			curPageType = mBitmapProvider.getCurPageInfo().pageType;
			curPage = mBitmapProvider.getCurPageInfo().pageNo;
		}else{
			PageInfo pageInfo = mReaderViewEx.getCurPageInfo();
			curPageType = pageInfo.pageType;
			curPage = pageInfo.pageNo;
		}
		if(mBookType == 101 || mBookType == 102){
			bookCatelog catelog = bmManager.getChapterInfoByPageNumber(curPage);
			if(catelog != null)
				curPage = catelog.index;
		}

		 CategoryPopupWindow cWindow = new CategoryPopupWindow(this,v,popupView);
		muluAdapter.setCurPage(curPageType, curPage);
		 cWindow.setReaderViewActionListener(this);
		 cWindow.changeBackground(this.mReadMode);
		 cWindow.setReadMode(this.mReadMode);
		 cWindow.setMuluAdapter(muluAdapter);
		 cWindow.initViews();
		 cWindow.show();
	}
}
