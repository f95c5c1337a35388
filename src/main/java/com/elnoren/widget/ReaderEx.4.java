package com.elnoren.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.ReaderApplication;
import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.PdgInfo;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.Util;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.File;
import java.util.HashMap;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener,View.OnTouchListener,ReaderViewActionListener,ScreenProvider{
    
		@Inject
		private BookmarkMgrEx bookmarkMgr;
	    private ImageButton bookmarksButton;
		private ContentResolver c;
		private ImageButton categoryButton;
	    // ePub保存阅读记录
	    private EpubParser epubParser;
		private File homeFolder;
		@Inject
		private HttpAsyncClientProvider httpClientProvider;
	    private View lightnessView;
		private ProgressBar loadingImg;
	    private ReaderEx<MainActivity>.ButtonClickListener mClickedListener;
		private Context mContext;
		protected String mFontFilePath;
		protected String mFontFilePathEng;
		protected String mFontName;
		protected String mFontNameEng;
		protected String mFontRootDir;
 	    private HashMap<Integer,PageTypeInfo> mMapPageTypeInfos;
		private ImageButton mNoteActvBtn;
	    private ImageButton mNoteCloseBtn;
	    private ImageButton mNoteColorBtn;
	    private LinearLayout mNoteColorPaint;
		private NoteContainer mNoteContainer;
	    private ImageButton mNoteHighLtBtn;
	    private ImageButton mNoteLiberalBtn;
	    private ImageButton mNoteLineBtn;
	    private LinearLayout mNoteLinePaint;
	    private ImageButton mNoteLineSizeBtn;
	    private ImageButton mNoteLinkBtn;
		private ImageButton mNoteListBtn;
		private NoteListPopupWindow mNoteListPopupWindow;
		private NotePopViewContainer mNotePopViewContainer;
	    private ImageButton mNoteRectBtn;
	    private ImageButton mNoteTagBtn;
	    private RelativeLayout mNoteToolsBar;    
	    private ImageButton mNoteUndoBtn;
		private NoteView mNoteView;
		private NoteDrawView mNoteViewEp;
		protected NoteXmlParser mNoteXmlParser;
		private PdfNoteView mPdfNoteView;
		private NoteXmlParserPdf mPdfNoteXmlParser;
		private RelativeLayout mReadBackgroundLayout;
		private ImageButton mReadSettingsBtn;
		private TagEditor mTagEditor;
		private TagEditorPdf mTagEditorPdf;
		protected int mTotalPage;
		private ImageButton mZoomInBtn;
		private ImageButton mZoomOutBtn;
		private ImageButton nextPageButton;
		private PageInfo openBookPI;
		private HashMap<Integer,Integer> pageInfo;
		private PdgParserEx parser;
		private String pdfCacheFile;
		private pdzParser pdfparser;
	    private PdgInfo pdgInfo;
	    private ImageButton prevPageButton; 
		private RelativeLayout readExLayout;
		private TextView readPageTip;
		private ReaderEx<MainActivity>.CloudNotifyReceiver rnfReceiver;
		private SeekBar seekBar;
		private SeekBar seekBarEp;
		private SeekBar seekBarEpNight;
		private SeekBar seekBarNight;
		protected String ssId;
		private ReaderApplication ssreader;
		private int startPage;  
		private TextView textBookName;
 	    private LinearLayout toolBarBottom;
 	    private RelativeLayout toolBarBottom_bg;
 	    private LinearLayout toolBarTop;
		private boolean toolBarView;
		private TrianglePopWindow trianglePopWindow;
	    @Inject @Named("uniqueId") private String uniqueId;
	    private HashMap<Integer,Integer> validPageType;
		private int mScreenIches;
		protected ReaderViewEx mReaderViewEx;
		protected BitmapProvider mBitmapProvider;
		private BitmapManager bmManager;
		private int mReadType;
	    private int mBookType;
		private boolean mPageModeChanged;
		protected int mState;
	    private int mFontSize;
		protected boolean mStop;
		protected boolean mPause;
	    private boolean fromOut;
		protected boolean extraRead;
		private int mScreenCloseMode;
		private int oldScreenTimeout;
		private int mExtraPageType;
		private int mExtraPageNo;
		public final Handler handler;
 	    
 		private void setSeekBarVisble(int style) {
 			
 			// 101 / 102: epub 类书籍使用单独的进度条
 			if (mBookType == 101 || mBookType == 102) {
				if (style == 0) {
					seekBarEp.setVisibility(View.VISIBLE);
					seekBarEpNight.setVisibility(View.GONE);
				} else if (style == 1) {
					seekBarEp.setVisibility(View.GONE);
					seekBarEpNight.setVisibility(View.VISIBLE);
				}
			}
		}

		private void injectViews() {
			// mState 2: 竖向滑动阅读
			if(mState == 2) {
				mReaderViewEx = (ReaderViewEx) Util.v(this, Res.getResourceId(mContext, "id",
	                    "reader_ex_verslip_view"));
			} else {
				mReaderViewEx = (ReaderViewEx) Util.v(this, Res.getResourceId(mContext, "id",
	                    "reader_ex_multi_view"));
			}
			textBookName=(TextView)Util.v(this, Res.getResourceId(mContext, "id", "book_name"));
			readPageTip=(TextView)Util.v(this, Res.getResourceId(mContext, "id", "read_page_tip"));
			trianglePopWindow =new TrianglePopWindow(this,mScreenIches);
			readExLayout = (RelativeLayout)Util.v(this, Res.getResourceId(mContext, "id", "read_background"));
			seekBar = (SeekBar) Util.v(this, Res.getResourceId(mContext, "id", "read_progress"));
			seekBarNight = (SeekBar) Util.v(this, Res.getResourceId(mContext, "id", "read_progress_night"));
			seekBarEp = (SeekBar) Util.v(this, Res.getResourceId(mContext, "id", "read_progressepub"));
			seekBarEpNight = (SeekBar) Util.v(this, Res.getResourceId(mContext, "id", "read_progressepub_night"));
			loadingImg = (ProgressBar)Util.v(this, Res.getResourceId(mContext, "id", "loading_img"));
			bookmarksButton = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "go_bookmarks_button"));
			categoryButton = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "go_category_button"));
			
			// 标记模式
			mNoteListBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "go_note_list_button"));
			mNoteActvBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "go_note_button"));
			mNoteCloseBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteCloseBtn"));
			mNoteTagBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteTag"));
			mNoteLineBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteLine"));
			mNoteLiberalBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteLiberalLine"));
			mNoteHighLtBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteHighLt"));
			mNoteRectBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteRect"));
			mNoteUndoBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteUndoBtn"));
			mNoteLinkBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteLink"));
			mNoteLinePaint = (LinearLayout) Util.v(this, Res.getResourceId(mContext, "id", "mNoteLinePaint"));
			mNoteColorPaint = (LinearLayout) Util.v(this, Res.getResourceId(mContext, "id", "mNoteColorPaint"));
			mNoteColorBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteColor"));
			mNoteLineSizeBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "mNoteLineSize"));
			
			lightnessView=Util.v(this, Res.getResourceId(mContext, "id", "lightness_view"));
			prevPageButton = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "btn_prev"));
			nextPageButton = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "btn_next"));
			mPdfNoteView = (PdfNoteView) Util.v(this, Res.getResourceId(mContext, "id", "pdf_note_view"));
			//epub的阅读条
			toolBarTop= (LinearLayout)Util.v(this,Res.getResourceId(mContext, "id","read_tool_bar_top"));
			toolBarBottom = (LinearLayout)Util.v(this,Res.getResourceId(mContext, "id","read_tool_bar_bottom"));
			toolBarBottom_bg = (RelativeLayout)Util.v(this,Res.getResourceId(mContext, "id","read_toolbar_bottom_bg"));
			mNoteView = (NoteView)Util.v(this,Res.getResourceId(mContext, "id", "mNoteView"));
			mNoteContainer = (NoteContainer)Util.v(this,Res.getResourceId(mContext, "id", "mNoteContainer"));
			mNotePopViewContainer = (NotePopViewContainer)Util.v(this,Res.getResourceId(mContext, "id", "mNotePopViewContainer"));
			mNoteToolsBar = (RelativeLayout)Util.v(this, Res.getResourceId(mContext, "id", "mNoteTools"));
			mTagEditor = (TagEditor)Util.v(this,Res.getResourceId(mContext, "id", "mTagEditor"));
			mTagEditorPdf = (TagEditorPdf)Util.v(this,Res.getResourceId(mContext, "id", "mTagEditorPdf"));
			
            //epub笔记
			mNoteViewEp = (NoteDrawView) Util.v(this,Res.getResourceId(mContext, "id", "noteViewEp"));
			
			mZoomInBtn = (ImageButton)Util.v(this, Res.getResourceId(mContext, "id", "zoom_in_btn"));
			mZoomOutBtn = (ImageButton)Util.v(this, Res.getResourceId(mContext, "id", "zoom_out_btn"));
			
			mReadSettingsBtn = (ImageButton)Util.v(this, Res.getResourceId(mContext, "id", "btn_read_settings"));
			mReadBackgroundLayout = (RelativeLayout)Util.v(this, Res.getResourceId(mContext, "id", "read_background"));
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			if (pdfparser != null) {
				pdfparser.EndPdf();
			}
			if (mPdfNoteView != null) {
				mPdfNoteView.destoryOverlayBitmap();
				mPdfNoteView = null;
			}
			if (this.mNoteXmlParser != null && mBookType != 101 && mBookType != 102) {
				this.mNoteXmlParser.asychronousSave();
			}
			else {
				closeBookOnCurl();
			}
		}
		private PageInfo setDefaultBookmark() {
			PageInfo pi = null;
			// mState 0 / 2 use the reader view, 1 uses the curl bitmap provider
			if (mState == 0 || mState == 2) {
				pi = mReaderViewEx.getCurPageInfo();
			} else if (mState == 1) {
				pi = mBitmapProvider.getCurPageInfo();
			}

			if (ssId != null && !mPageModeChanged) {
				if (mBookType == 101 || mBookType == 102) {
					mFontSize = epubParser.getFontSize();
					mFontFilePath = epubParser.getFontFilePath();
					String sRecord = "";
					PageWordInfo pwi = null;
					if(mState == 0 || mState == 2){
						pwi = bmManager.getCurrentPageInfo(pi.pageNo);
					}else if(mState == 1){
						pwi = mBitmapProvider.getCurrentPageInfo(false);
					}
					if (pwi != null) {
						sRecord = pwi.getFirstWordRecord();
					}
					bookmarkMgr.setDefaultBookmark(ssId, pi.pageType, pi.pageNo,
							mFontSize, mFontFilePath,sRecord);
				} else {
					
					bookmarkMgr.setDefaultBookmark(ssId, pi.pageType,
							pi.pageNo, 0, "","");
				}
			}
			return pi;
		}
		private void closeBookOnCurl() {
			destroyBitmapProvider();
			closeEpubParser();
			mPageModeChanged = false;
		}
		  private void destroyBitmapProvider() {		  	
			  if (mState == 1 && mPageModeChanged == false) {
				  mBitmapProvider.onDestroy();
			  }		  	
		  }
		  
		private void closeEpubParser() {
			if ((mBookType == 101 || mBookType == 102) && null != epubParser && mPageModeChanged == false) {
				epubParser.closeBook();
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			if (oldScreenTimeout > 0) {
				if (!Settings.System.putInt(c,
						Settings.System.SCREEN_OFF_TIMEOUT, oldScreenTimeout)) {
					Log.d("ReaderEx","Error reseting screen timeout");
				}
			}
			StatWrapper.onPause(this);
			handler.removeCallbacksAndMessages(null);
			PageInfo pi = setDefaultBookmark();
			mPause = true;
			if (!fromOut)
				setRecentRead(pi);
			cloudUserData(2);

			this.unregisterReceiver(rnfReceiver);

		}

		@Override
		protected void onResume() {
			super.onResume();
			if (mScreenCloseMode != 0) {
				int screenTimeout = -1;
				switch (mScreenCloseMode) {
				case 1:
					screenTimeout = 1000 * 60 * 5;
					break;
				case 2:
					screenTimeout = 1000 * 60 * 10;
					break;
				case 3:
					screenTimeout = 1000 * 60 * 30;
					break;
				case 100:
					screenTimeout = -1;
					break;
				default:
					break;
				}
				if (oldScreenTimeout > 0) {
					if (!Settings.System.putInt(c,
							Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout))
						Log.d("ReaderEx", "Error reseting screen timeout");
				}
			}

			StatWrapper.onResume(this);
			rnfReceiver = new CloudNotifyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.CLOUD_NOTIFY");
			this.registerReceiver(rnfReceiver, filter);
			
			
			sendMessageLoading(View.INVISIBLE);
		}

		@Override
		protected void onStart() {
			super.onStart();
			httpClientProvider.bridge(this);
			mStop = false;
			mPause = false;
		}

		@Override
		protected void onStop() {
			super.onStop();
			httpClientProvider.destroy();
			if(mBitmapProvider!=null){
				mBitmapProvider.cancelLoad();
			}
			mStop = true;
		}
		
		private void sendInitialMessage() {
			Message getBookInfo = new Message();
			getBookInfo.what = 100;
			handler.sendMessage(getBookInfo);
		}
		
		private void sendOnDrawMessage() {
			Message msgOnDraw = new Message();
			msgOnDraw.what = 105;
			handler.sendMessage(msgOnDraw);
		}
		
		public Bitmap getResourcesBmp(int resId) {
			return BitmapFactory.decodeResource(getResources(), resId);
		}

		//发送队列缓读消息
		public void sendMessageLoading(int visible) {			
			Message msg = handler.obtainMessage();
			msg.what = 104;
			msg.arg1 = visible;
			handler.sendMessage(msg);
		}
		
		public void showHintMessage(String msgHint) {			
			Message msg = handler.obtainMessage();
			msg.what = 107;
			msg.obj = msgHint;
			handler.sendMessage(msg);
		}
		
			protected void initFontInfo() {
				mFontName = "默认细黑体";
				mFontRootDir = homeFolder.getAbsolutePath()+"/resources/fonts/";
				mFontFilePath = mFontRootDir + "fzxh_GBK" + ".ttf";
				mFontNameEng="默认黑体";
				mFontFilePathEng = mFontRootDir + "fzxh_GBK" + ".ttf";
			}
		private void initMember() {
			File pdfCacheFolder = new File(homeFolder,"pdf_cache");
			if(!pdfCacheFolder.exists()) {
				pdfCacheFolder.mkdirs();
			}
			mExtraPageType = 0;
			mExtraPageNo = 0;
			initFontInfo();
			pdfCacheFile = pdfCacheFolder.getAbsolutePath();
			extraRead = false;
			ssreader = (ReaderApplication) this.getApplication();
			openBookPI = new PageInfo();
			mReadType = 0;
			toolBarView = true;
			parser = new PdgParserEx();
			pdfparser = new pdzParser();
			
			if (epubParser == null) {
				epubParser = EpubParser.getInstance(this);
			}
			bmManager = new BitmapManager(this);
			bmManager.setCount(50);

			bmManager.setUniqueId(uniqueId);
			bmManager.setPdfCacheFile(pdfCacheFile);
			bmManager.setFontFilePath(mFontFilePath);
			bmManager.setEpubParser(epubParser);
			if (bookmarkMgr == null) {
				bookmarkMgr = new BookmarkMgrEx(this);
			}
			mClickedListener = new ButtonClickListener();
            
			pageInfo = new HashMap<Integer, Integer>();
			validPageType = new HashMap<Integer, Integer>();
			mMapPageTypeInfos = new HashMap<Integer, PageTypeInfo>();
            for (int i = 1; i <= 9; i++) {
                pageInfo.put(i, -1);
            }
			startPage = 1; 
			mTotalPage = 0;
			pdgInfo = new PdgInfo(); 
			for (int i = 1; i <= 9; i++) {
				pdgInfo.pageInfo.put(i, 0);
			}
						
		}

		private void reloadNoteFile(String notePath)
		{
			this.mNoteXmlParser = new NoteXmlParser(this, this.mNoteView, this.mNoteContainer, this.mNotePopViewContainer, this.ssId);
			this.mNoteXmlParser.setHomeFolder(homeFolder);
			this.mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			mNoteXmlParser.loadDom(notePath);
			
			this.mNoteContainer.mXmlParser = this.mNoteXmlParser;
			if (mNoteListPopupWindow != null) {
				this.mNoteListPopupWindow.setmNoteXmlParser(mNoteXmlParser);
			}
			this.mNoteContainer.setIsLoaded(false);
			this.mNoteContainer.reLoad();

		}
	
		private void reloadPdfNoteFile(String notePath)
		{
			
			this.mPdfNoteXmlParser = new NoteXmlParserPdf(this, this.mPdfNoteView, this.ssId);
			this.mPdfNoteXmlParser.setHomeFolder(homeFolder);
			this.mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			
            mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
            mPdfNoteXmlParser.loadDom(notePath);            
			
            if (this.mNoteListPopupWindow != null) {
            	this.mNoteListPopupWindow.setPdfNoteXmlParser(mPdfNoteXmlParser);				
            }
			PageInfo pi;
			if (mState == 1) {
				pi = mBitmapProvider.getCurPageInfo();
			} else {
				pi = mReaderViewEx.getCurPageInfo();
			}
			mPdfNoteView.update(pi.pageType, pi.pageNo);
			mPdfNoteView.updateScreen();
		}
		private void openPdf(String bookPath) {
			StatWrapper.onReadPdf(this);
			File bookFile = new File(bookPath);
			if (bookFile.exists()) {
				int[] tmpPageNo = new int[1];
				tmpPageNo[0] = 0;
				int[] tmpPageType = new int[1];
				tmpPageType[0] = 0;
				// 书名
				if (null != textBookName) {
					textBookName.setText(bookPath.substring(bookPath.lastIndexOf("/")+1));
				}
				
				bmManager.setBookKey("");
				bmManager.setFilePath(bookPath);				
				bmManager.setParser(parser);
				bmManager.setPdfParser(pdfparser);
				if (mState == 1) {
					mBitmapProvider.setReadType(mReadType);
					mBitmapProvider.setBookType(mBookType);
				}
				bmManager.setReadType(mReadType);
				bmManager.setBookType(mBookType);
				bmManager.setHomeFolder(homeFolder);
				
				mupdf(bookPath);
			}
		}
}
