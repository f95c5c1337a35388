package com.elnoren.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.ReaderApplication;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.bookCert;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider
{
	private final String TAG;
	
	private int mScreenType;

	
	public static final String ACTION = ReaderEx.class.getName();

	public static final int CLOUD_OPERATION_EVENT_CLOSEBOOK = 2;
	public static final int CLOUD_OPERATION_EVENT_GET_USER_SHARED_NOTE = 6;
	public static final int CLOUD_OPERATION_EVENT_NOTE_EDIT_FINISTH = 3;
	public static final int CLOUD_OPERATION_EVENT_OPENBOOK = 1;
	public static final int CLOUD_OPERATION_EVENT_QUERY_MY_NOTE_SHARED_STATUS = 7;
	public static final int CLOUD_OPERATION_EVENT_QUERY_NOTE_SHARED = 4;
	public static final int CLOUD_OPERATION_EVENT_SHARE_MY_NOTE = 5;
	private static final int DIALOG_BOOK_DETAIL = 1;
	private static final int DIALOG_GOTO_PAGE = 2;
	private static final int DIALOG_READ_MODE = 3;
	private static final int DIALOG_SEARCH_TEXT = 4;
	private static final int GET_BOOKINFO = 100;
	private static final int LOAD_BOOK_ERROR = 106;
	private static final int LOAD_BOOK_FIRST = 101;
	private static final int RELOAD_NOTE_FILE = 109;
	private static final int SCREEN_SMALL = 101;
	private static final int UPDATE_PAGE_CURRENT = 110;
	private static final int UPDATE_PAGE_INFO = 102;
	private static final int UPDATE_PDF_NOTE_POSITION = 108;
	private static final int UPDATE_PDF_NOTE_VIEW = 111;
	private static final int VIEW_LOADING_BAR = 104;
	private static final int VIEW_ON_DRAW = 105;
	private static final int VIEW_ON_HINT = 107;
	private static MuPDFCore mupdfCore;
	public static int screenHeight;
	public static int screenWidth;

	@Inject protected IBookDao bookDao;
	@Inject private IRecentBookDao recentBookDao;
	@Inject
	private BookmarkMgrEx bookmarkMgr;

	@Inject
	private HttpAsyncClientProvider httpClientProvider;

	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private Context mContext;
	private int mScreenIches;
	private int mReadType;
	private int mBookType;
	
	public static final int ICHES_SMALL = 0;
	public static final int ICHES_LARGE = 1;
	


	/**
	 * 路径服务器数据
	 */
	private PathResponse resData;
	
	private ImageButton bookmarksButton;
	private ImageButton categoryButton;
	private ImageButton prevPageButton ;
	private ImageButton nextPageButton;
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	private RelativeLayout toolBarBottom_bg;

	private TextView readPageTip;
	private boolean toolBarView;
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	private ArrayList<MuluElement> mPdfOutlinesCount ;
	private ArrayList<MuluElement> mPdfOutlines ;
	public Book metaData;
	public bookCert certData;
	protected EditText inputPageNo;
	
	private boolean mPageModeChanged;
	private boolean mStopPreWait;
	private Handler noteHandler;
	protected int mState;
	private int mFontSize;
	protected boolean mDrawToolbarInPage;
	protected boolean mStop;
	protected boolean mPause;
	protected String mFontNameEng;
	protected String mFontFilePath;
	protected String mFontFilePathEng;
	protected String mFontName;
	protected String mFontRootDir;
	private int mAlpha;
	/**
	 * 翻页方向标志
	 */
	protected boolean mIsNextPage;
	protected String ssId;	
	private boolean fromOut;
	private int share_note;
	private String queryUserName;
	protected String nowUserNotePath;
	protected String nowUserOldNotePath;
	private String workSpace;
	private boolean isMyNote;
	private String extraUserName;
	private String extraCloudSvr;
	protected boolean extraRead;
	private pdzParser pdfparser;
	private double limit;
	private int mScreenCloseMode;
	private int mZoomFontState;
	private ContentResolver c;
	private int oldScreenTimeout;

	private int mReadMode;
	private boolean mReadModeChanged;
	private int mExtraPageType;
	private int mExtraPageNo;
	private View lightnessView;
	private int[] lineSizes;
	private boolean mViewNote;
	private boolean isShowGotopageItem;
	private boolean showTwoPages;
	private ButtonClickListener mClickedListener;
	private static final int INFORULEFILE_DOWNLOAD_FINISHED = 113;
	private static final int LOAD_TOTAL_PAGE_FINISHED = 115;

	protected int bookFromType;
	private File catFile;
	EditText edtSearchKey;
	private EpubParser epubParser;
	private File homeFolder;
	private File infoRuleFile;
	private int[] libBindingNums;
	private int[] libIds;
	private List<Map<String, Object>> lineSizeList;
	private ProgressBar loadingImg;
	private String mBookPath;
	private NoteXmlParserEpub mEpubNoteXmlParser;
	private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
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
	private Map<String, Object> mapDefaultBookmark;
	private List<Map<String, Object>> oldNoteList;
	private String openBookNoteMd5;
	private String openBookOldNoteMd5;
	private PageInfo openBookPI;
	private HashMap<Integer, Integer> pageInfo;
	private PdgParserEx parser;
	private String pdfCacheFile;
	private PdgInfo pdgInfo;
	private int pointX;
	private int pointY;
	private RelativeLayout readExLayout;
	private CloudNotifyReceiver rnfReceiver;
	private double screenInches;
	private String searchKey;
	private SeekBar seekBar;
	private SeekBar seekBarEp;
	private SeekBar seekBarEpNight;
	private SeekBar seekBarNight;
	private ReaderApplication ssreader;
	private int startPage;
	private TextView textBookName;
	private TrianglePopWindow trianglePopWindow;
	private HashMap<Integer, Integer> validPageType;
	protected ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	private GridInputProcessorCurl mInputProcessorCurl;
	protected BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	private View.OnClickListener mZoomIn;
	private View.OnClickListener mZoomOut;
	public final Handler handler;
	private View.OnClickListener mNoteListener;
	private View.OnClickListener mNoteListListener;
	private ReaderViewEx.OnGoToPageListener gotoPageListener;
	protected TextWatcher mTextWatcher;
	private View.OnClickListener mReadSettingsClickListener;

	private class EpubContentMarginParam{
		public final int left;
		public final int top;
		public final int right;
		public final int bottom;
		public EpubContentMarginParam(int left,int top,int right,int bottom){
			
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}


	/**
	 * Epub 内容的边距参数
	 */
	private EpubContentMarginParam myEpubContentMarginParam;
}
