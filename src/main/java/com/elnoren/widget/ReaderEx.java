/*
 * Hosts the book reader screen. From the launching intent it works out which book to open and how:
 * an outside file by its extension, a library record by its stored book type, or an online or
 * photo-upload path response. It opens the book through the matching parser (PdgParserEx and
 * pdzParser for PDZ and PDG, MuPDFCore for PDF, EpubParser for EPUB and TXT) and hands paths,
 * counts and parsers to one BitmapManager. That manager feeds either ReaderViewEx (mState 0 or 2)
 * or CurlView with a BitmapProvider (mState 1), and branches throughout test mState and mBookType
 * together. Worker threads and view callbacks reach the UI through the numbered messages of the
 * handler field; onCreate builds views and then posts message 100 so getBookInfo opens the book,
 * and message 101 later restores the saved position and fetches the catalog. Notes go through
 * three XML parsers and a cloud service intent, and onPause saves the default bookmark and the
 * recent-book entry and uploads changes.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.CloudService;
import com.elnoren.CloudServiceEx;
import com.elnoren.ReaderApplication;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.bookCert;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.StringParser;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider2;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.CheckBookCert;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.PdgNameUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.DownloadData;
import com.elnoren.util.EpubParser;
import com.elnoren.util.LauncherProvider;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UserLibInfoHandler;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.Util;
import com.elnoren.util.certHandler;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.activity.RoboActivity;

/**
 * 阅读器主类
 *
 * @file ReaderEx.java
 *
 */
public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider
{

	private final String TAG = "ReaderEx";
	//屏幕显示模式
	private int mScreenType = 101;

	
	public static final String ACTION = ReaderEx.class.getName();

	/**
	 * cloudUserData is called with plain numbers that carry these same meanings: 1 when a book is
	 * opened, 2 from onPause, 3 after a note save succeeds, 4 when the note list is opened or
	 * refreshed, 5 when the user shares notes, 6 to fetch another user's shared notes and 7 to ask
	 * for this user's sharing status.
	 */
	public static final int CLOUD_OPERATION_EVENT_CLOSEBOOK = 2;
	public static final int CLOUD_OPERATION_EVENT_GET_USER_SHARED_NOTE = 6;
	public static final int CLOUD_OPERATION_EVENT_NOTE_EDIT_FINISTH = 3;
	public static final int CLOUD_OPERATION_EVENT_OPENBOOK = 1;
	public static final int CLOUD_OPERATION_EVENT_QUERY_MY_NOTE_SHARED_STATUS = 7;
	public static final int CLOUD_OPERATION_EVENT_QUERY_NOTE_SHARED = 4;
	public static final int CLOUD_OPERATION_EVENT_SHARE_MY_NOTE = 5;
	/**
	 * Dialog ids for showDialog and onCreateDialog. The calls use the literals 1 to 4, which match
	 * these values: 1 book details, 2 go to page, 3 page-mode choice, 4 text search.
	 */
	private static final int DIALOG_BOOK_DETAIL = 1;
	private static final int DIALOG_GOTO_PAGE = 2;
	private static final int DIALOG_READ_MODE = 3;
	private static final int DIALOG_SEARCH_TEXT = 4;
	/**
	 * What-codes for the handler field; its switch and the senders use the literals. 100 opens the
	 * book, 101 finishes setup once a book is open, 102 reports the shown page, 104 toggles the
	 * loading spinner, 105 redraws the curl view, 106 reports a load error and closes, 107 shows a
	 * toast, and 108 to 111 update note overlays and seek bars.
	 */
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
	/**
	 * Static, so it outlives one activity instance: rebuildReaderExActivity finishes and
	 * relaunches the reader, and mupdf() then reuses the already opened document when the path is
	 * unchanged. onBackPressed destroys it and sets it to null when the reader is really left.
	 */
	private static MuPDFCore mupdfCore;
	/**
	 * Path of the document held by mupdfCore; mupdf() compares the requested path with it to
	 * decide whether to close the core and reopen.
	 */
	private static String mupdfCorePath;
    /**
     * 分辨率
     */
    public static int screenWidth, screenHeight;

	/**
	 * Injected by RoboGuice. The book record looked up by ssId decides the book type and the file
	 * location in initmBookType, getBookInfo and viewBookInfo.
	 */
	@Inject protected IBookDao bookDao;
	@Inject private IRecentBookDao recentBookDao;

    /**
     * Injected. initMember still creates a BookmarkMgrEx if injection left it null, because
     * setDefaultBookmark, getDefaultBookmark and the bookmark popup all use it.
     */
    @Inject
    private BookmarkMgrEx bookmarkMgr; // 书签

	/**
	 * Bridged to this activity in onStart and destroyed in onStop. checksClient loops on isReady
	 * before handing it to the InfoRule.dat download, which runs on a worker thread.
	 */
	@Inject
	private HttpAsyncClientProvider httpClientProvider;

	/**
	 * Device id injected under the name uniqueId; passed to BitmapManager, to the certificate
	 * requests in getBookCert and to the binding lookups for PDG books.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;

    // 系统的上下文对象
    private Context mContext;
	/**
	 * 0 for a screen diagonal under limit inches and 1 otherwise (see ICHES_SMALL and
	 * ICHES_LARGE). It selects the EPUB margins, the book-edge bitmaps and several toolbar
	 * offsets.
	 */
	private int mScreenIches;
	
	// 阅读类型(0:本地阅读；1：在线阅读)
	private int mReadType = 0;
    // mReadType = 0 - 本地文件;
    // mReadType = 1 - 在线阅读;
    // mReadType = 2 - 拍照上传;

    private int mBookType; // 传递阅读类型参数
	
	/**
	 * The two values getScreenInches stores in mScreenIches.
	 */
	public static final int ICHES_SMALL = 0;
	public static final int ICHES_LARGE = 1;
    // mBookType < 50 - 本地PDZ等及pdzx;
    // mBookType = 50 - 在线阅读;
    // mBookType = 51 - 在线PDF;
    // mBookType = 101 - EPUB;
    // mBookType = 102 - TXT;

    private PathResponse resData; // 在线书本信息
	
	private ImageButton bookmarksButton;

    /**
     * 目录按钮
     */
    private ImageButton categoryButton;
	private ImageButton prevPageButton ;
	private ImageButton nextPageButton;
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	private RelativeLayout toolBarBottom_bg;
	private TextView readPageTip=null;// 底部工具栏右侧页码提示
	/**
	 * True while the top and bottom toolbars are meant to be shown. viewToolBar flips it and
	 * viewToolBars and onActionHideToolBar set it; the views themselves follow only after their
	 * fade animations.
	 */
	private boolean toolBarView;
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	/**
	 * Top-level catalog rows; mPdfOutlines holds every row including children. MuluAdapter gets
	 * both, and ShowCatalog clears and refills them each time the catalog opens.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>();
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>();
	/**
	 * Filled by parseMetaData from the XML the parser returns. openPdz reads its page count and
	 * title from it, and viewBookInfo shows it for extra reads.
	 */
	public Book metaData;

    /**
     * Set by checkBookCert from the certificate XML. openPdz and getPdzxInfo take the book key
     * from it to decrypt pages or to write the EPUB copy.
     */
    public bookCert certData; // 证书信息
	/**
	 * Created by alertGotoPageView. mTextWatcher, onPrepareDialog and goPageNumOKClick use it, so
	 * they work only after dialog 2 has been built once.
	 */
	protected EditText inputPageNo;
	
	/**
	 * Set by rebuildReaderExActivity before it finishes this instance. While it is true,
	 * setDefaultBookmark writes no bookmark and destroyBitmapProvider and closeEpubParser do
	 * nothing, so the onPause and onDestroy that follow finish() repeat none of the work already
	 * done. closeBookOnCurl resets it.
	 */
	private boolean mPageModeChanged;
    /**
     * Ends the polling loop of loadTotalPageThread when set. The thread clears it on start, and
     * the zoom handlers set it and then wait briefly so the old thread can see it before a new one
     * starts.
     */
    private boolean mStopPreWait; // 是否停止BMM的每一页的等待循环

	/**
	 * Runs the NoteHandler callback for messages sent by the note list popup and by mNoteView:
	 * sharing, jumping to a note's page, and switching between own and shared notes.
	 */
	private Handler noteHandler = new Handler(new NoteHandler());
	/**
	 * 阅读器状态标志
	 * 1: CurlView 翻页
	 * 0, 2: ReaderViewEx 显示
	 */
	protected int mState;
	/**
	 * EPUB/TXT font size. getEpubDefaultBookmark replaces it with a positive saved value, openEpub
	 * passes it to epubParser, and setDefaultBookmark reads it back from the parser.
	 */
	private int mFontSize = 6;
    protected boolean mDrawToolbarInPage;//mDrawToolbarInPage是否在页面绘制工具条

    /**
     * True between onStop and onStart. The page-count thread stops polling, and messages 101 and
     * 105 skip their work, while it is set.
     */
    protected boolean mStop; // 程序是否停止
	/**
	 * Set in onPause and cleared in onStart. rebuildReaderExActivity skips its own bookmark save
	 * while paused, because onPause has already saved one.
	 */
	protected boolean mPause;
	protected String mFontNameEng;
	protected String mFontFilePath;
	protected String mFontFilePathEng;
	protected String mFontName;
	protected String mFontRootDir;
	/**
	 * Alpha of the lightnessView background, computed as 200 minus the settings slider progress
	 * and stored under the key Alpha when the slider is released.
	 */
	private int mAlpha;
	/**
	 * 翻页方向标志
	 */
	protected boolean mIsNextPage;
	
	/**
	 * Book id used for bookmarks, notes, cache folders and cloud requests. It stays null when a
	 * file is opened from outside without an id; cloud requests, saved bookmarks and the recent
	 * list are then skipped, and the note parsers name their files with an MD5 of the book path
	 * instead.
	 */
	protected String ssId;// 电子书ID
	/**
	 * True when launched with the fromJCXT extra. onPause then leaves the recent-books list alone,
	 * and rebuildReaderExActivity passes the flag on to the new instance.
	 */
	private boolean fromOut;

    // 是否分享了笔记
    private int share_note;
	/**
	 * User whose shared notes are being fetched; getShareNoteFromCloud sets it just before
	 * cloudUserData(6) puts it into the intent.
	 */
	private String queryUserName = "";
	/**
	 * Path of the current user's note file as last set by an init*NoteXmlParser method.
	 * NoteHandler case 3 reloads from it when the user returns to own notes.
	 */
	protected String nowUserNotePath;
	/**
	 * For the PDF-like types (51, 2, 100), getBookInfo runs initNoteXmlParser first, which stores
	 * <id>.ann here, and then initPdfNoteXmlParser, which moves nowUserNotePath to <id>_txt.ann.
	 * Both files are reloaded when the user returns to own notes.
	 */
	protected String nowUserOldNotePath;

    // 文档的工作目录
    private String                  workSpace;
	/**
	 * False while another user's shared notes are shown. Note editing is then refused with a
	 * toast, and CloudNotifyReceiver reloads only note files whose dshare flag matches this state.
	 */
	private boolean isMyNote = true;
	/**
	 * Set when the reader runs for a user other than the logged-in one (extra read). cloudUserData
	 * forwards it together with extraCloudSvr in every service intent.
	 */
	private String extraUserName = "";
	private String extraCloudSvr = "";
	protected boolean extraRead;
	private pdzParser pdfparser;
	private double limit = 7.0;
	/**
	 * Screen-off choice from the settings: 0 keeps the system timeout, 1, 2 and 3 mean 5, 10 and
	 * 30 minutes, and 100 is written as -1. onResume and onScreenCloseModeChange apply it.
	 */
	private int mScreenCloseMode;
	/**
	 * Result of the last font zoom hint: 100 or -100 after a normal step, 1 or -1 when the largest
	 * or smallest size was reached. The settings popup gets it to enable its zoom buttons.
	 */
	private int mZoomFontState = 100;
	private ContentResolver c;
	/**
	 * System screen-off timeout read in initConfig and written back in onPause. It stays -1 when
	 * the setting cannot be read, and then no timeout is written at all.
	 */
	private int oldScreenTimeout = -1;
	// 阅读模式(0:日间模式；1：夜间模式)
	private int mReadMode = 0;
	/**
	 * Set by onReadModeChange. The next handler message 105, sent after the curl view redraws,
	 * clears it and switches the EPUB seek bar and top button images to the new mode.
	 */
	private boolean mReadModeChanged;
	/**
	 * Page type and page number passed in the intent as page_type and page_no. When both are
	 * positive, getDefaultBookmark opens there instead of at the saved bookmark, and a rebuild
	 * passes them on.
	 */
	private int mExtraPageType;
	private int mExtraPageNo;
	private View lightnessView;
	/**
	 * Pen widths for the three line-size choices. The line-size popup reports an index into this
	 * array, but the saved noteLineSize setting holds the width itself, which is why
	 * setNoteLineSize compares widths.
	 */
	private int[] lineSizes = new int[] { 2, 5, 10 };
	private boolean mViewNote = true;
	/**
	 * Cleared while EPUB pages are being counted in the page view, so onPrepareOptionsMenu hides
	 * the go-to-page item; handler message 115 sets it again.
	 */
	private boolean isShowGotopageItem = true;
	/**
	 * Set only by initCurlMember when the screen is wider than it is tall. Two-page curl mode then
	 * halves the page width and disables notes.
	 */
	private boolean showTwoPages;
	private ButtonClickListener mClickedListener;
	private static final int INFORULEFILE_DOWNLOAD_FINISHED = 113;
	private static final int LOAD_TOTAL_PAGE_FINISHED = 115;

	/**
	 * The intent's fromType: 1 online, 2 a book whose path is in extInfo, 3 photo upload, any
	 * other value a library book. viewBookInfo shows online books as read online.
	 */
	protected int bookFromType;

	/**
	 * Catalog XML written by the worker thread of downloadCat and read by GetCatalog. It stays
	 * null until that thread has run, and GetCatalog then returns without adding any rows.
	 */
	private File catFile;// 电子书目录文件

	/** 搜索关键字输入框 */
	EditText edtSearchKey;
	    // ePub保存阅读记录
	    private EpubParser epubParser;
	private File homeFolder;// 程序工作主目录
	/**
	 * InfoRule.dat, which describes the page types of a type 51 book. getPdgInfo finds it inside a
	 * local PDG folder, or downloadInfoRuleDat downloads it into online_cache/<id>.
	 */
	private File infoRuleFile;
	/**
	 * Parallel arrays filled by judgeUserBinding: entry i holds one library's id and its binding
	 * number, handed to BitmapManager for bound PDG books.
	 */
	private int[] libBindingNums;
	private int[] libIds;
	private List<Map<String, Object>> lineSizeList;
	private ProgressBar loadingImg;
	private String mBookPath;
	private NoteXmlParserEpub mEpubNoteXmlParser;// Epub笔记读写解析器
	/**
	 * PageTypeInfo for page types 1 to 9, built in getBookInfo and handed to ReaderViewEx. Type 6
	 * is replaced once the EPUB page count is known.
	 */
	private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
	private ImageButton mNoteActvBtn;
    private ImageButton
            mNoteCloseBtn,
            mNoteLineBtn,
            mNoteHighLtBtn,
            mNoteRectBtn,
            mNoteTagBtn,
            mNoteColorBtn,
            mNoteLiberalBtn,
            mNoteLineSizeBtn,
            mNoteUndoBtn,
            mNoteLinkBtn;//note
	private LinearLayout mNoteColorPaint;// 笔颜色选项:LinearLayout
	// 标注笔记
	private NoteContainer mNoteContainer;
	private LinearLayout mNoteLinePaint; // 笔宽选项的 LinearLayout
	private ImageButton mNoteListBtn;
	/**
	 * Created on the first tap of the note list button and then kept; later taps only refresh its
	 * settings before showing it.
	 */
	private NoteListPopupWindow mNoteListPopupWindow;
	private NotePopViewContainer mNotePopViewContainer;// Epub笔记视图
	//===============笔记模式工具辊==============
	private RelativeLayout mNoteToolsBar;
	private NoteView mNoteView;// Txt笔记视图
	private NoteDrawView mNoteViewEp;
	
	protected NoteXmlParser mNoteXmlParser;// 笔记读写解析器
	private PdfNoteView mPdfNoteView;// Pdf笔记视图
	private NoteXmlParserPdf mPdfNoteXmlParser;// Pdf笔记读写解析器
	private RelativeLayout mReadBackgroundLayout;
	private ImageButton mReadSettingsBtn;
	private TagEditor mTagEditor;
	private TagEditorPdf mTagEditorPdf;
	/**
	 * Page count of the open book; body pages are numbered from startPage up to this value.
	 */
	protected int mTotalPage=0;// 阅读内容的总页码数
	private ImageButton mZoomInBtn;
	private ImageButton mZoomOutBtn;
	/**
	 * Saved bookmark for EPUB/TXT, loaded in openEpub before the book is paginated so the saved
	 * font size applies. getDefaultBookmark uses it instead of querying again for those types.
	 */
	private Map<String, Object> mapDefaultBookmark;
	private List<Map<String, Object>> oldNoteList;
	/**
	 * Fingerprint of the user's note file taken when the book opens. cloudUserData compares it on
	 * upload and sends up_note 0 when the file is unchanged.
	 */
	private String openBookNoteMd5;// 打开电子书时，记录下当时的笔记备份文件MD5
	/**
	 * The same fingerprint for the .ann file of PDF-like books, whose main notes live in the
	 * _txt.ann file; it decides up_oldnote.
	 */
	private String openBookOldNoteMd5;//打开电子书时，记录当时的笔记文件
	private PageInfo openBookPI;
	// page info
	private HashMap<Integer, Integer> pageInfo=null;

    // 内容的解析器
    private PdgParserEx             parser;
	/**
	 * Absolute path of <home>/pdf_cache. Decrypted PDZ output is written here, and deletePdfCache
	 * empties the folder when a PDF-like book is closed with Back.
	 */
	private String pdfCacheFile;
	/**
	 * Page counts per type (1 to 9), plus the first and last body page numbers found by getPdgInfo
	 * in a local PDG folder.
	 */
	private PdgInfo pdgInfo;
	private int pointX;
	private int pointY;
	private RelativeLayout readExLayout;
	/**
	 * Registered in onResume and unregistered in onPause, so cloud notifications are handled only
	 * while the reader is in the foreground.
	 */
	private CloudNotifyReceiver rnfReceiver;
	private double screenInches;
	private String searchKey;
	// 设置底部工具栏进度条
	private SeekBar seekBar;// pdf
	
	private SeekBar seekBarEp;// epub
	private SeekBar seekBarEpNight;// epub
	private SeekBar seekBarNight;// pdf
	private ReaderApplication ssreader;
	/**
	 * First body page number. Seek bar progress is the page minus startPage, so with startPage 5,
	 * page 5 is progress 0.
	 */
	private int startPage;
	private TextView textBookName;
	private TrianglePopWindow trianglePopWindow;
	/**
	 * Maps the position of a page-type row in the catalog to its page type number; getPageType
	 * fills it and GetCatalog reads it.
	 */
	private HashMap<Integer, Integer> validPageType;

	protected ReaderViewEx mReaderViewEx;// 文本阅读视图
	private CurlView mCurlView;
	private GridInputProcessorCurl mInputProcessorCurl;
	protected BitmapProvider mBitmapProvider;// Epub图片阅读视图
	/**
	 * Page source shared by both viewing modes. Every open path sets the file path, count, parser
	 * and types here before the views ask it for pages.
	 */
	private BitmapManager bmManager;// 图片视图管理器

	/**
	 * Attached to the zoom buttons only when the book is shown in ReaderViewEx (mState other than
	 * 1).
	 */
	private View.OnClickListener mZoomIn = new View.OnClickListener() {
		public void onClick(View v) {
			mReaderViewEx.zoomIn();
		}
	};

	private View.OnClickListener mZoomOut = new View.OnClickListener() {
		public void onClick(View v) {
			mReaderViewEx.zoomOut();
		}
	};

	/**
	 * Main-thread handler. Worker threads and view callbacks post numbered messages here so that
	 * view changes happen on the UI thread. onPause removes every pending message, so nothing
	 * queued before a pause runs after it.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Posted by sendInitialMessage at the end of onCreate, so getBookInfo runs only after
			// onCreate has returned and all views are set up.
			case 100:
				getBookInfo();
				break;
			// 所有书籍信息
			case 101:
				if (mState == 1) {
					mBitmapProvider.initBookPageCount();
				}
				// The open path already set bmManager's count. The seek bar range is that count
				// minus startPage: 300 pages from page 1 give a range of 0 to 299.
				int totalPage = bmManager.getCount();
				if (mBookType == 101
						|| mBookType == 102) {
					seekBarEp.setMax(totalPage - startPage);
				} else {
					seekBar.setMax(totalPage - startPage);
					seekBarNight.setMax(totalPage - startPage);
				}

				if (mBookType == 101
						|| mBookType == 102)
					setSeekBar(6, 1, totalPage);

				// Skipped after onStop; otherwise the saved position is restored and the catalog
				// file is fetched in the background.
				if (!mStop) {
					getDefaultBookmark();
					downloadCat();
				}
				break;
			// 当前阅读书籍信息
			case 102:
				// Sent by onActionPageInfoChange with the page type boxed in obj, the page number
				// in arg1 and the page count in arg2.
				if (mState == 1) {
					int pt = (Integer) msg.obj;

					// Only curl mode takes the page count from this message; the page view gets it
					// from loadTotalPageThread or from the open path.
					mTotalPage = msg.arg2;

					// 使用seekBar显示总页数
					setSeekBar(pt, msg.arg1, msg.arg2);

					// PDF-like books also move the note overlay to the new page.
					if (mBookType != 101
							&& mBookType != 102) {
						if (mPdfNoteView != null)
							mPdfNoteView.setCurrentPageTypeInfo(pt, msg.arg1);
						updatePdfNoteView(pt, msg.arg1, false);
					}
				} else {
					// Page view: the bar is enabled again, since the page count is known once page
					// info arrives.
					int pt = (Integer) msg.obj;
					setSeekBar(pt, msg.arg1, msg.arg2);
					seekBar.setEnabled(true);
				}

				break;
			// 加载loading状态
			case 104:
				// arg1 of 0 (View.VISIBLE) shows the spinner; any other value, such as
				// View.INVISIBLE from onResume, hides it.
				viewLoadingBar(msg.arg1);
				break;

			// Redraw request from the curl bitmap provider. After a day/night switch, the first
			// redraw also updates the seek bar and the button images.
			case 105:
				if (!mStop && mState == 1) {
					mCurlView.onDrawView();
					if (mReadModeChanged) {
						mReadModeChanged = false;
						setSeekBarVisble(mReadMode);
						setImageButtonBmp();
					}
				}
				break;

			// 书籍错误
			case 106:
				// The {1} placeholder of the error string is replaced by arg1 before the toast,
				// and the reader closes.
				viewLoadingBar(0);
				String tip = getString(Res.getResourceId(mContext, "string",
						"book_load_error"));
				tip = tip.replace("{1}", msg.arg1 + "");
				Toast.makeText(ReaderEx.this, tip, Toast.LENGTH_SHORT).show();
				ReaderEx.this.finish();
				break;
			// Used by showHintMessage so the page-count thread and the zoom handlers can show a
			// toast without touching views from another thread.
			case 107:
				String sMsg = (String) msg.obj;
				Toast.makeText(ReaderEx.this, sMsg, Toast.LENGTH_SHORT).show();
				break;
			// Left and top of the shown page image, from onImgInfoChange.
			case 108:
				if (mPdfNoteView != null) {
					mPdfNoteView.setImgPos(msg.arg1, msg.arg2);
				}
				break;
			// Reloads text notes from the path in obj.
			case 109:
				String notePath = (String) msg.obj;
				reloadNoteFile(notePath);
				break;
			// Sent by setCurrentPageAndSeekBar with the page in arg1 and the total in arg2. Curl
			// mode only resizes the bars; the page view repositions the EPUB bar.
			case 110:
				if (mState == 1) {
					if (mBookType == 101
							|| mBookType == 102) {
						if (seekBarEp != null) {
							seekBarEp.setMax(msg.arg2);
						}
					} else {
						if (seekBar != null) {
							seekBar.setMax(msg.arg2);
							seekBarNight.setMax(msg.arg2);
						}
					}
				} else {
					if (mBookType == 101
							|| mBookType == 102) {
						setSeekBar(6, msg.arg1, msg.arg2);
					}
				}
				break;

			// obj is the PageInfo of the shown page, and arg1 and arg2 give the bitmap size the
			// overlay should scale to.
			case 111:
				if (mPdfNoteView != null) {
					// 获得PDF当前图片的尺寸
					PageInfo pi = (PageInfo) msg.obj;
					if (pi != null) {
						final int width = msg.arg1;
						final int height = msg.arg2;
						mPdfNoteView.setImgInfo(width, height);
						mPdfNoteView.update(pi.pageType, pi.pageNo);
					}
				}
				break;
			// Sent once InfoRule.dat is present for an online type 51 book. Each page type count
			// comes from the file, but a type missing from the server's pageInfo is forced to 0; a
			// file count of 4 for type 3 becomes 0 if resData has no type 3. The body count (type
			// 6) becomes the total.
			case 113:
				if (mReadType == 1
						&& mBookType == 51) {
					if (infoRuleFile != null && infoRuleFile.exists()) {
						int[] pageInfoEx = pdfparser
								.getPdgPageInfo(infoRuleFile.getAbsolutePath());
						int size = pageInfoEx.length;
						// Index 0 of the array is skipped; page types start at 1.
						for (int i = 1; i < size; i++) {
							Integer pages = resData.pageInfo.get(i);
							int page = pageInfoEx[i];
							if (pages == null && page > 0)
								page = 0;
							pageInfo.put(i, page);
						}
						mTotalPage = pageInfo.get(6);
					}
				}
				break;

			// Sent when the page view learns the EPUB page count. It unlocks the catalog button,
			// the seek bars and the go-to-page item that loadTotalPageThread disabled.
			case 115:
				categoryButton.setEnabled(true);
				initViewButton();
				seekBar.setEnabled(true);
				seekBarNight.setEnabled(true);
				isShowGotopageItem = true;
				break;
			}
		}
	};

	/**
	 * Dispatches note toolbar clicks by comparing the view id with ids looked up by name through
	 * Res. The inner methods remember the chosen tool, colour and width in SharedPreferences.
	 */
	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			final int id = btn.getId();
			// Note mode starts only for own notes that are visible; otherwise a toast tells the
			// user to switch back to own notes or to show notes first.
			if (id == Res.getResourceId(mContext, "id", "go_note_button")) {
				if (!isMyNote)
					Toast.makeText(ReaderEx.this,
							Res.getResourceId(mContext, "string",
									"switch_note_tip"), Toast.LENGTH_SHORT)
							.show();
				else if (!mViewNote)
					Toast.makeText(ReaderEx.this,
							Res.getResourceId(mContext, "string",
									"view_note_tip"), Toast.LENGTH_SHORT)
							.show();
				else {
					// The overlay bitmap is created before the note toolbar replaces the top
					// toolbar, and the last tool, colour and width are restored before the
					// container is shown.
					mNoteView.setVisibility(View.VISIBLE);
					mNoteView.createOverlayBitmap();
					toolBarTop.setVisibility(View.GONE);
					mNoteToolsBar.setVisibility(View.VISIBLE);
					setNoteConfig();
					mNoteContainer.setVisibility(View.VISIBLE);
				}
			} else if (id == Res.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				noteCompleted();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				// Undo also leaves the exact-point model, so a half-placed point is not kept.
				mNoteContainer.undo();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLine")) {
				// Each tool button logs a usage event, selects its tool and leaves the exact-point
				// model.
				StatWrapper.onAnnoLine(ReaderEx.this);
				noteLineBtnSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id",
					"mNoteLiberalLine")) {
				StatWrapper.onAnnoLiberaline(ReaderEx.this);
				noteLiberalLineSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteRect")) {
				StatWrapper.onAnnoHighlight(ReaderEx.this);
				noteRectSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLink")) {
				StatWrapper.onAnnohLink(ReaderEx.this);
				noteLinkSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteTag")) {
				StatWrapper.onAnnoNote(ReaderEx.this);
				noteTagSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteHighLt")) {
				StatWrapper.onAnnoBrush(ReaderEx.this);
				noteHighLtSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteColor")) {
				StatWrapper.onAnnoChangeColor(ReaderEx.this);
				showNoteColorPopup(btn);
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLineSize")) {
				StatWrapper.onAnnoChangeLine(ReaderEx.this);
				showNoteLineSizePopup(btn);
			}
		}

		// Restores the saved note settings. GetConfig returns 0 for a key never saved, so 0 means
		// use the defaults: line tool, blue, middle width. Style values 1 to 6 are the same
		// numbers the select methods store in mNoteStyle.
		private void setNoteConfig() {
			int noteStyle = GetConfig("noteStyle");
			if (noteStyle != 0) {
				switch (noteStyle) {
				case 1:
					noteHighLtSelected();
					break;
				case 2:
					noteTagSelected();
					break;
				case 3:
					noteLineBtnSelected();
					break;
				case 4:
					noteRectSelected();
					break;
				case 5:
					noteLiberalLineSelected();
					break;
				case 6:
					noteLinkSelected();
					break;
				default:
					break;
				}
			} else
				noteLineBtnSelected();

			// A saved colour keeps its alpha; the default is 0x800000ff, which is blue with alpha
			// 0x80.
			int noteColor = GetConfig("noteColor");
			if (noteColor != 0)
				setNoteColorSelected(noteColor);
			else
				noteColorBluSelected();

			// 0 means no width was saved, so lineSizes[1] is used and saved.
			int noteLineSize = GetConfig("noteLineSize");
			if (noteLineSize != 0)
				setNoteLineSize(noteLineSize);
			else
				noteDefaultLineSize();
		}

		// Highlighter: a square-capped 20 px stroke. The width panel is hidden because this width
		// is fixed.
		private void noteHighLtSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.SQUARE, 20f);
			mNoteView.mNoteStyle = 1;
			int resId = Res.getResourceId(mContext, "drawable",
					"note_highlt_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_highlt_down_night");
			mNoteHighLtBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 1);
		}

		// Tag notes draw no stroke, so the paint is left as it is and only the style and the icon
		// change.
		private void noteTagSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.mNoteStyle = 2;
			int resId = Res.getResourceId(mContext, "drawable", "note_tag_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_tag_down_night");
			mNoteTagBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 2);
		}

		// Links draw round-capped strokes at the current pen width.
		private void noteLinkSelected() {
			setBtnsDefaultBg();
			int resId = Res
					.getResourceId(mContext, "drawable", "note_link_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_link_down_night");
			mNoteLinkBtn.setImageResource(resId);
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.GONE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 6;
			SaveConfig("noteStyle", 6);
		}

		// Rectangles are filled rather than stroked, so the paint style switches to FILL with the
		// current pen width.
		private void noteRectSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.FILL, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 4;
			int resId = Res
					.getResourceId(mContext, "drawable", "note_rect_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_rect_down_night");
			mNoteRectBtn.setImageResource(resId);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle", 4);
		}

		// Free lines use the pen width, so the width panel is shown along with the colour panel.
		private void noteLiberalLineSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 5;
			int resId = Res.getResourceId(mContext, "drawable",
					"note_freeline_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_freeline_down_night");
			mNoteLiberalBtn.setImageResource(resId);
			SaveConfig("noteStyle", 5);

		}

		// The chosen colour comes back through onNoteAttrChange type 1, which is why the popup
		// gets this activity as its listener.
		private void showNoteColorPopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(
					ReaderEx.this, "layout", "note_color_dlg"), null);
			NoteColorPopupWindow ncw = new NoteColorPopupWindow(ReaderEx.this,
					v, popupView);
			ncw.setReaderViewActionListener(ReaderEx.this);
			ncw.changeBackground(mReadMode);
			ncw.setReadMode(mReadMode);
			ncw.initViews();
			ncw.show();
		}

		// The list is rebuilt from lineSizes each time; the popup reports the chosen row index
		// through onNoteAttrChange type 2.
		private void showNoteLineSizePopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(
					ReaderEx.this, "layout", "note_line_size_dlg"), null);

			lineSizeList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < lineSizes.length; i++) {
				Map<String, Object> line = new HashMap<String, Object>();
				line.put("lineSize", lineSizes[i]);
				lineSizeList.add(line);
			}
			BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(
					ReaderEx.this, lineSizeList);
			NoteLineSizePopupWindow nlsw = new NoteLineSizePopupWindow(
					ReaderEx.this, v, popupView);
			nlsw.setReaderViewActionListener(ReaderEx.this);
			nlsw.setNoteLineSizeAdapter(adapter);
			nlsw.changeBackground(mReadMode);
			nlsw.setReadMode(mReadMode);
			nlsw.initViews();
			nlsw.show();
		}

		// 设置笔记颜色，0xAARRGGBB，按钮背景使用不透明色
		private void setNoteColorSelected(int color) {
			// The button is forced opaque with 0xff000000 while the pen keeps the saved alpha:
			// 0x800000ff shows as 0xff0000ff on the button but paints half-transparent.
			mNoteColorBtn.setBackgroundColor(0xff000000 | color);
			mNoteView.mColorStyle = color;
			mNoteView.mPaint.setColor(color);
		}

		private void noteColorBluSelected() {
			mNoteColorBtn.setBackgroundColor(Color.BLUE);
			mNoteView.mColorStyle = 0x800000ff;
			mNoteView.mPaint.setColor(0x800000ff);
			SaveConfig("noteColor", 0x800000ff);
		}

		private void noteDefaultLineSize() {
			// The default width is lineSizes[1], which is 5. It is saved so the next session
			// restores it.
			mNoteView.setmPenWidth(lineSizes[1]);
			if (mReadMode == 1)
				mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
						mContext, "drawable", "note_line_size2_night"));
			else
				mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
						mContext, "drawable", "note_line_size2"));
			SaveConfig("noteLineSize", lineSizes[1]);
		}

		// Picks the icon by comparing the saved width with the entries of lineSizes; any width
		// other than the first two gets the third icon. The width is not saved again here because
		// it was just read from the settings.
		private void setNoteLineSize(int size) {
			mNoteView.setmPenWidth(size);
			if (size == lineSizes[0]) {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size1_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size1"));
			} else if (size == lineSizes[1]) {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size2_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size2"));
			} else {
				if (mReadMode == 1)
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size3_night"));
				else
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(
							mContext, "drawable", "note_line_size3"));
			}
		}

		private void noteLineBtnSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND,
					mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 3;
			int resId = Res
					.getResourceId(mContext, "drawable", "note_line_down");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_line_down_night");
			mNoteLineBtn.setImageResource(resId);
			SaveConfig("noteStyle", 3);
		}

		// Resets all six tool icons to their unselected images for the current day or night mode,
		// before the chosen tool sets its pressed image.
		private void setBtnsDefaultBg() {
			int resId = Res.getResourceId(mContext, "drawable", "note_line");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_line_night");
			mNoteLineBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_highlt");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_highlt_night");
			mNoteHighLtBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_rect");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_rect_night");
			mNoteRectBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_tag");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable", "note_tag_night");
			mNoteTagBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_freeline");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_freeline_night");
			mNoteLiberalBtn.setImageResource(resId);

			resId = Res.getResourceId(mContext, "drawable", "note_link");
			if (mReadMode == 1)
				resId = Res.getResourceId(mContext, "drawable",
						"note_link_night");
			mNoteLinkBtn.setImageResource(resId);

		}
	};

	/**
	 * Builds the note list popup on first use and records whether the older note file has entries.
	 * Each tap refreshes mode, visibility and user name, and asks the cloud service for sharing
	 * info (operation 4).
	 */
	private View.OnClickListener mNoteListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mNoteListPopupWindow == null) {
				mNoteListPopupWindow = new NoteListPopupWindow(ReaderEx.this,
						noteHandler, mNoteXmlParser);
				mNoteListPopupWindow.setPdfNoteXmlParser(mPdfNoteXmlParser);
				mNoteListPopupWindow.setNoteShared(share_note == 1);
				mNoteListPopupWindow.setBookType(mBookType);
				mNoteListPopupWindow.setPdfNoteView(mPdfNoteView);

				oldNoteList = new ArrayList<Map<String, Object>>();
				mNoteXmlParser.getNoteList(oldNoteList, null);
				if (oldNoteList != null && oldNoteList.size() > 0)
					mNoteListPopupWindow.setHasOldNote(true);
			}
			mNoteListPopupWindow.setReadMode(mReadMode);
			mNoteListPopupWindow.setReaderViewActionListener(ReaderEx.this);
			mNoteListPopupWindow.setViewNote(mViewNote);
			StatWrapper.onAnnoList(ReaderEx.this);
			cloudUserData(4);
			String userName = UsersUtil.getCurUserName();
			mNoteListPopupWindow.setUserName(userName);
			// Sharing needs a registered user; an empty name or unRegister hides the share button.
			if (userName != null && userName.length() > 0
					&& !userName.equalsIgnoreCase("unRegister"))
				mNoteListPopupWindow.showShareMyNoteButton(View.VISIBLE);
			else
				mNoteListPopupWindow.showShareMyNoteButton(View.GONE);
			mNoteListPopupWindow.showNoteList(v);
		}
	};

	/**
	 * Lets ReaderViewEx open the go-to-page dialog (id 2).
	 */
	private ReaderViewEx.OnGoToPageListener gotoPageListener = new ReaderViewEx.OnGoToPageListener() {
		@Override
		public void showGotoPageDialog() {
			showDialog(2);
		}

	};

	protected TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checks the page number as it is typed. Blank text is ignored, and a non-number only
			// gets a toast, leaving the final check to goPageNumOKClick.
			if (s != null) {
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();

				if (tempValue == null || tempValue.length() <= 0)
					return;

				int pageNo = 0;
				try {
					pageNo = Integer.parseInt(tempValue);
				} catch (NumberFormatException e) {
					Toast.makeText(
							ReaderEx.this,
							getString(Res.getResourceId(mContext, "string",
									"input_page_no_error")),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// An out-of-range number loses the character before the cursor. With 120 pages,
				// typing 5 after 12 gives 125 with the cursor at 3, so delete(2, 3) brings back
				// 12. A single character (cursor at 1) is left alone, so 0 is rejected only on OK.
				// setText re-enters this watcher, which then sees a valid value and stops.
				if ((pageNo > mTotalPage || pageNo <= 0) && editStart > 1
						&& editEnd >= editStart) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputPageNo.setText(s);
					inputPageNo.setSelection(tempSelection);
					Toast.makeText(
							ReaderEx.this,
							getString(Res.getResourceId(mContext, "string",
									"input_page_no_error")),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private View.OnClickListener mReadSettingsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showReadSettingsView(v);
		}

	};


	/**
	 * Epub 内容的边距参数
	 */
	private EpubContentMarginParam myEpubContentMarginParam;

	/**
	 * Fixed margins around EPUB text, chosen by setEpubMarginValues. openEpub converts left and
	 * right with dp2px on phones only, and several toolbar offsets are computed from these values.
	 */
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
     * Resizes the EPUB output whenever the curl view is resized. In two-page mode each page gets
     * half the width, so a 1280x800 view asks for 640x800 before setEpubOutputSize takes the
     * margins off.
     */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            if (showTwoPages) {
                mCurlView.setViewMode(2);
                // Margins of 1e-05 leave the page filling the whole view.
                mCurlView.setMargins(1e-05F, 1e-05F, 1e-05F, 1e-05F);
                setEpubOutputSize(w / 2, h);
            } else {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(1e-05F, 1e-05F, 1e-05F, 1e-05F);
                setEpubOutputSize(w, h);
            }
        }
    }

    /**
     * Order matters. Saved settings decide mState, which picks the views. The screen size is read
     * before the margins. Views are found before listeners are set and before the toolbar tag is
     * read. In curl mode the book type is read from the intent before the curl members are built.
     * The book itself opens later, through message 100.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.getResourceId(this, "layout", "reader_ex"));
        mContext = this;
        homeFolder = ConstantModule.homeFolder;
        initConfig();//初始化配置文件值
        setScreenWidthAndHeightValue();//获取当前分辨率
        getScreenInches();//获取屏幕大小
        setEpubMarginValues();//设置Margin值
        initMember();
        injectViews();

        // The top toolbar's tag carries the screen type from the layout; a non-empty tag replaces
        // the default 101 that changeToNight and changeToNormal test.
        String type = toolBarTop.getTag().toString();
        if (!TextUtils.isEmpty(type)) {
            mScreenType = Integer.valueOf(type);
        }
        initSetPar();
        initListener();

        if (mState == 1) {
            initmBookType();
            initCurlMember();
        } else {
            mZoomInBtn.setOnClickListener(mZoomIn);
            mZoomOutBtn.setOnClickListener(mZoomOut);
            if (mBookType == 101 || mBookType == 102) {
                mBitmapProvider = new BitmapProvider(this);
                mBitmapProvider.setActionListener(this);
                mBitmapProvider.setBitmapManager(bmManager);
                mBitmapProvider.setScreenSize(screenWidth - 1, screenHeight - 1);
                setBookSideBitmap(mReadMode);
            }
        }
        setReadViewVisibility();
        // Restores the overlay alpha; a value never saved reads as 0.
        mAlpha = GetConfig("Alpha");
        lightnessView.getBackground().setAlpha(mAlpha);
        sendInitialMessage();
    }

    /**
     * The diagonal in inches is the square root of (width/xdpi)^2 + (height/ydpi)^2. For 1080x1920
     * at 440 dpi both ways, 2.45^2 + 4.36^2 is about 25.1, giving about 5.0 inches. That is below
     * limit 7.0, so the device counts as a phone (0).
     */
    private void getScreenInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        screenInches = Math.sqrt(x + y);// 屏幕尺寸
        //小于limit默认为手机，否则为pad
        if (screenInches < limit) {
            mScreenIches = 0;    //手机
        } else {
            mScreenIches = 1;    //pad
        }
    }

    /**
     * Stored in the static screenWidth and screenHeight, so every instance and other classes see
     * the size measured by the latest onCreate.
     */
    private void setScreenWidthAndHeightValue() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; //当前绘制区域
        screenHeight = metric.heightPixels;


    }

    /**
     * Pixel margins for EPUB text, as left/top/right/bottom: 20/45/20/40 on phones and 30/50/30/61
     * on larger screens.
     */
    private void setEpubMarginValues() {
        int epubContentMarginLeft, epubContentMarginTop, epubContentMarginRight, epubContentMarginBottom;
        if (mScreenIches == 0) {
            epubContentMarginLeft = 20;
            epubContentMarginTop = 45;
            epubContentMarginRight = 20;
            epubContentMarginBottom = 40;
        } else {
            epubContentMarginLeft = 30;
            epubContentMarginTop = 50;
            epubContentMarginRight = 30;
            epubContentMarginBottom = 61;
        }
        myEpubContentMarginParam = new EpubContentMarginParam(epubContentMarginLeft, epubContentMarginTop, epubContentMarginRight,
                epubContentMarginBottom);
    }

    /**
     * States 0 and 2 show ReaderViewEx; state 1 shows the curl view and hides ReaderViewEx.
     */
    private void setReadViewVisibility() {
        if (mState == 0 || mState == 2) {
            mReaderViewEx.setVisibility(View.VISIBLE);
        } else if (mState == 1) {
            mCurlView.setVisibility(View.VISIBLE);
            mReaderViewEx.setVisibility(View.GONE);
        }
    }

    /**
     * All four seek bars share this activity as their listener, so onProgressChanged and the
     * tracking callbacks branch on mBookType, not on which bar moved.
     */
    private void initListener() {
        mReaderViewEx.setActionListener(this);
        mReaderViewEx.setGoToPageListener(gotoPageListener);
        mNoteActvBtn.setOnClickListener(mNoteListener);
        mNoteCloseBtn.setOnClickListener(mNoteListener);
        mNoteLineBtn.setOnClickListener(mNoteListener);
        mNoteHighLtBtn.setOnClickListener(mNoteListener);
        mNoteRectBtn.setOnClickListener(mNoteListener);
        mNoteTagBtn.setOnClickListener(mNoteListener);
        mNoteColorBtn.setOnClickListener(mNoteListener);
        mNoteLiberalBtn.setOnClickListener(mNoteListener);
        mNoteLineSizeBtn.setOnClickListener(mNoteListener);
        mNoteUndoBtn.setOnClickListener(mNoteListener);
        mNoteLinkBtn.setOnClickListener(mNoteListener);
        mNoteListBtn.setOnClickListener(mNoteListListener);

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(this);
        seekBarNight.setOnSeekBarChangeListener(this);
        seekBarNight.setOnTouchListener(this);
        seekBarEp.setOnSeekBarChangeListener(this);
        seekBarEp.setOnTouchListener(this);
        seekBarEpNight.setOnSeekBarChangeListener(this);
        seekBarEpNight.setOnTouchListener(this);

        // mClickedListener is created in initMember, which onCreate runs before this method.
        bookmarksButton.setOnClickListener(mClickedListener);
        categoryButton.setOnClickListener(mClickedListener);
        prevPageButton.setOnClickListener(mClickedListener);
        nextPageButton.setOnClickListener(mClickedListener);
        readPageTip.setOnClickListener(mClickedListener);


    }

    /**
     * Links the note views, tag editors and containers to each other and to bmManager, which
     * therefore must already exist. It ends by applying the day or night look.
     */
    private void initSetPar() {
        mNoteView.setScreenProvider(this);
        mNotePopViewContainer.setmNoteView(mNoteView);
        mTagEditor.setNoteContainer(mNoteContainer);
        mTagEditor.setNoteView(mNoteView);
        mNoteView.setNoteContainer(mNoteContainer);
        mNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mNoteContainer.mToolBarBottom = toolBarBottom;
        mTagEditorPdf.setPdfNoteView(mPdfNoteView);
        mPdfNoteView.setBitmapManager(bmManager);
        mPdfNoteView.setTagEditor(mTagEditorPdf);
        mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mPdfNoteView.setScreenProvider(this);

        mNoteViewEp.setReadModel(mState);
        mNoteViewEp.setScreenSize(screenWidth, screenHeight);
        mNoteViewEp.setActionListener(this);
        mNoteView.setmNoteHandler(noteHandler);
        mNoteContainer.setmNoteView(mNoteView);
        if (mBookType == 101 || mBookType == 102) {
            mReaderViewEx.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
        bmManager.updateScreenInfo(screenWidth, screenHeight);

        mReaderViewEx.setBitmapManager(bmManager);
        mReaderViewEx.setScreenWH(screenWidth, screenHeight);

        mReadSettingsBtn.setOnClickListener(mReadSettingsClickListener);
        // mReadMode was read from the settings in initConfig.
        if (mReadMode == 1) {
            changeToNight();
        } else {
            changeToNormal();
        }

    }

    /**
     * Reads the page mode. A -1 from getConfigOfKey means never saved and gives page view (0).
     * EPUB/TXT books (bookInfo types 1, 4, 5 and 13, or an outside .epub or .txt file) use the
     * separate key ReadModeEp, which defaults to curl mode (1).
     */
    private void initConfig() {
        mState = getConfigOfKey("ReadMode");//文本模式||图片模式
        if (mState == -1) {
            mState = 0;
        }
        try {
            c = getContentResolver();
            // Kept so that onPause and screen mode 0 can restore the system timeout; a missing
            // setting leaves oldScreenTimeout at -1.
            oldScreenTimeout = Settings.System.getInt(c, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {//获取屏幕睡眠时间失败
            Log.d("ReaderEx", "Error getting old screen timeout");
        }
        mScreenCloseMode = GetConfig("ScreenCloseMode");//常暗||常亮||默认
        mReadMode = GetConfig("ReadModeDayNight");//日间||夜间模式

        Intent intentParent = getIntent();
        Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
        if (null != bookInfo && (bookInfo.bookType == 1 || bookInfo.bookType == 4
                || bookInfo.bookType == 5 || bookInfo.bookType == 13)){
            mState = getConfigOfKey("ReadModeEp");
            if (mState == -1) {
                mState = 1;
            }
            if (mState == 1) {
                mDrawToolbarInPage = true;
            }
        }
        String action = intentParent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {//外部打开方式
            String bookPath = Uri.decode(intentParent.getDataString());
            if (bookPath.endsWith(".epub") || bookPath.endsWith(".txt")) {//外部打开epub txt书籍
                mState = getConfigOfKey("ReadModeEp");
                if (mState == -1) {
                    mState = 1;
                }
            }
        }
    }

    /**
     * Two-page mode is chosen only when the screen is wider than it is tall. It uses the curl2
     * view, BitmapProvider2 and half the width, so a 1280x800 screen gives a provider page of
     * 639x799.
     */
    private void initCurlMember() {
        if (screenWidth > screenHeight) {
            showTwoPages = true;
        }
        if (showTwoPages) {
            mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl2"));
        } else {
            mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl"));
        }
        mInputProcessorCurl = new GridInputProcessorCurl(this, mCurlView);
        mInputProcessorCurl.setActionListener(this);
        mInputProcessorCurl.setNoteView(mNoteViewEp);
        mInputProcessorCurl.setFromType(0);//epub
        if (showTwoPages) {
            mBitmapProvider = new BitmapProvider2(this);
        } else {
            mBitmapProvider = new BitmapProvider(this);
        }
        mBitmapProvider.setActionListener(this);
        mBitmapProvider.setBitmapManager(bmManager);

        if (showTwoPages) {
            mBitmapProvider.setScreenSize(screenWidth / 2 - 1, screenHeight - 1);
        } else {
            mBitmapProvider.setScreenSize(screenWidth - 1, screenHeight - 1);
        }

        // We use BitmapProvider as bitmap provider for our first
        // CurlView
        mCurlView.setBitmapProvider(mBitmapProvider);
        // CurlView size changed observer
        mCurlView.setSizeChangedObserver(new SizeChangedObserver());
        mCurlView.setAllowLastPageCurl(false);
        mCurlView.setBackgroundColor(0xFFFFFFFF);
        // Night mode paints blank pages dark; setReadModeDayOrNight sets this colour again later.
        if (mReadMode == 1) {
            mCurlView.setBlankPageColor(0xFF101010);
        }
        setBookSideBitmap(mReadMode);
        mNoteViewEp.setNoteProvider(mBitmapProvider);
    }

    /**
     * Only large screens (mScreenIches 1) draw book-edge bitmaps around the page; on phones all
     * four are cleared.
     */
    private void setBookSideBitmap(int mode) {
        if (mScreenIches == 1) {//pad才有书籍底板
            mBitmapProvider.setBackgroundRight(getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_right")));//右侧
            mBitmapProvider.setBackgroundTop(getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_top")));
            mBitmapProvider.setBackgroundBottom(getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_bottom")));
            mBitmapProvider.setBackgroundLeft(getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_left")));
        } else {
            mBitmapProvider.setBackgroundLeft(null);
            mBitmapProvider.setBackgroundRight(null);
            mBitmapProvider.setBackgroundTop(null);
            mBitmapProvider.setBackgroundBottom(null);
        }
    }

    /**
     * Sets button and seek bar visibility per book type. PDF-like books get bookmarks, notes and
     * the day or night PDF bar. EPUB/TXT hide the note, zoom and page buttons and use their own
     * bars and margins.
     */
    private void initViewButton() {
        if (mBookType != 101 && mBookType != 102) {
            bookmarksButton.setVisibility(View.VISIBLE);
            mNoteListBtn.setVisibility(View.VISIBLE);
            mNoteActvBtn.setVisibility(View.VISIBLE);
            if (mReadMode == 0) {
                seekBar.setVisibility(View.VISIBLE);
                seekBarNight.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.GONE);
                seekBarNight.setVisibility(View.VISIBLE);
            }
            seekBarEp.setVisibility(View.GONE);
            seekBarEpNight.setVisibility(View.GONE);
            if (mState == 1) {
                mZoomInBtn.setVisibility(View.GONE);
                mZoomOutBtn.setVisibility(View.GONE);
            }
        } else {
            bookmarksButton.setVisibility(View.VISIBLE);
            mNoteListBtn.setVisibility(View.GONE);
            mNoteActvBtn.setVisibility(View.GONE);
            mZoomInBtn.setVisibility(View.GONE);
            mZoomOutBtn.setVisibility(View.GONE);
            if (mState != 1) {
                readPageTip.setVisibility(View.GONE);
            }
            mReadSettingsBtn.setVisibility(View.VISIBLE);
            prevPageButton.setVisibility(View.GONE);
            nextPageButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            seekBarNight.setVisibility(View.GONE);
            setSeekBarVisble(mReadMode);
            setBottomBarStyle(mReadMode);
        }
    }

    /**
     * EPUB/TXT only. In curl mode the buttons shift by the bitmap's right margin plus the text
     * margin. On a phone with a bitmap margin of 0 and a left margin of 20, the category button's
     * left margin is 0 + 20 - 14 - (-13) = 19.
     */
    private void setTopButtonMargins(int style) {
        if (mBookType == 101 || mBookType == 102) {
            if (style == 0) {
                bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_sel"));
                mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
                categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
            } else if (style == 1) {
                bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_night_sel"));
                mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
                categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
            }
            setTopButtonLayout();
            if (mState == 1) {
                int left_Margin;
                if (mScreenIches == 0) {//手机
                    left_Margin = -13;
                } else {
                    left_Margin = 0;
                }
                ((ViewGroup.MarginLayoutParams) (bookmarksButton.getLayoutParams())).rightMargin = mBitmapProvider.getBmpMarginRight()
                        + myEpubContentMarginParam.right - 14;
                ((ViewGroup.MarginLayoutParams) (bookmarksButton.getLayoutParams())).leftMargin = 5;
                ((ViewGroup.MarginLayoutParams) (mNoteListBtn.getLayoutParams())).leftMargin = 5;
                if (mState == 1 && mScreenIches == 1) {
                    ((ViewGroup.MarginLayoutParams) (categoryButton.getLayoutParams())).topMargin = DisplayUtil.dp2px(this, 5);
                }
                ((ViewGroup.MarginLayoutParams) (categoryButton.getLayoutParams())).leftMargin = mBitmapProvider.getBmpMarginRight() + myEpubContentMarginParam.left
                        - 14 - left_Margin;
            }
        }
    }

    /**
     * Fixed dp sizes: 40x36 for the bookmark and settings buttons and 40x30 for the category
     * button, with the images scaled inside.
     */
    private void setTopButtonLayout() {
        ViewGroup.LayoutParams params_left = bookmarksButton.getLayoutParams();
        params_left.height = DisplayUtil.dp2px(this, 36);
        params_left.width = DisplayUtil.dp2px(this, 40);
        bookmarksButton.setLayoutParams(params_left);
        bookmarksButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams params_right = mReadSettingsBtn.getLayoutParams();
        params_right.height = DisplayUtil.dp2px(this, 36);
        params_right.width = DisplayUtil.dp2px(this, 40);
        mReadSettingsBtn.setLayoutParams(params_right);
        mReadSettingsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams params_center = categoryButton.getLayoutParams();
        params_center.height = DisplayUtil.dp2px(this, 30);
        params_center.width = DisplayUtil.dp2px(this, 40);
        categoryButton.setLayoutParams(params_center);
        categoryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Clears the toolbar backgrounds and places the EPUB bar inside the page margins. On a phone
     * the bottom margin is (40 - 29) / 2 + 29 = 34 with integer division; on a large screen in
     * page view it is 61 / 2 = 30.
     */
    private void setBottomBarStyle(int style) {
        setTopButtonMargins(style);
        toolBarTop.setBackgroundResource(0);
        if (toolBarBottom_bg != null) {
            toolBarBottom_bg.setBackgroundResource(0);
        }
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) seekBarEp.getLayoutParams();
        int marginB;
        if (mScreenIches == 0) {
            marginB = (myEpubContentMarginParam.bottom - 29) / 2 + 29;
        } else {
            if (mState != 1) {
                marginB = myEpubContentMarginParam.bottom / 2;
            } else {
                marginB = mBitmapProvider.getBmpMarginBottom() + myEpubContentMarginParam.bottom / 2;
            }
        }
        int marginR;
        if (mState != 1) {
            marginR = DisplayUtil.dp2px(this, myEpubContentMarginParam.right);
        } else {
            marginR = mBitmapProvider.getBmpMarginRight() + DisplayUtil.dp2px(this, myEpubContentMarginParam.right);
        }
        mp.rightMargin = marginR;
        mp.leftMargin = marginR;
        ((ViewGroup.MarginLayoutParams) (toolBarBottom.getLayoutParams())).bottomMargin = marginB;
        seekBarEp.setLayoutParams(mp);
        seekBarEpNight.setLayoutParams(mp);

    }
 	    
 		/**
 		 * EPUB/TXT show the day bar for style 0 and the night bar for style 1.
 		 */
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

		/**
		 * Finds views by resource name through Res. Page mode 2 (vertical sliding) uses a
		 * different ReaderViewEx from modes 0 and 1.
		 */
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
		
		/**
		 * Closes the PDZ parser and the note overlay. Non-EPUB books that have a note parser save
		 * notes in the background. In every other case the curl provider and the EPUB parser are
		 * released, and both steps are skipped while mPageModeChanged is set.
		 */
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
		/**
		 * Saves the shown position as the book's default bookmark and returns it. EPUB/TXT also
		 * store the font size, the font file and the first-word record, so the spot can be found
		 * again after pages are recounted; other books store 0 and empty strings. Nothing is saved
		 * without ssId, or while the page mode is being switched.
		 */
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
						// The page view needs the page number to look up word data; the curl
						// provider knows its own page.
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
		/**
		 * Used by onDestroy; clears mPageModeChanged once the flag has done its job.
		 */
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
		/**
		 * Restores the system screen timeout and drops queued handler messages so none run while
		 * paused. It then saves the bookmark and the recent-book entry and uploads changes
		 * (operation 2). The receiver registered in onResume is removed last.
		 */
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
			// Books opened with fromJCXT are not put into the recent list.
			if (!fromOut)
				setRecentRead(pi);
			cloudUserData(2);

			this.unregisterReceiver(rnfReceiver);

		}

		/**
		 * Applies the chosen screen timeout; mode 1, for example, writes 1000*60*5 = 300000 ms.
		 * Nothing is written when the original timeout could not be read, so there is always a
		 * value to restore.
		 */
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
			// A fresh receiver is made on each resume, paired with the unregister in onPause.
			rnfReceiver = new CloudNotifyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.CLOUD_NOTIFY");
			this.registerReceiver(rnfReceiver, filter);
			
			
			// View.INVISIBLE is not 0, so this hides the loading spinner.
			sendMessageLoading(View.INVISIBLE);
		}

		/**
		 * The HTTP client is bridged on each start and destroyed in onStop; clearing mStop lets
		 * the worker loops run again.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			httpClientProvider.bridge(this);
			mStop = false;
			mPause = false;
		}

		/**
		 * Cancels pending bitmap loads and sets mStop, which ends the loop of loadTotalPageThread.
		 */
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
		
		/**
		 * Decodes a drawable resource; used for the book-edge bitmaps.
		 */
		public Bitmap getResourcesBmp(int resId) {
			return BitmapFactory.decodeResource(getResources(), resId);
		}

		//发送队列缓读消息
		public void sendMessageLoading(int visible) {			
			// Posts message 104 so loading can be shown or hidden from any thread.
			Message msg = handler.obtainMessage();
			msg.what = 104;
			msg.arg1 = visible;
			handler.sendMessage(msg);
		}
		
		public void showHintMessage(String msgHint) {			
			// Posts message 107 so the toast is shown on the UI thread.
			Message msg = handler.obtainMessage();
			msg.what = 107;
			msg.obj = msgHint;
			handler.sendMessage(msg);
		}
		
			/**
			 * Default font paths under <home>/resources/fonts/; the main font and the ASCII font
			 * both start on the same file.
			 */
			protected void initFontInfo() {
				mFontName = "默认细黑体";
				mFontRootDir = homeFolder.getAbsolutePath()+"/resources/fonts/";
				mFontFilePath = mFontRootDir + "fzxh_GBK" + ".ttf";
				mFontNameEng="默认黑体";
				mFontFilePathEng = mFontRootDir + "fzxh_GBK" + ".ttf";
			}
		/**
		 * Creates the PDF cache folder and all the parsers and managers the open paths use.
		 * bmManager starts with a count of 50 until a book sets the real one; pageInfo starts at
		 * -1 for types 1 to 9 and pdgInfo at 0.
		 */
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
            // -1 in pageInfo marks a page type whose count is not known yet.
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

		/**
		 * Replaces the text note parser with one loaded from notePath and points the container and
		 * the list popup at it. setIsLoaded(false) makes reLoad read the new notes.
		 */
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
	
		/**
		 * Loads PDF overlay notes from notePath, then redraws the overlay for the page shown in
		 * whichever view is active.
		 */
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
		/**
		 * Opens only an existing file. The title is the file name after the last slash, and
		 * mupdf() does the actual opening, setting the book type to 100.
		 */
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
    
	/**
	 * Accepts file names ending in .pdg in any letter case; getPdgInfo uses it to list a PDG
	 * folder.
	 */
	class PdgFilter implements FilenameFilter{

		
		/**
		 * 根据给出的文件名，判断是不是 PDG文件
		 * @param filename 文件名
		 * @return true－ 是 ; false － 不是
		 */
		public boolean isPdg(String filename){
			// 转为小写
			filename = filename.toLowerCase();
			// 判断是不是PDG文件
			if(filename.endsWith(".pdg")){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean accept(File dir, String filename) {
			return isPdg(filename);
		}
		
	}
	
	/**
	 * Every PDF opened here becomes type 100. The static core is reused when the path is
	 * unchanged; otherwise the old core is destroyed first. The page count feeds mTotalPage and
	 * bmManager. On any exception the stack trace is printed and the earlier values stay.
	 */
	private void mupdf(String bookPath) {
	    mBookPath = bookPath;

        mBookType = 100;
        
        try {
            Log.d("ReaderEx", "mupdfCore:" + mupdfCore);
            if (mupdfCore == null || !bookPath.equals(mupdfCorePath)) {
                if (mupdfCore != null) {
                    mupdfCore.onDestroy();
                }
                mupdfCore = null;
                mupdfCore = new MuPDFCore(bookPath);
                mupdfCorePath = bookPath;
            }
            // The font path is set on every open, even when the core is reused.
            MuPDFCore.setFontFilePath(mFontFilePath);
            
            mTotalPage = mupdfCore.countPages();
    
            this.bmManager.setCount(mTotalPage);
            this.bmManager.setMupdfCore(mupdfCore);
    
            this.bmManager.setBookType(mBookType);
            if (mState == 1) {
                this.mBitmapProvider.setBookType(mBookType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	/**
	 * Used for type 4 PDZ files. It requests a certificate with onGetCertExUserId and validates it
	 * with CheckBookCert (parseCert 0 means valid), and onCheckBookKey may stop the open by
	 * returning null. The decrypted PDF is written to the cache (book.pdz becomes
	 * <pdf_cache>/book.pdz.pdf) and opened through openPdf, so the book then counts as type 100.
	 */
	private void openPdzCommon(String bookPath) {
	    BookCertInfo ci = null;
        ci = parser.getCertEx(bookPath, "1", onGetCertExUserId(), "1", "1", "com/elnoren/reader/document/BookCertInfo");
        
        CheckBookCert cbc = new CheckBookCert();
        if (cbc.parseParam(ci)) {
            if (cbc.parseCert(ci) == 0) {
                String bookKey = cbc.getBookKey();
                bookKey = onCheckBookKey(bookKey);
                if (bookKey != null) {
                    // 读取
                    getMetaData(bookPath);
                    
                    File pdzFile = new File(bookPath);
                    String inFileName = pdzFile.getName();
                    String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
                    parser.getOutputFileEx(bookPath, pdfFile, bookKey);
                    
                    openPdf(pdfFile);
                }
            }
        }
	}

    /**
     * Can be overridden; the default returns a fixed id string that is passed to getCertEx.
     */
    protected String onGetCertExUserId() {
        return "5110309462";
    }
    
    /**
     * Can be overridden; returning null stops the PDZ from opening.
     */
    protected String onCheckBookKey(String key) {
        return key;
    }

    /**
     * A missing file closes the reader with a toast. Type 4 goes through openPdzCommon. Other
     * types need a valid certificate and metadata with a positive page count before bmManager is
     * configured.
     */
    private void openPdz(String bookPath) {
		StatWrapper.onReadPdg(this);
		File pdzFile = new File(bookPath);
		if (!pdzFile.exists()) {
			Toast.makeText(this, getString(Res.getResourceId(mContext, "string", "file_not_exists")), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			workSpace = pdzFile.getParent();
			// The parser reads the type from the file itself.
			mBookType = parser.getBookType(bookPath);
			if (mBookType == 4) {
			    openPdzCommon(bookPath);
			} else if (!checkBookCert(bookPath)) {
				Toast.makeText(this, getString(Res.getResourceId(mContext, "string", "open_book_error")), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// getMetaData() handles only types 1 and 2; for any other type metaData stays
				// unset and nothing below runs.
				getMetaData();

				if (metaData != null) {
					int pages = metaData.getPageNum();
					if (pages > 0) {
						mTotalPage = pages;
						if (textBookName != null) {
							textBookName.setText(metaData.title);
							bmManager.setBookName(metaData.title);
						}
						bmManager.setFilePath(bookPath);
						bmManager.setCount(mTotalPage);
						bmManager.setParser(parser);
						bmManager.setPdfParser(pdfparser);
						bmManager.setBookKey(certData.getBookKey());
						if (mState == 1) {
							mBitmapProvider.setReadType(mReadType);
							mBitmapProvider.setBookType(mBookType);
						}
						bmManager.setReadType(mReadType);
						bmManager.setBookType(mBookType);
						bmManager.setHomeFolder(homeFolder);
					}
				}
			}
		}
	}
	
	/**
	 * A PDG book is a folder of page files, and getPdgInfo sets the type (50 or 51) and the page
	 * ranges. If a page file names a bound user, that user's library info must exist; otherwise
	 * judgeUserBinding returns 0 and opening stops, possibly after the login screen was started.
	 */
	private void openPdg(String bookPath) {
		StatWrapper.onReadPdg(this);
		workSpace = bookPath;
		getPdgInfo(bookPath);
		String userName = getUserName(bookPath);
		if (userName != null) {
			if (judgeUserBinding(userName) != 1) {
				return;
			} else {
				bmManager.setBindingType(1);
				bmManager.setLibInfo(libIds, libBindingNums);

				String bindingInfo = getBindingInfo(userName);
				String userNameAll = UsersUtil.getUserNameAll(userName, uniqueId);
				parser.setBindingInfo(bindingInfo);
				parser.setDid(uniqueId);
				parser.setUserName(userNameAll);

				pdfparser.setBindingInfo(bindingInfo);
				pdfparser.setDid(uniqueId);
				pdfparser.setUserName(userNameAll);
			}
		}
		// Type 51 reads its page counts from InfoRule.dat. Type 50 uses the lowest and highest
		// body page numbers, so files 000001 to 000250 give pages 1 to 250.
		if (mBookType == 51) {
			bmManager.setInfoRule(infoRuleFile);
			getPageInfo();
		} else if (mBookType == 50) {
			startPage = pdgInfo.startPage;
			mTotalPage = pdgInfo.endPage;
		}
		bmManager.setFilePath(bookPath);
		bmManager.setCount(mTotalPage);
		bmManager.setParser(parser);
		bmManager.setPdfParser(pdfparser);
		if (mState == 1) {
			mBitmapProvider.setReadType(mReadType);
			mBitmapProvider.setBookType(mBookType);
		}
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);

	}
	
	private String getBindingInfo(String userName) {

		return UsersUtil.getBindingInfo(userName, uniqueId);
	}
	
	/**
	 * Reads the bound user name from one page file: the first body page for type 50, or a file
	 * name taken from InfoRule.dat for type 51.
	 */
	private String getUserName(String bookPath) {
		// 在文件夹中，选取一个pdg文件
		String pdgName = null;
		if (mBookType == 50) {
			pdgName = PdgNameUtil.getPdgFileName(6, pdgInfo.startPage, 0);
		}else if (mBookType == 51) {
			pdgName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), 6, 1);
		}
		String pdgFile = bookPath + "/" + pdgName;
		return parser.getBindingInfo(pdgFile);
	}
	


	/**
	 * Returns 1 when the user's library info exists, and 0 for an empty name or missing info. When
	 * the info is missing, the login screen is started and this reader finishes. XML failures are
	 * ignored, leaving libIds as they were, and still return 1.
	 */
	private int judgeUserBinding(String userName) {
		int bookBindType = 0;
		if (userName != null && userName.length() > 0) {

			String userLibInfo = UsersUtil.getUserLibInfo(userName, uniqueId);

			if (userLibInfo == null) {
				startLoginView(userName);
				// 上面的login执行完了，当前类需要finish掉
				finish();
			} else {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// 禁止解析外部实体
					try {
						// Turns off general and parameter external entities for this parse; a
						// parser that rejects the features keeps its defaults.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// 解析器不支持时保持默认
					}
					UserLibInfoHandler handler = new UserLibInfoHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new ByteArrayInputStream(userLibInfo.getBytes())));

					ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();
					libInfoList = handler.libInfoList;
					int size = libInfoList.size();
					this.libIds = new int[size];
					this.libBindingNums = new int[size];
					for (int idx = 0; idx < size; idx++) {
						ULibInfo libInfo = libInfoList.get(idx);
						libIds[idx] = libInfo.id;
						libBindingNums[idx] = libInfo.bindnum;
					}
				} catch (Exception e) {
				}
				bookBindType = 1;
			}

		}

		return bookBindType;
	}

    /**
     * Opens Login with the user name, the origin and the book id; the callers finish this reader
     * right after.
     */
    protected void startLoginView(String userName) {
        Intent it = new Intent();
        it.setClass(this, Login.class);
        it.putExtra("loginType", 1);
        it.putExtra("userName", userName);
        it.putExtra("fromType", bookFromType);
        it.putExtra("ssid", ssId);
        this.startActivity(it);
    }

	/**
	 * 取pdg的起止页及各类型页数
	 */
	private void getPdgInfo(String pdgPath) {
		// Counts page files per page type (1 to 9) and tracks the lowest and highest number for
		// each type. The type 50 or 51 decision is taken per file, and the first file classed as
		// 51 stops the scan so that InfoRule.dat in the folder is used instead.
		File pdgFile = new File(pdgPath);
		PdgFilter filter = new PdgFilter();
		File[] lists = pdgFile.listFiles(filter);
		
		SparseIntArray minPageNo = new SparseIntArray();
		SparseIntArray maxPageNo = new SparseIntArray();
		for(int i = 0; i <= 9; i++){
			minPageNo.put(i, 0);
			maxPageNo.put(i, 0);
		}
		
		for(int i = 0; i < lists.length; i ++){
			// 取一张PDG
			File file = lists[i];
			String fileName = file.getName();
			// Each file sets mBookType again, so after a full scan the last file's class is the
			// one that stays.
			mBookType = PdgNameUtil.getBookType(fileName);
			if(mBookType == 51){
				break;
			}
			// PDG类型
			int pageType = PdgNameUtil.getPdgFileType(fileName);
			// PDG序号
			int pageNo = PdgNameUtil.getPdgFileNo(fileName);
			// 检查类型
			if(pageType > 0 && pageType <= 9){
				// +1
				int pages = pdgInfo.pageInfo.get(pageType);
				pdgInfo.pageInfo.put(pageType, pages + 1);
				// 检查最小序号
				int minNo = minPageNo.get(pageType);
				// 0 means no number yet, so the first file of a type is stored; files 000003 then
				// 000001 leave a minimum of 1.
				if(minNo > pageNo){
					minPageNo.put(pageType, pageNo);
				}else if(minNo == 0){
					minPageNo.put(pageType, pageNo);
				}
				// 检查最大序号
				int maxNo = maxPageNo.get(pageType);
				if(maxNo < pageNo){
					maxPageNo.put(pageType, pageNo);
				}
			}
		}
		
		// For type 50, only body pages (type 6) decide the start and end page.
		if (mBookType == 50) {
			// 标准PDG结构
			pdgInfo.startPage = minPageNo.get(6);
			pdgInfo.endPage = maxPageNo.get(6);
		} else if (mBookType == 51) {
			String datFilePath = "InfoRule.dat";
			// 破图PDG结构
			infoRuleFile = new File(pdgPath, datFilePath);

		}

		
	}
	
	/**
	 * 根据启动参数确定文档类型
	 */
	private void initmBookType(){
		// Called from onCreate in curl mode only. It sets mBookType early to 101 (EPUB) or 102
		// (TXT) for those books and leaves other formats at their current value until getBookInfo
		// runs. A book id with no database record closes the reader.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// 单独打开文件
			mReadType = 0;
			String bookPath = Uri.decode(intent.getDataString()).replaceAll("file://", "");

			if (bookPath.endsWith(".epub")) {
				mBookType = 101;
			} else if (bookPath.endsWith(".txt")) {
				mBookType = 102;
			}
		} else {
			Bundle bundle = getIntent().getExtras();
			int fromType = bundle.getInt("fromType", 0);
			if (fromType == 2) {
				ssId = bundle.getString("ssid");
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if(book == null) {
					ssId = null;
					finish();
				} else if (book.bookType == 1) {
					mBookType = 101;
				} else if (book.bookType == 4 || book.bookType == 13) {
					mBookType = 102;
				}
			} else {
				ssId = bundle.getString("ssid");

				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
				} else if (book.bookType == 1) {
					mBookType = 101;
				} else if (book.bookType == 4 || book.bookType == 13) {
					mBookType = 102;
				}
			}
		}
	}
	
	/**
	 * Can be overridden; the launcher's user name, used for extra reads unless the intent names
	 * one.
	 */
	protected String onGetExtraUserName() {
	    return LauncherProvider.getLauncherUser(this);
	}
	
	/**
	 * Can be overridden; it is called here for its side effects, and the result is not used.
	 */
	protected String onGetExtraUserInfo(Intent intent) {
	    return "";
	}

	/**
	 * Decides where the book comes from and opens it, then builds the page-type table, the note
	 * parsers and the buttons. Outside files are chosen by extension; everything else goes by
	 * fromType and the stored book type. Non-EPUB books post message 101 at the end; EPUB/TXT post
	 * it from openEpub or from the page-count thread.
	 */
	private void getBookInfo() {
		openBookNoteMd5 ="";
		Intent intent = getIntent();
		String action = intent.getAction();

		extraUserName = onGetExtraUserName();
		boolean extraReadJCXT = intent.getBooleanExtra("fromJCXT", false);
		// With fromJCXT, or a blank launcher user, the user name comes from the extra_user_name
		// extra.
		if (extraReadJCXT || extraUserName == null || extraUserName.trim().length() == 0) {
			extraUserName = intent.getStringExtra("extra_user_name");
		}

		// An extra read switches to another user, so the user database is closed and later queries
		// open the extra user's database.
		if (extraUserName != null && extraUserName.length() > 0) {
		    extraRead = true;
		    onGetExtraUserInfo(intent);
		    // 扩展读，退出当前账号，保证后面的数据库使用当前扩展读的用户
		    UsersDbHelper.close();
		}
		mExtraPageType = intent.getIntExtra("page_type", 0);
		mExtraPageNo = intent.getIntExtra("page_no", 0);
		UsersUtil.setExtraRead(extraRead);
		UsersUtil.setExtraUserName(extraUserName);
		extraCloudSvr = intent.getStringExtra("extra_cloud_svr");

		mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();

		// Outside file: .pdf, .epub and .txt are chosen by extension, and anything else is treated
		// as PDZ.
		if (Intent.ACTION_VIEW.equals(action)) {
			// 单独打开文件
			mReadType = 0;
			String pdzUri = Uri.decode(intent.getDataString());

			String bookPath = pdzUri.replaceAll("file://", "");
			mBookPath = bookPath;
			mNoteContainer.mBookPath = bookPath;
			if (bookPath.endsWith(".pdf")) {
				openPdf(bookPath);
			} else if (bookPath.endsWith(".epub")) {
				mBookType = 101;
				openEpub(bookPath);
			} else if(bookPath.endsWith(".txt")){			
				mBookType = 102;
				openEpub(bookPath);
			} else {
				// An outside PDZ gets its book id from an int extra, and only when launched with
				// fromJCXT.
				if (intent.getBooleanExtra("fromJCXT", false)) {
					fromOut = true;

					Bundle bundle = intent.getExtras();
					int ssid = bundle.getInt("ssid");
					ssId = String.valueOf(ssid);
				}
				openPdz(bookPath);
			}
			getPageInfo();
		}else {
		    if (intent.getBooleanExtra("fromJCXT", false))
		        fromOut = true;
			Bundle bundle = getIntent().getExtras();
			mReadType = 0;
			// fromType 2 reads the path from extInfo, 1 reads online, 3 shows uploaded photos, and
			// any other value finds the file from the library record. Book types: 0 PDZ, 2 or 12
			// PDF, 3 PDG folder, 1, 4 and 13 EPUB/TXT, 5 PDZX.
			int fromType = bundle.getInt("fromType", 0);
			bookFromType = fromType;
			String extInfo = null;
			if (fromType == 2) {
				extInfo = bundle.getString("extInfo");
				mReadType = 0;

				ssId = bundle.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
					return;
				}

				if (book.bookType == 0) {//pdz
					openPdz(extInfo);
				} else if (book.bookType == 2 || book.bookType == 12) {// pdf
					openPdf(extInfo);
				} else if (book.bookType == 3) {//pdg
					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(extInfo);
				} else if (book.bookType == 1 || book.bookType == 4 || book.bookType == 13) {//epub
					readEpubBook(book, extInfo);
				} else if (book.bookType == 5) {// 微格式pdf
					book.setBookPath(extInfo);
					getPdzxInfo(book);
				}

			} else if (fromType == 1) { // 线上
				onlineReadBook();
			} else if (fromType == 3) {
                fromPic(bundle);
            }else {
				mReadType = 0;
				ssId = bundle.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if(book == null) {
					ssId = null;
					finish();
					return;
				}

				File bookFile = Util.getBookFile(book);
				if (book.bookType == 0) {
					String pdzPath = bookFile.getAbsolutePath();
					openPdz(pdzPath);
				} else if (book.bookType == 2 || book.bookType == 12) {// pdf
					String bookPath = bookFile.getAbsolutePath();
					openPdf(bookPath);
				} else if (book.bookType == 3) {// pdg
					String bookPath = bookFile.getAbsolutePath();
					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(bookPath);
				} else if (book.bookType == 1 || book.bookType == 4 || book.bookType == 13) {
					String bookPath = bookFile.getAbsolutePath();
					readEpubBook(book, bookPath);

				} else if (book.bookType == 5) {// 微格式pdf
					String bookPath = bookFile.getAbsolutePath();
					book.setBookPath(bookPath);
					getPdzxInfo(book);
				}
			}
			getPageInfo();
		}
		bmManager.setReadMode(mReadMode);

		bmManager.setStartPage(startPage);

		// Type 6 gets the final total. Each type 1 to 9 gets a PageTypeInfo in which only body
		// pages start at startPage and the others start at 1; unknown counts become 0.
		pageInfo.put(6, mTotalPage);
		for (int i = 1; i <= 9; i++) {
			Integer pages = pageInfo.get(i);
			int totalPage = 0;
			if (pages != null) {
				totalPage = pages;
			}
			int sPage = 1;
			if (i == 6) {
				sPage = startPage;
			}
			PageTypeInfo pti = new PageTypeInfo();
			pti.mPageType = i;
			pti.mStartPage = sPage;
			pti.mTotalPage = totalPage;

			mMapPageTypeInfos.put(i, pti);
		}
		mReaderViewEx.setPageTypeInfos(mMapPageTypeInfos);
		mNoteView.setPageInfo(pageInfo, startPage);
		mNotePopViewContainer.setPageInfo(pageInfo, startPage);
		if (mState == 1) {
			mInputProcessorCurl.setBookType(this, mBookType);
		}

		initViewButton();
		// Operation 1 records note fingerprints for the later upload comparison and requests a
		// download; the sharing status is read next.
		cloudUserData(1);
		getNoteShareStatus();

		pageInfo.put(6, mTotalPage);
		// Text notes are always set up. PDF-like types also get overlay notes and EPUB/TXT their
		// own note parser; other types hide the PDF overlay.
		initNoteXmlParser();

		// Types 51, 2 and 100 are the PDF-like types, which keep overlay notes in a separate
		// _txt.ann file.
		if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
			initPdfNoteXmlParser();
		}  else if (mBookType == 101 || mBookType == 102) {
			initEpubNoteXmlParser();
		} else {
			mPdfNoteView.setVisibility(View.GONE);
		}

		mReaderViewEx.setBookType(mBookType);
		mPdfNoteView.setBookType(mBookType);

		if (bmManager != null) {
			bmManager.setZoomInfo(screenWidth, screenHeight);
		}
		// Notes are not available in two-page curl mode, so all note views and buttons are hidden.
		if (mState == 1 && showTwoPages) {
			mNoteActvBtn.setVisibility(View.GONE);
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
			mNoteListBtn.setVisibility(View.GONE);
		}
		setReadModeDayOrNight(mReadMode);
        if (mBookType != 101 && mBookType != 102) {
            handler.sendEmptyMessage(101);
        }
	}

    // 拍照上传
    private void fromPic(Bundle bundle) {
        // Photo upload: the pages run from startPage for resData.getPages() pages, so startPage 5
        // with 10 pages ends at page 14.
        mReadType = 2;
        String title = bundle.getString("title");
        resData = (PathResponse) bundle.getSerializable("resdata");
        startPage = bundle.getInt("startPage", 1);
        // 取title/startPage/pages
        ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;

        mTotalPage = startPage + resData.getPages() - 1;
        textBookName.setText(title);
        bmManager.setCount(mTotalPage);
        bmManager.setStartPage(startPage);
        bmManager.setPathResponse(resData);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);

        // 用户名
        String userName = "demo_user01";

        bmManager.setUserName(userName);

        if (mState == 1) {
            mBitmapProvider.setReadType(mReadType);
            mBitmapProvider.setBookType(mBookType);
        }

        bmManager.setReadType(mReadType);
        bmManager.setBookType(mBookType);
        bmManager.setHomeFolder(homeFolder);
    }

    // PDZX
    private void getPdzxInfo(Book book) {
        // PDZX needs a valid certificate. The book key then converts it into
        // <home>/pdzx_temp.epub, which is read as an EPUB; onBackPressed deletes that copy.
        String bookPath = book.getBookPath();

        mBookType = parser.getBookType(bookPath);

        /*
         * 证书验证 .pdzx的destUrl
         */
        if (!checkBookCert(bookPath)) {
            Toast.makeText(this, getString(Res.getResourceId(mContext, "string", "open_book_error")),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            /*
             * 转换出epub
             */
            String bookkey = certData.getBookKey();
            // Every PDZX book uses the same file name, so each open replaces the previous copy.
            String dirpath = ConstantModule.homeFolder.toString();
            String epubPath = dirpath + "/pdzx_temp.epub";
            File f = new File(epubPath);
            if (f.exists()) {
                f.delete();
            }
            parser.getOutputFile(bookPath, epubPath, bookkey);
            book.setBookPath(epubPath);

            // 书籍的信息数据
            readEpubBook(book, epubPath);
        }
    }

    /**
     * Loads the saved font size and font name before pagination. With no saved bookmark, the
     * default font name comes from bookmarkMgr, prefixed with the font folder.
     */
    private void getEpubDefaultBookmark() {
        /*
         * 查询字号及字体
         */
        if (ssId != null)
            mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(ssId);
        if (mapDefaultBookmark != null) {
            String fontFileName = "";
            if (mapDefaultBookmark.size() > 0) {
                int fontSize = (Integer) mapDefaultBookmark.get("fontSize");
                if (fontSize > 0) {
                    mFontSize = fontSize;
                    epubParser.setFontSize(mFontSize);
                }
                /* 取字体 */
                fontFileName = (String) mapDefaultBookmark.get("fontName");
            } else {
                Map<String, Object> mapFont = bookmarkMgr.getDefaultFontName();
                if (mapFont.size() > 0) {
                    fontFileName = mFontRootDir + (String) mapFont.get("name");
                }
            }
            if (!TextUtils.isEmpty(fontFileName)) {
                fileExists(fontFileName);
            }
        }
    }

    // 本地EPUB
    private void readEpubBook(Book book, String bookPath) {
        // Book types 4 and 13 read as TXT (102) and type 1 as EPUB (101). The title bar is cleared
        // in all three page modes, while bmManager still gets the title.
        this.mReadType = 0;
        this.mBookType = 101;

        if (book.bookType == 4 || book.bookType == 13) {
            StatWrapper.onReadTxt(this); // 读统计
            this.mBookType = 102; // TXT
        } else if (book.bookType == 1) {
            StatWrapper.onReadEpub(this); // 读统计
            this.mBookType = 101; // epub
        }

        if (textBookName != null) {
            if (this.mState == 1 || this.mState == 0 || this.mState == 2) {
                this.textBookName.setText("");
            }
            else {
                this.textBookName.setText(book.getTitle());
            }
            bmManager.setBookName(book.getTitle());
        }
        openEpub(bookPath);
    }

    // 在线阅读
    private void onlineReadBook() {
        // Online reading: the id and the page range come from the serialized path response. Media
        // type book/pdfpdg, in any letter case, means type 51 and starts the InfoRule.dat
        // download; anything else is type 50.
        this.mReadType = 1;
        Bundle bundle = getIntent().getExtras();
        resData = (PathResponse) bundle.getSerializable("resdata");
        String ssoiac = bundle.getString("ssoiac");// 取title/startPage/pages
        this.ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;

        this.startPage = resData.getStartPage();
        this.mTotalPage = resData.getPages();

        if (textBookName != null) {
            textBookName.setText(resData.getBookName());
            bmManager.setBookName(resData.getBookName());
        }
        if ("book/pdfpdg".equalsIgnoreCase(resData.getMediaType())) {
            this.mBookType = 51;
            downloadInfoRuleDat(); // 下载批注相关配置文件
        } else {
            this.mBookType = 50;
        }
        bmManager.setCount(mTotalPage);
        bmManager.setPathResponse(resData);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bmManager.setSsoiac(ssoiac);

        // 用户名
        String userName = "demo_user01";
        bmManager.setUserName(userName);

        if (mState == 1) {
            mBitmapProvider.setReadType(mReadType);
            mBitmapProvider.setBookType(mBookType);
        }

        bmManager.setReadType(mReadType);
        bmManager.setBookType(mBookType);
        bmManager.setHomeFolder(homeFolder);
    }

    /**
     * Configures and opens an EPUB/TXT book. Saved font settings are loaded before epubParser gets
     * size, fonts and spacing, and each book gets a cache folder <home>/<id>/ for intermediate and
     * record files. In curl mode, drawing is paused until loadTotalPageThread sees that pagination
     * is under way.
     */
    private void openEpub(String bookPath) {
        bmManager.setFilePath(bookPath);

        getEpubDefaultBookmark(); // 查询默认字号和字体

        if (mState == 1) {// epub当前分页
            mBitmapProvider.setBookType(mBookType);
        }
        setEpubOutputSize();

        epubParser.setFontSize(mFontSize);                          // 母语字号
        epubParser.setFontTitle(mFontName);                         // 可选的字体名,可是中文名,也可以是英文名
        epubParser.setFontTitleEng(mFontNameEng);                   // 可选的字体名,可是中文名,也可以是英文名,asiiTTF名
        epubParser.setFontFilePath(mFontFilePath);
        epubParser.setFontFilePathEng(mFontFilePathEng);            // Asii字体
        epubParser.setLineSpace(DisplayUtil.dp2px(this, 6.0F));  // 行距
        epubParser.setWordSpace(DisplayUtil.dp2px(this, 1.0F));  // 字距

        /**
         * 用来缓存解析过程的中间文件和MetaData文件的路径，这是每本书都不相同的路径，并且是以"/"结尾
         */
        String cachePath = homeFolder.getAbsolutePath() + "/" + ssId + "/";
        mFontFilePathEng = cachePath;

        // The record path is set only when the cache folder exists or could be created (result 0).
        if (checkAndCreateDirectory(cachePath) == 0) {
            Log.d("PDGPARSER", "epub cachePath:" + cachePath);
            epubParser.setCurrentBookRecordPath(cachePath);
        } else {
            Log.e("ReaderEx", "create epub cachePath error, path:" + cachePath);
        }

        // On phones the left and right margins are treated as dp and converted to pixels; top and
        // bottom are passed as they are.
        if (mScreenIches == 0) {
            int marginLeftDp = DisplayUtil.dp2px(this, myEpubContentMarginParam.left);
            int marginRightDp = DisplayUtil.dp2px(this, myEpubContentMarginParam.right);
            epubParser.setMargin(marginLeftDp, myEpubContentMarginParam.top, marginRightDp,
                    myEpubContentMarginParam.bottom);
        } else {
            epubParser.setMargin(myEpubContentMarginParam.left, myEpubContentMarginParam.top, myEpubContentMarginParam.right,
                    myEpubContentMarginParam.bottom);
        }

        if (mState == 0 || mState == 2) {
            mTotalPage = epubParser.openBookNew(bookPath);

            loadTotalPageThread();
            readPageTip.setVisibility(View.GONE);
            mNoteViewEp.setMarginLeft(0);
            mNoteViewEp.setMarginTop(0);
            mReaderViewEx.setmNoteView(mNoteViewEp);
        } else if (mState == 1) {
            mInputProcessorCurl.setBookType(this, mBookType);
            mBitmapProvider.setReadType(mReadType);
            mBitmapProvider.setBookType(mBookType);
            mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
            mNoteViewEp.setMarginTop(mBitmapProvider.getMarginTop());
            // 暂停绘制
            mBitmapProvider.setDrawCurrentPageStates(false);
            // 暂停绘制
            mBitmapProvider.setSendDrawMessageStates(false);
            mTotalPage = epubParser.openBookNew(bookPath);

            loadTotalPageThread();
            readPageTip.setVisibility(View.GONE);
            seekBarEp.setVisibility(View.GONE);
        }
        bmManager.setCount(mTotalPage);
        bmManager.setReadType(mReadType);
        bmManager.setBookType(mBookType);
        bmManager.setHomeFolder(homeFolder);

        // The page view does not wait for counting, so message 101 is posted now; curl mode waits
        // for the thread.
        if (mState == 0 || mState == 2) {
            handler.sendEmptyMessage(101);
        }
        if (mCurlView != null) {
            mCurlView.setPageStyle(false, android.graphics.Color.GRAY, Typeface.DEFAULT_BOLD);
        }
    }


    // 后台等待epub分页完成并取得总页数
    public void loadTotalPageThread() {
        // Resets the stop flag. In the page view it also locks the controls that need the total,
        // until message 115 unlocks them.
        mStopPreWait = false;
        if (mState == 0 || mState == 2) {
            categoryButton.setEnabled(false);
            seekBar.setEnabled(false);
            seekBarNight.setEnabled(false);
            readPageTip.setVisibility(View.INVISIBLE);
            isShowGotopageItem = false;
        }

        // Polls epubParser.getStatus until counting ends: a negative status aborts, 3 means done,
        // and other values mean still working. In curl mode the first status 2 resumes drawing and
        // requests the current page once. The wait gives up with a toast after
        // getTotalPageTimeout()/100 rounds of about 150 ms (100 + 50), for example 1200 rounds for
        // a timeout of 120000.
        Thread thread = new Thread() {
            public void run() {
                boolean isWaitSend = false;
                int waitCount = 0;
                while (!mStop && !mStopPreWait) {
                    int status = epubParser.getStatus();

                    if (status != 3 && status > -1 && !mStopPreWait) {
                        if (status == 2 && !isWaitSend && mState == 1) {
                            // 恢复绘制
                            mBitmapProvider.setDrawCurrentPageStates(true);
                            // 发送开始绘制信息
                            isWaitSend = true;
                            if (!mBitmapProvider.getZoomFontState()) {

                                // 绘制Current页面
                                handler.sendEmptyMessage(101);
                            } else {
                                // 字号调整后重绘当前页
                                mBitmapProvider.sendDrawCurrentPageMessage();
                            }
                            mBitmapProvider.setZoomFontState(false);
                        }

                        if (mState == 1) {
                            // 等待 loadcurrentThread 的绘制
                            if (waitCount > mBitmapProvider.getTotalPageTimeout() / 100) {
                                Log.d("loadThread", "loadTotalPage: Thread wait 120s, timeout...");

                                ReaderEx.this.showHintMessage(getResources().getString(
                                        Res.getResourceId(mContext, "string", "timeout_get_totalpage")));
                                return;

                            } else if (mStop || mStopPreWait) {
                                Log.d("loadThread", "loadTotalPage: Thread 强制退出2... stop =" + mStop);
                                return;
                            } else {
                                mBitmapProvider.sleepTime(100);
                                waitCount++;
                            }
                        }

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // A negative status means counting failed; the thread ends without a total.
                    if (status <= -1 && !mStopPreWait) {
                        Log.d("loadThread", "loadTotalPage: get epub book totalPage: abnormal staus =" + status);
                        return;
                    }

                    // 获取总页数
                    int totalPage = epubParser.getAllPageNum();
                    Log.d("PDGPARSER", "loadTotalPage: Thread wait... totalPage =" + totalPage);
                    // Only a positive total is applied. bmManager and mTotalPage are updated here,
                    // and seek bar changes go through handler messages.
                    if (totalPage > 0) {

                        bmManager.setCount(totalPage);
                        mTotalPage = totalPage;
                        PageTypeInfo pti = null;

                        // Curl mode refreshes the provider. After a font zoom it also reports the
                        // current page again so the bar and the tip match the new total.
                        if (mState == 1) {
                            mBitmapProvider.refreshOnTotalPage(true);

                            if (!isWaitSend) {
                                if (!mBitmapProvider.getZoomFontState()) {
                                    handler.sendEmptyMessage(101);
                                } else {
                                    mBitmapProvider.sendDrawCurrentPageMessage();
                                }
                            }

                            if (mBitmapProvider.getZoomFontState()) {
                                int pageNum = mBitmapProvider.getCurrentPageNo();

                                // 跳转到当前页
                                setCurrentPageAndSeekBar(pageNum, mTotalPage);
                                onActionPageInfoChange(6, pageNum, mTotalPage);
                                mBitmapProvider.setZoomFontState(false);
                            }

                        } else if (mState == 0 || mState == 2) {
                            // Page view: the PDF seek bars get total - 1 and the type 6 info is
                            // replaced. Message 115 then unlocks navigation, and a page after the
                            // first is shown again at its position.
                            seekBar.setMax(mTotalPage - 1);
                            seekBarNight.setMax(mTotalPage - 1);

                            pageInfo.put(6, mTotalPage);

                            pti = new PageTypeInfo();
                            pti.mPageType = 6;
                            pti.mStartPage = 1;
                            pti.mTotalPage = mTotalPage;
                            mMapPageTypeInfos.put(6, pti);

                            mReaderViewEx.setPageTypeInfos(mMapPageTypeInfos);
                            // 设置pageCount
                            mReaderViewEx.setDoneCalculatingPages(true);

                            // 跳转到当前页
                            int pageNum = mReaderViewEx.getCurrentPageNo();
                            Message msg = new Message();
                            msg.what = 115;
                            handler.sendMessage(msg);
                            // Page 1 needs no jump. ReaderViewEx takes a 0-based index, hence
                            // pageNum - 1.
                            if (pageNum > 1) {
                                setCurrentPageAndSeekBar(pageNum, mTotalPage);
                                onActionPageInfoChange(pti.mPageType, pageNum, pti.mTotalPage);
                                mReaderViewEx.setmCurrent(pageNum - 1);
                            }
                        }
                    }
                    return;
                }

                Log.d("loadThread", "loadTotalPage: Thread 强制退出... stop =" + mStop);
            }
        };
        thread.start();
    }

    // 跳转到当前页，并把滚动条定位到当前页
    public void setCurrentPageAndSeekBar(int pageNum, int totalPage) {
        // Posts message 110 so the worker thread can update the seek bars through the handler.
        Message msgPages = handler.obtainMessage();
        msgPages.what = 110;
        msgPages.arg1 = pageNum;
        msgPages.arg2 = totalPage;
        handler.sendMessage(msgPages);
    }

    /**
     * Reads this user's share flag for the book from share_records; no row, or any error, means
     * not shared (0). It then asks the cloud for the current status (operation 7) when the
     * database is open.
     */
    private void getNoteShareStatus() { // 分享批注状态

        String userName = UsersUtil.getCurUserName();
        SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
        String where = "ssid=? and user_name=?";
        try {
            if (db != null) {
                Cursor cursor = null;
                cursor = db.query("share_records", null, where, new String[] { ssId, userName }, null, null, null);
                int recordCount = cursor.getCount();
                if (recordCount > 0) {
                    cursor.moveToFirst();
                    share_note = cursor.getInt(cursor.getColumnIndex("share"));
                } else {
                    share_note = 0; // 无记录则不分享
                }
                cursor.close();
            }
        } catch (Exception e) {
            share_note = 0; // 出异常，批注默认不分享
        }

        if (db != null) {
            cloudUserData(7);
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile 文件路径和文件名
     * @return
     */
    private boolean fileExists(String strFile) {
        // True only for an existing regular file.
        boolean rtVal = false;

        if (strFile == "")
            return rtVal;
        File file = new File(strFile);
        if (file.exists() && file.isFile())
            rtVal = true;

        return rtVal;
    }

    /**
     * 检查目录是否存在，如果不存在则创建
     *
     * @param strDirectory
     * @return
     */
    private int checkAndCreateDirectory(String strDirectory) {
        // Returns 0 when the folder exists or was created, -1 for an empty path and -3 when mkdir
        // fails. mkdir creates only the last folder level.
        int rtVal = 0;

        if (strDirectory == "")
            rtVal = -1;
        else {
            File file = new File(strDirectory);
            if (!file.exists() || !file.isDirectory()) {
                if (!file.mkdir())
                    rtVal = -3;
            }
        }

        return rtVal;
    }

    /**
     * Reads the whole file as an ASCII string and returns Security.MakeAuthCodeV1 of it. An
     * unreadable file leaves the string empty, so a missing note file still yields a value to
     * compare.
     */
    private String getFileMd5(String fileName) {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            int len = fin.available();
            byte[] buffer = new byte[len];
            fin.read(buffer);
            res = EncodingUtils.getAsciiString(buffer);
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Security sec = new Security();
        return sec.MakeAuthCodeV1(res);
    }

    /**
     * 获取分享笔记
     */
    private void getUserSharedNote(String usrName) {
        // Asks the cloud service to fetch the user's shared notes, then loads whatever file is
        // already in <users root>/share: <id>_<user>.ann, plus <id>_<user>_txt.ann as PDF overlay
        // notes for PDF-like books. When the download finishes, CloudNotifyReceiver reloads the
        // fresh file.
        StatWrapper.onOpenSharedAnno(this);
        getShareNoteFromCloud(usrName); // 读云数据

        String rootPath = UsersUtil.getUsersRootDir();
        File annFilePath = new File(rootPath + "/share");
        File file;
        File txtfile;

        // 分享的笔记位于用户根目录的share目录下
        file = new File(annFilePath, ssId + "_" + usrName + ".ann");
        txtfile = new File(annFilePath, ssId + "_" + usrName + "_txt.ann");

        if (file.exists()) {
            if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
                reloadNoteFile(file.getAbsolutePath());
                if (txtfile.exists()) {
                    reloadPdfNoteFile(txtfile.getAbsolutePath()); // 加载pdf批注
                }
            } else {
                reloadNoteFile(file.getAbsolutePath());
            }
            if (mNoteListPopupWindow != null)
                mNoteListPopupWindow.refreshNoteList();
        }
    }

    /**
     * 从云端获取用户分享批注
     *
     * @param usrName 用户名
     */
    private void getShareNoteFromCloud(String usrName) {
        // queryUserName must be set before cloudUserData(6) builds the intent.
        queryUserName = usrName;
        cloudUserData(6);
    }

    /**
     * Can be overridden to add extras to the cloud intents and to the relaunch intent.
     */
    protected Intent addExtraInfo(Intent intent) {
        return intent;
    }

    /**
     * Launches with fromJCXT use CloudServiceEx; all others use CloudService.
     */
    private Intent getCloudIntent() {
        boolean extraReadJCXT = getIntent().getBooleanExtra("fromJCXT", false);
        return extraReadJCXT ? new Intent(this, CloudServiceEx.class) : new Intent(this, CloudService.class);
    }

	// userAction:1=下载，2=上传,4=获取云端用户信息；3 同步；5=发送笔记 6=获取用户分享的积分和下载次数;7 下载分享笔记
	private void cloudUserData(int userAction) {
		// Sends a cloud request for the book, and does nothing without ssId. Operations 4 and 6
		// are sent as they are. The others need auto-sync turned on or an extra read, a user
		// folder that is not public, and a registered user.
		if (ssId!= null && ssId.length() > 0) {
			String curUser =  UsersUtil.getCurUserName();
			String curUserRootDir = UsersUtil.getCurUserRootDir();
			String userRootDir = UsersUtil.getUsersRootDir();
			if (userAction == 4) {
				Intent  intent = getCloudIntent();
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}else if (userAction == 6){//获取用户分享积分
				// Shared notes are saved to <users root>/share, which is created here if needed.
				File dir = new File(userRootDir+"/share");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent  intent = getCloudIntent();
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				intent.putExtra("user_name", curUser);
				intent.putExtra("query_user_name", queryUserName);
				intent.putExtra("share_dir", dir.getAbsolutePath());
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return ;				
			}
			else if (ssreader.cloudSets.autoCloud == 0 && !extraRead){
				return;
			}
			if (curUserRootDir.endsWith("/public")) {
				return;
			}
			if (curUser.equalsIgnoreCase("unRegister")) {
				return;
			}
			if(userAction == 5){// 5=发送笔记  
				Intent  intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				intent.putExtra("share", share_note);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}
			else if (userAction == 7){//下载分享笔记
				Intent  intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("operation", userAction);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				startService(intent);
				return;
			}
			else{
				// For operations 1, 2 and 3 the note file is <user root>/note/<id>.ann. PDF-like
				// books keep their main notes in <id>_txt.ann, and the .ann file is the old note
				// file; for id 123 these are note/123_txt.ann and note/123.ann.
				String noteTxtPath = null;
				String noteTxtPathOld = null;
				String suf = ".ann";
				boolean upNote = true;
				int upOldNote = 1;
				int upBookMark = 1;
				StringBuffer xmlPath = new StringBuffer();
				xmlPath.append(curUserRootDir);
				xmlPath.append("/");
				xmlPath.append("note");
				xmlPath.append("/");
				xmlPath.append(ssId);
				xmlPath.append(suf);
				noteTxtPathOld = xmlPath.toString();
				noteTxtPath = xmlPath.toString();
				if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
					noteTxtPath=curUserRootDir+"/note/" + ssId + "_txt"+suf;
				} 
				File file = new File(noteTxtPath);
				File oldtxtFile = new File(noteTxtPathOld);
				// 加载服务器数据需要获取本地信息
				if (userAction == 1) {
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						String spath = curUserRootDir+"/note/"+ ssId + "_txt"+ suf ;
						File sFile = oldtxtFile;
						if ( sFile.exists() ) {
							openBookOldNoteMd5 = getFileMd5( sFile.getAbsolutePath() );
						}//专门给旧笔记修改判断的,其余情况都没用
					}
					if (file.exists()) {
						openBookNoteMd5 = getFileMd5(file.getAbsolutePath());						
					}
				} else if (userAction == 3 || userAction == 2) {// 同步、上传不需要
					String md5 = getFileMd5(file.getAbsolutePath());
					if (md5 != null && md5.equalsIgnoreCase(openBookNoteMd5)) {
						upNote = false;
					}
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						File sFile = oldtxtFile;
						String md5Old = getFileMd5(sFile.getAbsolutePath());
						if (md5Old != null	&& md5Old.equalsIgnoreCase(openBookOldNoteMd5)) {
							upOldNote = 0;
						}						
					} 
					//书签
					if ( mState == 0
							|| mState == 2){
						mReaderViewEx.getCurPageInfo();						
					}
					else if (mState == 1) {
						mBitmapProvider.getCurPageInfo();						
					}
				}
				Intent intent = getCloudIntent();
				intent.putExtra("user_name", curUser);
				intent.putExtra("ssid", ssId);
				intent.putExtra("book_type", mBookType);
				intent.putExtra("user_root_dir", curUserRootDir);
				intent.putExtra("operation", userAction);
				intent.putExtra("up_note", upNote?1:0);
				intent.putExtra("up_bookmark", upBookMark);
				if(extraRead){
					intent.putExtra("extra_read", extraRead);
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent = addExtraInfo(intent);
				}
				// up_oldnote is sent only for PDF-like books.
				if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
					intent.putExtra("up_oldnote", upOldNote);
				}
				startService(intent);
			}
		}
	}

	protected void initNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		initNoteXmlParser(dir);
	}

	/**
	 * Creates <dir>/note if needed and loads the text note parser once; a parser that is already
	 * loaded is kept. Without ssId the note file name is an MD5 of the book path. The opening
	 * fingerprint is taken here if operation 1 did not set one, except for the public folder or an
	 * unregistered user.
	 */
	protected void initNoteXmlParser(String dir) {
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mNoteXmlParser == null || !mNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mNoteContainer.mBookPath);
			} else {
				temSSid = ssId;
			}
			mNoteXmlParser = new NoteXmlParser(this, mNoteView,
					mNoteContainer, mNotePopViewContainer, temSSid);
			mNoteXmlParser.setHomeFolder(homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ ".ann";
			if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
				nowUserOldNotePath=nowUserNotePath;//旧笔记路径
			}
			isMyNote = true;
			mNoteXmlParser.loadDom(nowUserNotePath);
			mNoteContainer.mXmlParser = mNoteXmlParser;
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ ".ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	/**
	 * The same steps for the PDF overlay notes, stored in <id>_txt.ann; the parser is attached to
	 * mPdfNoteView before loading.
	 */
	private void initPdfNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mPdfNoteXmlParser == null || !mPdfNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}
			mPdfNoteXmlParser = new NoteXmlParserPdf(this, mPdfNoteView,
					temSSid);
			mPdfNoteXmlParser.setHomeFolder(homeFolder);
			mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ "_txt.ann";
			isMyNote = true;
			if (mPdfNoteView != null) {
				mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
				mPdfNoteView.setMyNote(isMyNote);
			}
			mPdfNoteXmlParser.loadDom(nowUserNotePath);
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ "_txt.ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	/**
	 * EPUB/TXT notes are attached to the curl provider in curl mode or to ReaderViewEx otherwise.
	 * All notes are passed to bmManager so pages can draw them.
	 */
	private void initEpubNoteXmlParser() {
		String dir = UsersUtil.getCurUserRootDir();
		String noteDirPath = dir + File.separator + "note";
		File noteDir = new File(noteDirPath);
		if (!noteDir.exists()) {
			noteDir.mkdirs();
		}
		if (mEpubNoteXmlParser == null || !mEpubNoteXmlParser.isLoaded()) {
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}
			mEpubNoteXmlParser = new NoteXmlParserEpub(temSSid);
			mEpubNoteXmlParser.setHomeFolder(homeFolder);
			mEpubNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			if (mBitmapProvider != null && mState == 1) {
				mBitmapProvider.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			} else if (mState != 1) {
				mReaderViewEx.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			}
			nowUserNotePath = noteDirPath + File.separator + temSSid
					+ ".ann";
			isMyNote = true;
			mEpubNoteXmlParser.loadDom(nowUserNotePath);
			bmManager.setCurBookNotes(mEpubNoteXmlParser.getAllNotes());
			if(openBookNoteMd5 == null || openBookNoteMd5.length() <= 0){
				String userName =  UsersUtil.getCurUserName();
				if (!dir.endsWith("/public") && !userName.equalsIgnoreCase("unRegister")) {
					String md5 = getFileMd5(noteDirPath + File.separator + temSSid
					+ ".ann");
					openBookNoteMd5 = md5;
				}
			}
		}
	}

	/**
	 * Fetches the catalog file on a worker thread. The file lives in the PDZ/PDG folder when
	 * workSpace is set, and in <home>/<id> otherwise. An existing non-empty file is kept, and for
	 * MuPDF books a new file is first filled from the document outline. Errors are swallowed.
	 */
	private void downloadCat() {
		Thread thread = new Thread() {
			public void run() {
				try {
					File bookFolder = new File(homeFolder, ssId);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					String catFileName = ssId + "_cat.xml";
					if (workSpace != null && workSpace.length() > 0) {
						catFile = new File(workSpace, catFileName);
					} else {
						catFile = new File(bookFolder, catFileName);
					}
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
							if (mBookType == 100){								
								 if (mupdfCore.creatCatxml(catFile.getAbsolutePath())){
									mupdfCore.addCatxml(catFile.getAbsolutePath());
								 }
							}
						} catch (IOException e) {
							return;
						}
					} else {
						// A non-empty file counts as complete; an empty one is downloaded again.
						if (catFile.length() > 0) {
							return;
						}
					}
					DownloadData dlCat = new DownloadData();
					String catUrl = DownloadData.getCatUrl(ssId);
					dlCat.download_save(catUrl, catFile);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Gets InfoRule.dat for an online type 51 book on a worker thread, saving it into
	 * online_cache/<id>. A non-empty cached file sends message 113 at once. The URL is the book
	 * URL's folder plus the file name, so .../books/7/a.pdg becomes .../books/7/InfoRule.dat.
	 */
	private void downloadInfoRuleDat() {
		Thread thread = new Thread() {
			public void run() {
				try {
					File onlineCacheFolder = new File(homeFolder, "online_cache");
					if (!onlineCacheFolder.exists()) {
						onlineCacheFolder.mkdirs();
					}
					String ssid = resData.getSSId();
					File bookFolder = new File(onlineCacheFolder, ssid);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					String datFileName = "InfoRule.dat";
					infoRuleFile = new File(bookFolder, datFileName);
					bmManager.setInfoRule(infoRuleFile);
					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else {
						if (infoRuleFile.length() > 0) {
							handler.sendEmptyMessage(113);
							return;
						}
					}
					DownloadData dl = new DownloadData();
					// checksClient waits for the HTTP client to be ready, which is one reason this
					// runs on a worker thread.
					HttpAsyncClient client = checksClient();
					String url = resData.getBookUrl().substring(0, resData.getBookUrl().lastIndexOf("/") + 1) ;
					String infoRuleUrl = String.format("%s%s", url, datFileName);
					dl.downloadSync(client, infoRuleUrl, infoRuleFile);
					handler.sendEmptyMessage(113);
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Fetches the certificate, for types 1 and 5 from PdgParserEx and for type 2 from pdzParser. A
	 * reply that starts with ver= is a key=value list. Type 3 means the book is bound to a user:
	 * the user's id is looked up and the certificate fetched again with it, or the login screen
	 * opens and the reader finishes. An empty reply becomes null.
	 */
	private String getBookCert(String filePath) {
		String result = null;
		int[] status = { 0 };
		int[] cert = { 0 };
		if (mBookType == 1 || mBookType == 5) {
			result = parser.getCert(filePath, "0", uniqueId);
		} else if (mBookType == 2) {
			result = pdfparser.getCert(filePath, "0", uniqueId);
			pdfparser.StartPdf(filePath, "", "", status, cert, "");
		}
		if (result != null && result.length() > 0) {
			int intVer = result.indexOf("ver=");
			// indexOf returning 0 means the reply begins with ver=; any other reply is returned as
			// it is.
			if (intVer == 0) {//权限验证
				StringParser sp = new StringParser();
				sp.parser(result);
				String userName = sp.getParameter("un");				
				String type = sp.getParameter("type");				
				int iType = -1;				
				if(type != null){
					iType = Integer.parseInt(type);					
				}				
				if( iType == 3 ){
					String uid = UsersUtil.getUserId(userName, uniqueId);
					if (uid == null) {
						startLoginView(userName);
						finish();
					} else {
						if (mBookType == 1) {
							result = parser.getCert(filePath, uid, uniqueId);
						} else if (mBookType == 2) {
							result = pdfparser.getCert(filePath, uid, uniqueId);
							pdfparser.StartPdf(filePath, "", "", status, cert, "");
						}
					}
				}					
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * True only when the certificate XML parses and carries a non-empty book key; parse errors are
	 * logged and return false.
	 */
	private boolean checkBookCert(String filePath) {
		String result = getBookCert(filePath);
		if (result != null) {
			try {
				SAXParserFactory factory = SAXParserFactory
						.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				certHandler bookCertHandler = new certHandler();
				reader.setContentHandler(bookCertHandler);
				reader.parse(new InputSource(new ByteArrayInputStream(result
						.getBytes())));
				certData = new bookCert();
				certData = bookCertHandler.getBookCert();
			} catch (Exception e) {
				Log.e("ReaderEx", "checkBookCert error:" + filePath, e);
				return false;
			}
			if (certData != null && !StringUtil.isEmpty(certData.getBookKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Types 1 and 2 ask the parser that opened the book; other types return false without
	 * metadata.
	 */
	private boolean getMetaData() {
		String metaDataXml = null;
		if (mBookType == 1) {
			metaDataXml = parser.getMetaData();
		} else if (mBookType == 2) {
			metaDataXml = pdfparser.getMetaData();
		} else {
			return false;
		}
		return parseMetaData(metaDataXml);
	}

	/**
	 * Reads metadata straight from the file; a reply shorter than 4 characters counts as none.
	 */
	private boolean getMetaData(String filePath) {
		String metaDataXml = parser.getMetaDataEx(filePath);
		if (metaDataXml != null && metaDataXml.length() >= 4) {
			return parseMetaData(metaDataXml);
		}
		return false;
	}
	
	/**
	 * Parses the metadata XML into metaData. The result is true only when certData is also set,
	 * but metaData is assigned either way once parsing succeeds.
	 */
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
	
	/**
	 * Fills pageInfo for the current type. Local type 50 makes pageInfo the same map as
	 * pdgInfo.pageInfo. Type 51 reads InfoRule.dat and takes the body count as the total. Type 1
	 * sets startPage to the first array entry minus 1, so 3 gives 2. Online type 50 uses the
	 * server's map.
	 */
	private boolean getPageInfo(){
		if(mReadType == 0){
			if(mBookType == 101 || mBookType == 102){
				pageInfo.put(6, mTotalPage);
			}else if(mBookType == 50){
				pageInfo = pdgInfo.pageInfo;
			}else if(mBookType == 51){
				// Without the file, pageInfo stays as it was.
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
	
	/**
	 * In curl mode, touches go to the curl input processor, which decides whether they were
	 * handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean rtv = true;
		if(mState == 1){
			rtv = mInputProcessorCurl.onTouchEvent(event);
		}
		return rtv;
	}
	
	/**
	 * Flings are reported as handled without any action.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		return true;
	}
	
	/**
	 * Curl mode scrolls the page by the integer part of the distance.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		boolean rtv = true;
		if(mState == 1){
			rtv = mCurlView.onScroll((int) distanceX, (int) distanceY);
		}
		return rtv;
	}
	
	/**
	 * Removes the top button images of EPUB/TXT in curl mode; setImageButtonBmp restores them.
	 */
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
		// Toggles both toolbars with fades.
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
		// Fades out over 400 ms and sets INVISIBLE when the fade ends; a bar that is already
		// invisible is left alone.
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
			// Fading in sets VISIBLE at the start, so the fade can be seen.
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
	
	/**
	 * Any state other than VISIBLE hides. Type 0 affects both bars, 1 only the top bar and 2 only
	 * the bottom bar.
	 */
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
	
	/**
	 * A new zoom is ignored while the previous one is still being applied; -1 makes the text
	 * smaller.
	 */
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

	/**
	 * For EPUB/TXT, a saved word record lets the view find the spot even if pages were recounted
	 * since the bookmark was made.
	 */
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

	/**
	 * Bookmarks need a book id.
	 */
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

	/**
	 * Opens the book at its starting position: the intent's page if one is given, else page 1 of
	 * the body when there is no id, else the saved bookmark. PDF-like body pages outside
	 * startPage..mTotalPage fall back to startPage, so page 250 of a 200-page book opens at page 1
	 * when startPage is 1.
	 */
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
		
		// No id means no saved bookmark, so the first body page is shown.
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
			// In the page view, an EPUB page beyond the current total is clamped to the total, and
			// a page type outside 1 to 9 becomes 6.
			if((mBookType == 101 || mBookType == 102) && mTotalPage>0 && curPage>mTotalPage)
				curPage = mTotalPage;
			if(curPageType<=0 || curPageType>9) curPageType = 6;
			BookPagesInfo bookPages = null;
			// Without a word record an EPUB opens at page 1, since its page numbers depend on the
			// font settings.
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
	
	/**
	 * Adds a bookmark at the shown page. An empty title becomes the first 30 characters of the
	 * page text, and the first-word record is stored for EPUB repositioning. A result of -2 means
	 * this page already has a bookmark.
	 */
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
	
	/**
	 * Asks before deleting every bookmark of the book, then refreshes the list.
	 */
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

	/**
	 * EPUB/TXT catalog entries carry a chapter index, which bmManager turns into a page (state 0
	 * means success). The jump happens only for pages 1 to mTotalPage.
	 */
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
	
	/**
	 * Rebuilds both catalog lists, marks the current position (a chapter index for EPUB/TXT, a
	 * page for other books) and shows the popup. A missing catalog file or bad XML ends it without
	 * showing anything.
	 */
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
	
	/**
	 * Reads the catalog XML with a pull parser. tree elements become top-level rows and node
	 * elements their children, or top-level rows when no tree came first. Attributes are read by
	 * position: 1 title, 2 page, 4 page type. Row ids come from count, which rises once per parser
	 * event, and one row per page type is added at the end.
	 */
	private void GetCatalog() throws XmlPullParserException, FileNotFoundException {
		// 定义一个工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// 定义一个解析器
		XmlPullParser xrp = factory.newPullParser();
		int childNo = 0;
		int parentId = 0;
		int count=0;
		Boolean isMulLevel=false;
		if(catFile==null){
			return ;
		}
		InputStream in = new FileInputStream(catFile);
		xrp.setInput(in, "UTF-8");
		try {
			// 读到文档的结尾，则停止
			while (xrp.getEventType() != xrp.END_DOCUMENT) {
				// 在开始元素内部
				if (xrp.getEventType() == xrp.START_TAG) {
					String name = xrp.getName();
					// 查看是否是目录信息
					if (name.equals("tree")) {
						// 目录名称
						String title = xrp.getAttributeValue(1);
						int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
						int pageType = Integer.valueOf(xrp.getAttributeValue(4));
						MuluElement parentCatalogElement1 = new MuluElement(String.valueOf(count),title, 
								false, false, "00", 0, 
								pageNo, pageType, false);
						mPdfOutlinesCount.add(parentCatalogElement1);
						mPdfOutlines.add(parentCatalogElement1);
						parentId=count;
						isMulLevel=true;
					}else if(name.equals("node")){
						// 查看是否是目录信息
						// 目录名称
						String title = xrp.getAttributeValue(1);
						int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
						int pageType = Integer.valueOf(xrp.getAttributeValue(4));
						if(isMulLevel){
							MuluElement CatalogElement1 = new MuluElement(String.valueOf(count),title, 
									true, false, String.valueOf(parentId), 1, 
									pageNo, pageType, false);
							mPdfOutlines.add(CatalogElement1);
						}else{
							MuluElement CatalogElement1 = new MuluElement(String.valueOf(count),title, 
									false, false, "00", 0, 
									pageNo, pageType, false);
							mPdfOutlinesCount.add(CatalogElement1);
							mPdfOutlines.add(CatalogElement1);
						}
						childNo++;
					}
				}else if (xrp.getEventType() == xrp.END_TAG) {
					String name = xrp.getName();
					// A tree that contained nodes marks its row as expandable.
					if (name.equals("tree")) {
						if(childNo>0){
							mPdfOutlinesCount.get(mPdfOutlinesCount.size()-1).setMhasChild(true);
							childNo=0;
						}
					}
				}
				xrp.next();
				count++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		String[] pageTypeItems=getPageType();
		int i=0;
		if(pageTypeItems!=null){
			for (String string : pageTypeItems) {
				MuluElement mulu=new MuluElement("-1", string,
						false, false, "00", 0,
								1, validPageType.get(i), false);
				// Page-type rows go in at their list position, and the attachment type is appended
				// at the end. The body-text type is left out once any parser event has been read.
				if(count<=0||!pageTypeItems[i].equalsIgnoreCase(getString(Res.getResourceId(mContext, "string", "txt_page")))){
					if(pageTypeItems[i].equalsIgnoreCase(getString(Res.getResourceId(mContext, "string", "att_page")))){
						mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
						mPdfOutlines.add(mPdfOutlines.size(), mulu);
					}else{
						mPdfOutlinesCount.add(i, mulu);
						mPdfOutlines.add(i, mulu);
					}
				}
				i++;
			}
		}
	}
	
	/**
	 * Turns the EPUB chapter list into rows. Level 1 entries are top-level, and deeper entries
	 * become children of the last level 1 entry, so the list has at most two levels. An entry is
	 * expandable when the next entry is deeper.
	 */
	private void GetCatalogEpub() {
		bookCatelog[] catelogList=bmManager.getCatalog();
		if(catelogList==null||catelogList.length==0){
			return;
		}
		int iLen=catelogList.length;
		int parentId=0;
		int[] lv=new int[10];
		for (int i = 0; i < iLen; i++) {
			bookCatelog cate=catelogList[i];
			int expLevel=cate.level-1;
			if(cate.level==1){
				MuluElement parentCatalog=new MuluElement(String.valueOf(i), cate.title, false, false, "00", 
						0, cate.id, 6, false);
				parentCatalog.setCatelogIndex(cate.index);
				if(i<iLen-1){
					int nextLevel=catelogList[i+1].level;
					if(cate.level<nextLevel){
						parentCatalog.setMhasChild(true);
					}
				}
				mPdfOutlinesCount.add(parentCatalog);
				mPdfOutlines.add(parentCatalog);
				parentId=i;
				lv[expLevel]=i;
			}else{
				MuluElement childCatalog=new MuluElement(String.valueOf(i), cate.title, true, false, String.valueOf(parentId), 
						1, cate.id, 6, false);
				childCatalog.setCatelogIndex(cate.index);
				if(i<iLen-1){
					int nextLevel=catelogList[i+1].level;
					if(cate.level<nextLevel){
						lv[expLevel]=i;
					}
				}
				mPdfOutlines.add(childCatalog);
			}
		}

	}
	
	///设置页码类别
	private String[] getPageType(){
		// Returns the names of the page types present: for local books, types 1 to 6 with a
		// positive count; for online books, the server's list. validPageType records which type
		// each name stands for. Counts of 1 for type 1 and 300 for type 6 give two names, with
		// validPageType {0: 1, 1: 6}.
		String[] pageTypeArray=this.getResources().getStringArray(Res.getResourceId(mContext, "array", "page_type"));
		if(mReadType==0){
			int count=0;
			for (int i = 1; i <=6; i++) {
				int pages=pageInfo.get(i);
				if(pages>0){
					count++;
				}
			}
			if(count>0){
				String[] ss =new String[count];
				int index=0;
				for (int i = 1; i <=6; i++) {
					int pages=pageInfo.get(i);
					if(pages>0){
						ss[index]=pageTypeArray[i];
						validPageType.put(index, i);
						index++;
					}
				}
				return ss;
			}
		}else if(mReadType==1){
			int size=resData.pageType.size();
			if(size>0){
				String[] data =new String[size];
				for (int i = 0; i < size; i++) {
					int pageType=resData.pageType.get(i);
					validPageType.put(i, pageType);
					data[i]=pageTypeArray[pageType];
				}
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 设置底部滚动条
	 */
	public void setSeekBar(int pageType,int curPage,int totalPage) {
		// EPUB/TXT use their own bars. Other books show body pages as progress page - startPage
		// with a cur/total tip, while other page types reset the bar and show the type's name with
		// its page number.
		if((mBookType ==101||mBookType ==102)&&(mState ==1
				||mState ==0
				||mState ==2)){
			setSeekBarEp(pageType, curPage, totalPage);
		}else{
			// A page number of 0 or less changes nothing.
			if (seekBar != null&&curPage>0) {
				if(pageType==6){
					seekBar.setProgress(curPage-startPage);
					seekBarNight.setProgress(curPage-startPage);
					if(totalPage<=0){
						readPageTip.setVisibility(View.GONE);
					}else{
						if(readPageTip.getVisibility()==View.GONE){
							if(mBookType!=101&&mBookType!=102){
								readPageTip.setVisibility(View.VISIBLE);
							}
							seekBar.setMax(totalPage-startPage);
							seekBarNight.setMax(totalPage-startPage);
						}
						readPageTip.setText(curPage+"/"+totalPage);
					}
				}else{
					seekBar.setProgress(0);
					seekBarNight.setProgress(0);
					String tipText="";
					String tip=getString(Res.getResourceId(mContext, "string", "page_no_tip"));
					tip=tip.replace("{1}",curPage+"");
					switch (pageType) {
					case 1:
						tipText=getString(Res.getResourceId(mContext, "string", "cov_page"))+":"+tip;
						break;
					case 2:
						tipText=getString(Res.getResourceId(mContext, "string", "bok_page"))+":"+tip;
						break;
					case 3:
						tipText=getString(Res.getResourceId(mContext, "string", "leg_page"))+":"+tip;
						break;
					case 4:
						tipText=getString(Res.getResourceId(mContext, "string", "fow_page"))+":"+tip;
						break;
					case 5:
						tipText=getString(Res.getResourceId(mContext, "string", "cat_page"))+":"+tip;
						break;
					case 8:
						tipText=getString(Res.getResourceId(mContext, "string", "att_page"))+":"+tip;
						break;
					case 9:
						tipText=getString(Res.getResourceId(mContext, "string", "bac_page"))+":"+tip;
						break;
					}
					readPageTip.setText(tipText);
				}
			}
		}
	}
	
	/**
	 * The same for the EPUB bars. The day or night bar is made visible when the tip is hidden, and
	 * a total of 0 or less hides both bars and the tip.
	 */
	public void setSeekBarEp(int pageType,int curPage,int totalPage) {
		if (seekBarEp != null&&curPage>0) {
			if(pageType==6){
				if(totalPage<=0){
					readPageTip.setVisibility(View.GONE);
					seekBarEp.setVisibility(View.GONE);
					seekBarEpNight.setVisibility(View.GONE);
				}else{
					if(readPageTip.getVisibility()==View.GONE){
						if(mBookType!=101&&mBookType!=102){
							readPageTip.setVisibility(View.VISIBLE);
						}
						
						if(mReadMode==0){
							if(seekBarEp.getVisibility()==View.GONE){
								seekBarEp.setVisibility(View.VISIBLE);
							}
						}else{
							if(seekBarEpNight.getVisibility()==View.GONE){
								seekBarEpNight.setVisibility(View.VISIBLE);
							}
						}
						setSeekBarMax(totalPage);
					}
				}
				setSeekBarProgress(curPage);
			}else{
				seekBarEp.setProgress(0);
				String tipText="";
				String tip=getString(Res.getResourceId(mContext, "string", "page_no_tip"));
				tip=tip.replace("{1}",curPage+"");
				switch (pageType) {
				case 1:
					tipText=getString(Res.getResourceId(mContext, "string", "cov_page"))+":"+tip;
					break;
				case 2:
					tipText=getString(Res.getResourceId(mContext, "string", "bok_page"))+":"+tip;
					break;
				case 3:
					tipText=getString(Res.getResourceId(mContext, "string", "leg_page"))+":"+tip;
					break;
				case 4:
					tipText=getString(Res.getResourceId(mContext, "string", "fow_page"))+":"+tip;
					break;
				case 5:
					tipText=getString(Res.getResourceId(mContext, "string", "cat_page"))+":"+tip;
					break;
				case 8:
					tipText=getString(Res.getResourceId(mContext, "string", "att_page"))+":"+tip;
					break;
				case 9:
					tipText=getString(Res.getResourceId(mContext, "string", "bac_page"))+":"+tip;
					break;
				}
				readPageTip.setText(tipText);
			}
		}
	}

	/**
	 * Both EPUB bars count from startPage, so 300 pages from page 1 give a maximum of 299.
	 */
	private void setSeekBarMax(int totalPage) {
		if(seekBarEp!=null){
			seekBarEp.setMax(totalPage-startPage);
		}
		if(seekBarEpNight!=null){
			seekBarEpNight.setMax(totalPage-startPage);
		}
	}

	private void setSeekBarProgress(int curPage) {
		if(seekBarEp!=null){
			seekBarEp.setProgress(curPage-startPage);
		}
		if(seekBarEpNight!=null){
			seekBarEpNight.setProgress(curPage-startPage);
		}
	}
	
	/**
	 * 0 (View.VISIBLE) shows the spinner; any other value hides it.
	 */
	public void viewLoadingBar(int status) {
		if(status==0){
			loadingImg.setVisibility(View.VISIBLE);
		}else{
			loadingImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Waits in a loop until the HTTP client is ready; called from the InfoRule.dat download
	 * thread.
	 */
	private HttpAsyncClient checksClient() {
		while (true) {
			if(httpClientProvider.isReady()){//assure httpclient is ready
				break;
			}
		}
		return httpClientProvider;
	}

	/**
	 * Display width. The height below is the visible window frame, which leaves out the status
	 * bar.
	 */
	public int getScreenWidth(){
		return getWindow().getWindowManager().getDefaultDisplay().getWidth(); 
	}
	
	public int getScreenHeight(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.height();
	}
	
	public BitmapProvider getBitmapProvider() {
		return mBitmapProvider;
	}
	
	/**
	 * For EPUB/TXT the popup shows the page-number text and the title of the chapter at that page.
	 */
	private void setReadPageTips(int pageNum) {
		if (mBookType == 101|| mBookType ==102) {
			String sPage = getString(Res.getResourceId(mContext, "string", "page_index"), pageNum);
			bookCatelog catelog = bmManager.getChapterInfoByPageNumber(pageNum, 1);
			if (catelog != null) {
				String sTitle = catelog.title;
				trianglePopWindow.setBookName(sTitle);
			}
			trianglePopWindow.setBookNo(sPage);
		}
	}
	
	/**
	 * Places the page popup above the seek bar thumb. x is the text margin, plus the bitmap margin
	 * in curl mode, and pointX = (screenWidth - 2x) * progress / max + x. With 1080 px, x = 20 and
	 * progress 50 of 100, that is 1040 * 50 / 100 + 20 = 540.
	 */
	private void setTouchPageTips(int progress) {
		trianglePopWindow.setReadMode(mReadMode);
		int x;
		if(mState!=1){
			x=((myEpubContentMarginParam.right)) ;
		}else{
			x=((((mBitmapProvider).getBmpMarginRight())+myEpubContentMarginParam.right)) ;
		}
		// place the popup above the seek bar thumb
		pointX = (screenWidth-(x*2))*progress/(seekBarEp.getMax())+x;
		// Vertical spot inside the bottom margin: with a bottom margin of 40 it is screenHeight -
		// ((40 - 36) / 2 + 36), which is screenHeight - 38.
		pointY = screenHeight - (((myEpubContentMarginParam.bottom-36)/2)+36);
		trianglePopWindow.setPoint(pointX, pointY);
		// Removing before adding keeps the popup from being added twice while dragging.
		readExLayout.removeView(trianglePopWindow);
		readExLayout.addView(trianglePopWindow);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress counts from startPage.
		int pos=progress+startPage;
		if (mBookType == 101||mBookType==102) {
			if (fromUser) {
				setReadPageTips(pos);
				setTouchPageTips(progress);
			}
		} else {
			if (fromUser) {
				readPageTip.setText(pos + "/" + mTotalPage);
			}
		}
	}
	
	/**
	 * Only EPUB with more than one step shows the popup at touch start.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mBookType == 101&&seekBar.getMax()>1) {
			setReadPageTips(seekBarEp.getProgress()+startPage);
			setTouchPageTips(seekBarEp.getProgress());
		}
	}
	
	/**
	 * The page is chosen only when the finger lifts. The curl view animates the jump only while
	 * the provider reports the book open.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		if (mState ==0||mState ==2) {
			mReaderViewEx.setDisplayedViewIndex(6, progress+startPage);
		} else if (mState ==1) {
			BookPagesInfo bpi=null;
			if(mBitmapProvider.getOpenStates()){
				mCurlView.gotoPage(6, progress+startPage, true, bpi, "stopTrackingTouch0");
				
			}else{
				mCurlView.gotoPage(6, progress+startPage, false, bpi, "stopTrackingTouch1");
			}
		}
		
		if (mBookType == 101||mBookType==102) {
			readExLayout.removeView(trianglePopWindow);
		}
	}
	
	/**
	 * Returns false so the seek bar still handles the touch itself.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event){
		event.getAction();
		return false;
	}
	

	/**
	 * The page view moves directly. Curl mode, unless a zoom gesture is active, replays a tap in
	 * the left quarter of the lower part; on 1080x1920 the tap lands at (269, 1281).
	 */
	private void goPrevPage() {
		if (mState ==0||mState ==2) {
			mTagEditor.setVisibility(View.GONE);
			mNotePopViewContainer.showNoteMenuPopup(0,0,false);
			mReaderViewEx.moveToPrevious();
			mReaderViewEx.requestLayout();
		} else if (mState ==1) {
			if(mInputProcessorCurl.getZoomGesture()){
				return;
			}
			if(mBookType !=101&&mBookType!=102){
				mTagEditor.setVisibility(View.GONE);
				mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
			}
			// simulate a tap on the left part of the page
			mCurlView.setTouchBegin(1, screenHeight);
			mCurlView.onSingleTapConfirmed(null, screenWidth/4-1, screenHeight/3*2+1);
			mCurlView.setTouchEnd(screenWidth/4-1, screenHeight/3*2+1);
			mCurlView.actionUp(null);
		}
	}

	/**
	 * The same for the right side; on 1080x1920 the tap lands at (808, 1281).
	 */
	private void goNextPage() {
		if (mState ==0||mState ==2) {
			mTagEditor.setVisibility(View.GONE);
			mNotePopViewContainer.showNoteMenuPopup(0,0,false);
			mReaderViewEx.moveToNext();
			mReaderViewEx.requestLayout();
		} else if (mState ==1) {
			if(mInputProcessorCurl.getZoomGesture()){
				return;
			}
			if(mBookType !=101&&mBookType!=102){
				mTagEditor.setVisibility(View.GONE);
				mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
			}
			// simulate a tap on the right part of the page
			mCurlView.setTouchBegin(screenWidth, screenHeight);
			mCurlView.onSingleTapConfirmed(null, screenWidth/4*3-2, screenHeight/3*2+1);
			mCurlView.setTouchEnd(screenWidth/4*3-2, screenHeight/3*2+1);
			mCurlView.actionUp(null);
		}
	}

	/**
	 * Deletes the PDZX copy and stops online downloads, then leaves one mode per press: a tag
	 * being edited, another note tool, PDF note drag mode, or EPUB note mode. Only when no mode is
	 * active are the MuPDF core released, the PDF cache emptied and the reader closed.
	 */
	@Override
	public void onBackPressed() {
		File pdzxFile = new File(ConstantModule.homeFolder,"pdzx_temp.epub");
		if(pdzxFile.exists()){
			pdzxFile.delete();
		}
		if(mReadType==1){
			stopDownload();
		}
		
		// mNoteStyle 2 is the tag tool; Back lets the tag editor finish its action instead of
		// leaving note mode.
		if (mNoteView.mNoteStyle != 0) {
			if (mNoteView.mNoteStyle == 2) {
				if (mTagEditor != null) {
					mTagEditor.tagEditorAction();
				}
			}
			
			else {
				noteCompleted();
			}
			
		}
		else if(mPdfNoteView!=null&&mPdfNoteView.getMode()==1){
			// Back leaves PDF drag mode and note input.
			mPdfNoteView.setMode(0);
			setInputProcessorNoteMode(false);
		}else if(mState == 1 
						&& mInputProcessorCurl.getNoteMode() != 0) {
			cancelNoteMode();
		}else{
			if(mupdfCore!=null){
				mupdfCore.onDestroy();
			}
			mupdfCore=null;
			deletePdfCache();
			super.onBackPressed();
		}
	}

	// 删除生成的PDF缓存文件
	private void deletePdfCache() {
		// Only for PDF-like types; every file in the cache folder is deleted.
		if((mBookType==51
				||mBookType==2
				||mBookType==100)&&pdfCacheFile!=null){
			File pdfCache=new File(pdfCacheFile);
			File[] lists=pdfCache.listFiles();
			if(lists!=null){
				for (int i = 0; i < lists.length; i++) {
					File file= lists[i];
					file.delete();
				}
			}
		}
	}

	/**
	 * Leaves note drawing: hides the overlay and the note toolbar, brings back both bars, drops
	 * the selection and saves notes in the background.
	 */
	protected void noteCompleted() {
		mNoteView.setVisibility(View.GONE);
		mNoteView.destoryOverlayBitmap();
		mNoteView.mNoteStyle = 0;
		mNoteView.clearExactModel();
		mNoteToolsBar.setVisibility(View.GONE);
		toolBarTop.setVisibility(View.VISIBLE);
		toolBarBottom.setVisibility(View.VISIBLE);
		
		mNotePopViewContainer.setSelectedNote(null);
		// The retry counter starts at 0; onSaveComplete carries retries on from there.
		mNoteXmlParser.asychronousSave(0);
	}

	/**
	 * Keeps cancelling every 5 ms until bmManager stops working.
	 */
	private void stopDownload() {
		while (bmManager.isWorking()) {
			bmManager.cancel();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates the seek bar first, then moves the active view; curl mode jumps without animation.
	 */
	public void gotoPage(int pageType, int pageNum) {
		int totalPage = bmManager.getCount();
		setSeekBar(pageType, pageNum, totalPage);
		if (mState == 0 || mState == 2) {
			mReaderViewEx.setDisplayedViewIndex(pageType, pageNum);
		} else if (mState == 1) {
			BookPagesInfo bpi = null;
			mCurlView.gotoPage(pageType, pageNum, false, bpi, "gotoPages");
		}
	}

	/**
	 * A tap outside any selection handle (0) leaves EPUB note mode.
	 */
	public void onSingleTapConfirmedCurl(MotionEvent event) {
		int ret = mNoteViewEp.getSelectedHandle();
		if ((mBookType == 101 || mBookType == 102) && ret == 0) {

			if (mInputProcessorCurl.getNoteMode() != 0) {
				cancelNoteMode();
			}
		}
	}

	public void onSingleTapConfirmed(MotionEvent event) {
		int ret = mNoteViewEp.getSelectedHandle();
		if ((mBookType == 101 || mBookType == 102) && ret == 0) {

			if (mReaderViewEx.getNoteMode() != 0) {
				cancelNoteMode();
			}
		}
	}

	/**
	 * Leaves EPUB note mode and clears the selection drawing.
	 */
	private void cancelNoteMode() {
		setInputProcessorNoteMode(false);
		mNoteViewEp.clearView();
		mNoteViewEp.setDrawNoteMode(false);
	}

	/**
	 * Curl mode keeps its note mode in the input processor; the page view keeps it in
	 * ReaderViewEx.
	 */
	private void setInputProcessorNoteMode(boolean noteMode) {
		if ((mState == 1)) {
			mInputProcessorCurl.setNoteMode(noteMode ? 1 : 0);
		} else if (mReaderViewEx != null) {
			mReaderViewEx.setNoteMode(noteMode ? 1 : 0);
		}
	}

	// 工具栏是否可见
	public boolean getToolBarVisible() {
		return toolBarView;
	}

	/**
	 * A configuration change such as rotation rebuilds the reader, so one-page or two-page mode is
	 * chosen again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rebuildReaderExActivity();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 创建菜单，点击MENU键时触发
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Res.getResourceId(mContext, "menu", "menu_mod"), menu);

		return true;
	}

	/**
	 * Book details (dialog 1) and go to page (dialog 2); other items are left to the system.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 菜单可见时候，点击时候触发，并实现菜单功能
		boolean ret = true;
		if (item.getItemId() == Res.getResourceId(mContext, "id", "book_detail")) {
			showDialog(1); // 书籍详情
		} else if (item.getItemId() == Res.getResourceId(mContext, "id", "gotopage")) {
			showDialog(2); // 跳转到指定页
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Settings live in the ss_Config preferences, and commit writes them at once.
	 */
	private void SaveConfig(String name, int value) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is missing, which the callers read as not set.
	 */
	private int GetConfig(String name) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		int value = share.getInt(name, 0);
		return value;
	}

	/**
	 * Returns -1 when the key is missing, so a stored 0 can be told apart from no value.
	 */
	private int getConfigOfKey(String name) {
		SharedPreferences share = getSharedPreferences("ss_Config", 0);
		int value = share.getInt(name, -1);
		return value;
	}

	public void setIsNextPage(boolean np) {
		mIsNextPage = np;
	}

	/**
	 * Stores the book in the recent list with its page, total and origin. extInfo is the path
	 * (fromType 2) or the book protocol (fromType 1).
	 */
	private void setRecentRead(PageInfo pi) {
		if (ssId == null) {
			Log.d("ReaderEx", "ssId is null! function return!");
			return;

		}
		Intent intent = getIntent();
		int fromType = intent.getIntExtra("fromType", 0);
		String extInfo = "";
		if (fromType == 2) {
			extInfo = intent.getStringExtra("extInfo");
		} else if (fromType == 1) {
			extInfo = intent.getStringExtra("bookProtocal");
		}

		Book book = new Book();
		book.ssid = ssId;
		book.pageType = pi.pageType;
		book.pageNo = pi.pageNo;
		book.fromType = fromType;
		book.extInfo = extInfo;
		book.pageNum = mTotalPage;
		onInsertRecentBook(book);

	}

	/**
	 * EPUB/TXT totals are known only after counting, so the total is written again.
	 */
	protected void onInsertRecentBook(Book book) {
		recentBookDao.insertOrUpdate(book);
		if(mBookType == 101 || mBookType == 102) {
			onUpdateRecentBookTotalPage(ssId, mTotalPage);
		}

	}
	
	/**
	 * Can be overridden.
	 */
	protected void onUpdateRecentBookTotalPage(String ssid, int pageNum) {
		recentBookDao.updatePageNum(ssid, pageNum);
	}

	/**
	 * Same width rule as setEpubOutputSize, but asks the parser to repaginate and returns its
	 * result.
	 */
	public int epubOutputSizeChanged() {
		int ret;
		int width = screenWidth;
		if (showTwoPages && (mState == 1)) {
			width = screenWidth / 2;
		}
		ret = epubOutputSizeChanged(width, screenHeight);
		return ret;

	}

	/**
	 * In curl mode the bitmap margins are removed on both sides: w 640 and h 800, with a right
	 * margin of 20 and a top margin of 30, give 600x740. The result is -100 when there is no
	 * parser.
	 */
	public int epubOutputSizeChanged(int w, int h) {

		int ret = -100;
		if (epubParser != null) {
			int vWidth = w;
			int vHeight = h;

			if (mState == 0 || mState == 2) {
				int ileft = 0;
				vWidth = w - ileft;

			} else if (mState == 1) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright * 2;

				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop * 2;
			}
			ret = epubParser.outputSizeChaged(vWidth, vHeight);

		}
		return ret;
	}

	// 设置阅读器grid大小
	public void setEpubOutputSize() {
		// Two-page curl mode gives each page half the screen width.
		Log.d("ReaderEx", "screenWidth:" + screenWidth + "" + ";screenHeight:" + screenHeight + ";mState:" + mState);

		int width = screenWidth;
		if (showTwoPages && (mState == 1)) {
			width = screenWidth / 2;
		}
		setEpubOutputSize(width, screenHeight);
	}

	// 设置阅读器grid大小
	public void setEpubOutputSize(int w, int h) {
		// Sets the text area size without repaginating.
		if (epubParser != null) {
			int vWidth = w;
			int vHeight = h;

			if (mState == 0 || mState == 2) {
				int ileft = 0;
				vWidth = w - ileft;

			} else if (mState == 1) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright * 2;

				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop * 2;
			}
			epubParser.setOutputWidth(vWidth);
			epubParser.setOutputHeight(vHeight);
		}
	}

	/**
	 * Snapshot of the curl view.
	 */
	public Bitmap getCurlViewBmp() {
		Bitmap bmp = null;
		bmp = mCurlView.getViewBitmap();
		return bmp;
	}

	/**
	 * Fills the details dialog. Extra reads show the parsed metadata and other books the library
	 * record. A page count of 0 shows the current total, and online books show pdg and a
	 * read-online label instead of a path.
	 */
	private void viewBookInfo(View view) {
		if (ssId == null || ssId.length() < 0) {
			return;
		}
		TextView bkName = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "book_name_detail"));
		TextView bkAuthor = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "author_detail"));
		TextView bkPublisher = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "publisher_detail"));
		TextView bkPublishDate = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "publish_date_detail"));
		TextView bkPages = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "total_pages_detail"));
		TextView bkBookType = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "book_type_detail"));
		TextView bkFilePath = (TextView) view.findViewById(Res.getResourceId(mContext, "id", "file_path_detail"));

		if (extraRead) {
			if (metaData != null) {
				bkName.setText(metaData.getTitle());
				bkAuthor.setText(metaData.getAuthor());
				bkPublisher.setText(metaData.getPublisher());
				bkPublishDate.setText(metaData.getPublishdate());
				int pageNum = metaData.getPageNum();
				if (pageNum == 0) {
					pageNum = mTotalPage;
				}
				bkPages.setText(String.valueOf(pageNum));
			}
		} else {
			Book book = bookDao.get(ssId, SqliteBookDao.BOOK_INFO_MAPPER);
			File bookFile = Util.getBookFile(book);

			bkName.setText(book.getTitle());
			bkAuthor.setText(book.getAuthor());
			bkPublisher.setText(book.getPublisher());
			bkPublishDate.setText(book.getPublishdate());
			int pageNum = book.getPageNum();
			if (pageNum == 0) {
				pageNum = mTotalPage;
			}
			bkPages.setText(String.valueOf(pageNum));

			switch (book.bookType) {
			case 0:
				bkBookType.setText("pdz");
				break;
			case 1:
				bkBookType.setText("epub");
				break;
			case 2:
			case 12:
				bkBookType.setText("pdf");
				break;
			case 3:
				bkBookType.setText("pdg");
				break;
			}

			// 如果是online
			if (bookFromType == 1) {
				bkBookType.setText("pdg");
				bkFilePath.setText(getString(Res.getResourceId(mContext, "string", "read_online")));
			} else {
				bkFilePath.setText(bookFile.getAbsolutePath());
			}
		}

	}

	/**
	 * Each time dialog 2 is shown, the input is reset to the current page with the cursor at the
	 * end.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 2: {
			int curPage;
			if (mState == 1) {
				curPage = mBitmapProvider.getCurrentPageNo();
			} else {
				curPage = mReaderViewEx.getCurrentPageNo();
			}
			String strCurPage = String.valueOf(curPage);
			inputPageNo.setText(strCurPage);
			inputPageNo.setSelection(strCurPage.length());
		}
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Android calls this once per id and later showDialog calls reuse the dialog, so the page
	 * range text of dialog 2 is fixed when it is first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = alertBookInfoView();
			break;
		case 2:
			dialog = alertGotoPageView();
			break;
		case 3:
			dialog = new AlertDialog.Builder(ReaderEx.this)
					.setTitle(getString(Res.getResourceId(mContext, "string", "book_read_mode")))
					.setSingleChoiceItems(new String[] {
							getString(Res.getResourceId(mContext, "string", "book_read_flip")),
							getString(Res.getResourceId(mContext, "string", "book_read_curl")) }, mState,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A change applies only when the choice differs from the
									// current mode, and option 0 covers page modes 0 and 2. The
									// choice is saved under ReadModeEp for EPUB/TXT, or under
									// ReadMode otherwise, and the reader then restarts in the new
									// mode.
									boolean isChangeMode = false;
									if (which == 0) {
										if (mState == 1) {
											isChangeMode = true;
										}
									} else if (which == 1) {
										if (mState == 0 || mState == 2) {
											isChangeMode = true;
										}
									}

									if (isChangeMode) {
										if ((mBookType == 101) || (mBookType == 102)) {
											SaveConfig("ReadModeEp", which);
										} else {
											SaveConfig("ReadMode", which);
										}
										rebuildReaderExActivity();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(Res.getResourceId(mContext, "string", "book_read_cancel")), null)
					.show();
			break;
		case 4:
			// The search text goes only to the PDF note view.
			LayoutInflater factorySearch = LayoutInflater.from(this);
			final View textEntryViewSearch = factorySearch.inflate(Res.getResourceId(this, "layout", "search_text"),
					null);
			edtSearchKey = (EditText) textEntryViewSearch
					.findViewById(Res.getResourceId(mContext, "id", "search_key"));
			dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(Res.getResourceId(mContext, "string", "search"))
					.setView(textEntryViewSearch)
					.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable et = edtSearchKey.getText();
							if (et != null) {
								searchKey = et.toString().trim();
								if (mPdfNoteView != null) {
									mPdfNoteView.searchBook(searchKey);
								}
							}
						}
					}).setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	protected Dialog alertBookInfoView() {
		Dialog dialog;
		LayoutInflater factory_detail = LayoutInflater.from(this);
		final View detailView = factory_detail.inflate(Res.getResourceId(this, "layout", "book_info_detail"), null);

		viewBookInfo(detailView);
		dialog = new AlertDialog.Builder(ReaderEx.this)
				.setTitle(Res.getResourceId(mContext, "string", "book_detail_title"))
				.setView(detailView)
				.setPositiveButton(Res.getResourceId(mContext, "string", "close"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		return dialog;
	}

	// 转到指定页对话框
	protected Dialog alertGotoPageView() {
		Dialog dialog;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(Res.getResourceId(this, "layout", "goto_page"), null);
		TextView pageTip = (TextView) textEntryView.findViewById(Res.getResourceId(mContext, "id", "page_tip"));
		String strPageTip = getString(Res.getResourceId(mContext, "string", "page_no_range"));
		strPageTip = strPageTip.replace("{1}", getPageRange());
		pageTip.setText(strPageTip);
		inputPageNo = (EditText) textEntryView.findViewById(Res.getResourceId(mContext, "id", "page_no"));
		inputPageNo.addTextChangedListener(mTextWatcher);

		dialog = new AlertDialog.Builder(ReaderEx.this)
				.setTitle(Res.getResourceId(mContext, "string", "goto_page_title")).setView(textEntryView)
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						goPageNumOKClick();
					}
				}).setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		return dialog;
	}

	/**
	 * Returns start-total, for example 1-250.
	 */
	protected String getPageRange() {
		String strRange = new StringBuilder(String.valueOf(startPage)).append("-").append(mTotalPage).toString();

		return strRange;
	}

	/**
	 * Accepts a number from startPage to mTotalPage and jumps there; curl mode jumps without
	 * animation.
	 */
	protected void goPageNumOKClick() {
		Editable et = inputPageNo.getText();
		// 输入框求有效
		if (et != null) {
			String pageno = et.toString().trim();
			if (pageno != null && pageno.length() > 0) {
				int pageNo = Integer.parseInt(pageno);
				if (pageNo > mTotalPage || pageNo < startPage) {
					Toast.makeText(ReaderEx.this, getString(Res.getResourceId(mContext, "string", "input_page_no_error")), 0)
							.show();
				} else {
					if (mState == 0 || mState == 2) {
						mReaderViewEx.setDisplayedViewIndex(6, pageNo);
					} else {
						BookPagesInfo bpi = null;
						mCurlView.gotoPage(6, pageNo, false, bpi, "DIALOG_GOTO_PAGE");
					}
				}
			}
		}
	}

	/**
	 * Curl mode zooms the page font directly. In the EPUB page view the counting thread is told to
	 * stop and given 110 ms to see it; then the font is zoomed, the hint shown (0 mapped to -1),
	 * counting restarted and the shown page redrawn.
	 */
	@Override
	public int onActionZoom(int type) {
		if (mState == 1) {
			if (type == 1) {
				bookFontZoomIn();
			} else if (type == 0) {
				bookFontZoomOut();
			}

		} else if ((mBookType == 101) || (mBookType == 102)) {

			mStopPreWait = true;
			try {
				Thread.sleep(110);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mReaderViewEx.setDoneCalculatingPages(false);

			int ret = mReaderViewEx.zoomEpub(type);
			if (type == 0) {
				type = -1;
			}
			showZoomFontHint(type, ret);
			loadTotalPageThread();
			mReaderViewEx.resetDisplayedViewIndex();
		}

		return 0;
	}

	/**
	 * Saves the bookmark unless paused, releases the provider and the parser, and marks the switch
	 * so onPause and onDestroy do not repeat it. It then finishes and launches a fresh reader from
	 * the bookInfo extra: online books go through gotoBookReader with the saved path response,
	 * others use getOpenIntent plus the page and extra-read extras. Without bookInfo the reader
	 * only closes.
	 */
	public void rebuildReaderExActivity() // 结束当前 activity 并重新打开书籍
	{

		if (!mPause)
		{
			setDefaultBookmark();
		}
		destroyBitmapProvider();

		closeEpubParser();
		mPageModeChanged = true;
		Intent intentParent = getIntent();
		final Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
		onGetExtraUserInfo(intentParent);
		PathResponse pr = null;
		// The path response is read before finish(), so the online relaunch still has it.
		if (bookInfo != null) {
			if (bookInfo.fromType == 1) {
				pr = (PathResponse) intentParent.getSerializableExtra("resdata");
			}
		}
		finish();
		if (bookInfo != null) {
			if (bookInfo.fromType == 1) {
				if (pr != null) {
					gotoBookReader(bookInfo.getBookProtocol(), pr);
				}
			} else {

				Intent intent = getOpenIntent(bookInfo);

				if (intent != null) {
					// Type 1 books skip the status bar height.
					if (bookInfo.bookType != 1) {

						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

						intent.putExtra("statustop", frame.top);

					}
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent.putExtra("page_type", mExtraPageType);
					intent.putExtra("page_no", mExtraPageNo);
					intent.putExtra("fromJCXT", fromOut);

					intent = addExtraInfo(intent);
					startActivity(intent);
					overridePendingTransition(Res.getResourceId(mContext, "anim", "reaeviewfadein"),
							Res.getResourceId(mContext, "anim", "readviewfadeout"));
				}
			}
		}
	}

    
    /**
     * 方法描述：获取图书打开的Intent
     * @param book
     * @return 返回值：Intent
     */
    protected Intent getOpenIntent(Book book){
    	// Can be overridden; the default uses Util.getOpenIntent.
    	return Util.getOpenIntent(this, book);
    }  
    /**
     * 打开阅读器
     * @param bookUrl 书籍下载地址
     * @param resData 书籍
     */
    protected void gotoBookReader(String bookUrl, PathResponse resData){
    	// Adds the book to the library if it is missing, then starts a new reader with fromType 1,
    	// the path response, the protocol URL and the status bar height.
    	final Book b= new Book();
    	b.ssid = resData.getSSId();
    	// Only a book not already stored gets its details from the response.
    	if(!bookDao.exist(b.ssid)){
    		b.title = resData.getBookName();
    		b.author = resData.getAuthor();
    		b.publisher = resData.getPublisher();
    		b.publishdate = resData.getPublishDate();
    		b.pageNum = resData.getPages();
    		bookDao.insertIfNotExist(b);
    	}
    	
    	b.fromType = 1;
		b.extInfo = bookUrl;
    	Intent intent = new Intent(this,ReaderEx.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("readtype", 1);
		bundle.putSerializable("resdata", resData);
		bundle.putString("ssid", b.ssid);
		intent.putExtras(bundle);
		intent.putExtra("fromType", 1);
		intent.putExtra("bookProtocal", bookUrl);
		intent.putExtra("bookInfo",b);
		
    	// frame.top of the visible frame is the status bar height.
    	Rect frame = new Rect();
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		//statustop为状态栏的高 
		int statusBarHeight = frame.top;
		intent.putExtra("statustop", statusBarHeight);
    	startActivity(intent);
    }
    
    /**
     * 方法描述：显示缩放文字提示 
     * @param type
     */
    private void showZoomFontHint(int type,int fontState){
    	// fontState -1 means the limit was reached, giving 1 for the largest size and -1 for the
    	// smallest. Otherwise the state is 100 after enlarging and -100 after shrinking.
    	if(fontState==-1){
    		if (type==1) {
    			mZoomFontState = 1;
    			showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_maximum")));
			}else if(type==-1) {
				mZoomFontState = -1;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_minimum")));
			}
    	}else{
			 if(type>0){
				 mZoomFontState = 100;
				 showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_in")));
			 }else if(type<0){
				 mZoomFontState = -100;
				 showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_out")));
			 }
    	}
    }
    /**
     * Stores the choice and sends operation 5 to the cloud.
     */
    public void shareMyNote(int share){
    	StatWrapper.onShareAnno(this);
    	share_note = share;
    	cloudUserData(5);
    }
    
    /**
     * 方法描述：清空标注列表
     */
    private void clearPdfNoteList(){
		if(mBookType==51||mBookType==2||mBookType==100){
			if(mPdfNoteView!=null){
				mPdfNoteView.clearList();
			}
		}
    }
    
    /**
     * 方法描述：更新标注列表显示
     * @param pageType
     * @param pageNum
     * @param flag 是否先清空标注列表
     * @return 返回值：void
     */
    private void updatePdfNoteView(int pageType,int pageNum,boolean flag){
    	// flag true clears the old marks first; only PDF-like books have an overlay.
    	if(flag){
    		clearPdfNoteList();
    	}
		 
		if(mBookType==51||mBookType==2||mBookType==100){
			if(mPdfNoteView!=null){
				mPdfNoteView.update(pageType,pageNum);
			}
		}
	}
    
    /**
     * 通知标注controller当前页面更改
     * @param pageType
     * @param pageNum
     */
    private void notifyNotePageChanged(int pageType,int pageNum){
    	// The container takes the page number first, then the type.
    	if(mNoteContainer!=null){
			mNoteContainer.notifyPageChanged(pageNum,pageType,mState);
		}
    	if(mPdfNoteView!=null){
			mPdfNoteView.setCurrentPageTypeInfo(pageType,pageNum);
		}
    }
    
   
    //============回调接口start==============
    @Override
	public void onPageChanged(int pageType, int pageNum) {
    	// Uses the current total for the bar and tells the note views about the new page.
    	setSeekBar(pageType, pageNum,mTotalPage);
    	notifyNotePageChanged(pageType,pageNum);
    }
    
    /**
     * 图片切换，在切换图片或者图片缩放时，设置图片的参数
     * @param left
     * @param top
     * @param width
     * @param height
     */
    @Override
	public void onImgInfoChange(int left,int top,float width,float height,float scale){
    	// The page view updates the container at once. Curl mode posts message 1 to the
    	// container's handler with the list [left, top, scale, width, height], in that order.
    	if(mNoteContainer!=null){
    		if(mState==0||mState==2){
    			mNoteContainer.setImgInfo(left, top, width,height, scale);
    		}else{
				Message msgXY = mNoteContainer.mHandler.obtainMessage();
				msgXY.what = 1;
				ArrayList<Object> aList = new ArrayList<Object>();
				aList.add(left);
				aList.add(top);
				aList.add(scale);
				aList.add(width);
				aList.add(height);
				msgXY.obj = aList;
				msgXY.sendToTarget();
    		}		
    	}
    	
		// The overlay gets its size now; its position goes through message 108.
		if(mPdfNoteView!=null){
			mPdfNoteView.setImgInfo((int)width, (int)height);
			Message msgPos = handler.obtainMessage(108,left,top);
			msgPos.sendToTarget();
		}
		
    }   
    
    /**
     * 更新标注数据
     * @param pageType
     * @param pageNum
     */
    @Override
    public void onUpdatePdfNote(int pageType,int pageNum){
    	updatePdfNoteView(pageType,pageNum,true);
    }

    /**
     * 清除标注数据
     * @param pageType
     * @param pageNum
     */
    @Override
    public void onClearPdfNote(int pageType,int pageNum){
    	clearPdfNoteList();
    }


    /**
     * A drag that moves a PDF note tag consumes the move. Otherwise the PDF overlay and, in EPUB
     * curl note mode, the selection both follow it.
     */
    @Override
    public boolean onActionMove(MotionEvent event) {
    	boolean retVal = false;
  	   if(mPdfNoteView!=null && mPdfNoteView.getMode()==1 && 
  			   mPdfNoteView.moveNoteTag(event.getX(),event.getY())){
  		   retVal=true;
  	   }else{
  		   if(mPdfNoteView!=null && mPdfNoteView.getMode()==0){
			   mPdfNoteView.onTouchmove(event);
  		   }
  		   if(mState==1&&
   			 (mBookType==101||mBookType==102)&&
   			 mInputProcessorCurl.getNoteMode()==1){
			 this.mNoteViewEp.onTouchMove(event);
  		   }
  	   }
  	   return retVal;
    }
    
    /**
 	 *  画笔抬起
 	 */
    @Override
	public boolean onActionUp(MotionEvent event) {
    	// PDF overlay: a normal lift finishes the note, and exact-trace mode finishes the trace.
    	// EPUB note mode ends the selection stroke in either view.
    	if(mPdfNoteView!=null){
			if (mPdfNoteView.getMode() == 1&& !mPdfNoteView.isExactTraceModel) {
				mPdfNoteView.onTouchUp(event);
			}else if(mPdfNoteView.isExactTraceModel){
				mPdfNoteView.touchUp(event);
			}
		}
    	
    	if(mBookType==101||mBookType==102){
    		 if(mState==1&&mInputProcessorCurl.getNoteMode()!=0){
    			 this.mNoteViewEp.onNoteModeTouchUp(event);
    		 }else if(mReaderViewEx.getNoteMode()!=0){
    			 this.mNoteViewEp.onNoteModeTouchUp(event);
    		 }
    	}
		return false;
    }
    /**
     * A tap on a PDF note is consumed first. Otherwise, curl mode leaves PDF note input, and
     * EPUB/TXT taps may leave EPUB note mode.
     */
    @Override
    public boolean onActionSingleTapUp(MotionEvent event) {
    	boolean res = false;
		if(mPdfNoteView!=null&&mPdfNoteView.onSingleTapConfirmed(event)) {
			return true;
		}
		if(mState==1&&(mBookType==51||mBookType==2||mBookType==100)&&mPdfNoteView!=null){
	  		   setInputProcessorNoteMode(false);
	  	}

		 if(mBookType==101||mBookType==102){
			 if(mState==1){
        	     onSingleTapConfirmedCurl(event);
        	 }else{
        		 onSingleTapConfirmed(event);
        	 }
			 res = true;
         }

		return res;
	}
    
    /**
     * A long press on a PDF page, outside two-page mode, starts a note at the touch point: on an
     * existing start tag it enters drag mode 1, and elsewhere it takes the page bitmap for
     * tracing. Shared notes and hidden notes refuse with a toast.
     */
    @Override
    public boolean onActionLongPress(MotionEvent event) {
    	if((mBookType==51||mBookType==2||mBookType==100)&&mPdfNoteView!=null&&!showTwoPages){
	  		if(!isMyNote){
	  			Toast.makeText(this, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
	  		}else if(!mViewNote){
	  			Toast.makeText(this, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
	  		}else{
	  			setInputProcessorNoteMode(true);
	  			mPdfNoteView.mStartX = (int)event.getX();
	  		    mPdfNoteView.mStartY = (int)event.getY();
	  		    mPdfNoteView.mEndX = mPdfNoteView.mStartX;
	  		    mPdfNoteView.mEndY = mPdfNoteView.mStartY;
		  		if(mPdfNoteView.pointInStartNoteTag(event.getX(), event.getY())){
		  			mPdfNoteView.isExactTraceModel = false;
		  			mPdfNoteView.setMode(1);
		  		}else{
		  			mPdfNoteView.getbmp();
		  		}
			}	
	  		return true;
	  	}else if(mBookType==101||mBookType==102){
       	 	 onLongPressEpub(event);
       	 	 return true;
        }
    	return false;
    }   
    
    /**
     * 方法描述：epub长按事件处理
     * @param event 返回值：void
     */
    private void onLongPressEpub(MotionEvent event){
    	
    }
    
    /**
     * 方法描述：是否点击到标注标签
     * @param position
     * @return 返回值：boolean
     */
    @Override
    public boolean isTouchNoteTag(MotionEvent event,int position) {
    	// Only position 0 checks PDF tags.
    	if(position==0&&mPdfNoteView!=null){
    		return mPdfNoteView.isTouchTag(event.getX(),event.getY());
    	}
		return false;
	}
    
    /**
     * 菜单栏控制
     */
    @Override
    public void onActionViewToolBar(int id) {
    	// -1 toggles both bars; any other id is taken as a visibility value for both bars.
    	if(id==-1){
    		viewToolBar();
    	}else{
    		if(mBookType==101||mBookType==102){
	    		viewToolBars(id,0);
	        }else{
	        	viewToolBars(id,0);
	        }
    	}
	}

    /**
     * Hides both bars if they are shown.
     */
    @Override
    public void onActionHideToolBar() {
    	if(toolBarView){
    		toolBarView = false;
    		viewTopToolBar(View.INVISIBLE);
    		viewBottomToolBar(View.INVISIBLE);
    	}
    }
    
    @Override
    public void onActionViewLightnessBar(int id) {}

    /**
     * 显示提示信息
     * 参数1：消息类型，0-提示信息，2-到达最后一页，其它-缩放字体提示
     * 参数2：缩放字体状态
     * 参数3：提示信息
     */
    @Override
    public void onActionShowHint(int type, int state, String hint) {
    	//0,为Hint类型提示信息
    	if(type==0){
    		// Type 0 shows the given text, 2 the last-page text, and anything else is a zoom hint
    		// with the given state.
    		showHintMessage(hint);
    	}else if(type==2){
    		showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "read_tip_endpage")));
    	}else{//缩放字体提示
    		showZoomFontHint(type,state);
    	}
    }
    
    @Override
    public void onActionViewRefresh() {
    	sendOnDrawMessage();
    }
    
    /**
     * 显示/隐藏Loading
     */
    @Override
    public void onActionViewLoading(int id) {
    	sendMessageLoading(id);
    }

    /**
     * 方法描述：显示跳转页面dialog
     * @param x 点击屏幕x坐标
     * @param y 点击屏幕y坐标  
     */
    @Override
    public void onActionViewGotoPageDialog(int x,int y) {
    	if(mBookType==101||mBookType==102){
    		showDialog(2);
    	}
    }

    /**
     * 实时更新页面显示
     */
    @Override
    public void onActionPageInfoChange(int pageType,int pageNo, int pageCount)
    {
        // Posts message 102 so the views update on the UI thread.
        Message msgPages = handler.obtainMessage();
        msgPages.what = 102;
        msgPages.arg1 = pageNo;
        msgPages.arg2 = pageCount;
        msgPages.obj = pageType;
        handler.sendMessage(msgPages);
    }
    
    /**
     * 跳转到指定页码
     */
    @Override
    public void onActionGotoPage(int pageType,int pageNo) {
    	gotoPage(pageType,pageNo);
	}
    
    /***
     * 方法描述：字体缩放后操作
     */
    @Override
    public void onActionAfterZoomFont() {
    	// After a curl font zoom, drawing is paused and the old counting thread stopped before a
    	// new count starts.
    	mBitmapProvider.setDrawCurrentPageStates(false);
    	mBitmapProvider.setSendDrawMessageStates(false);
    	mStopPreWait = true;
    	mBitmapProvider.sleepTime(100);
    	loadTotalPageThread();
    }
    
    /***
     * 方法描述：刷新标注位置
     * @param bitmapWidth
     * @param bitmapHeight
     */
    @Override
    public void onActionRefreshNotePosition(int bitmapWidth, int bitmapHeight) {
    	// Uses the zoomed bitmap size and the curl view's margins for that size.
    	float scale = mCurlView.getZoomValue();
		this.onImgInfoChange(mCurlView.getMarginLeft(bitmapWidth),
				mCurlView.getMarginTop(bitmapHeight), bitmapWidth*scale, bitmapHeight*scale, scale);
    }
    
    @Override
    public void onActionZoomPageEnd(boolean flag) {
    	if(mInputProcessorCurl!=null){
			mInputProcessorCurl.setScaleEnd(flag);
		}
    }
    
    @Override
    public void onActionNoteModeChange(boolean noteMode) {
    	// With a curl input processor the note mode goes there; otherwise it goes to ReaderViewEx.
    	if(mInputProcessorCurl!=null){
    		mInputProcessorCurl.setNoteMode(noteMode?1:0);
    	}else if(mReaderViewEx!=null){
    		mReaderViewEx.setNoteMode(noteMode?1:0);
    	}
    }
    
    //============回调接口end==============
 
    
    
    private void showReadSettingsView(View view){
    	// The settings popup receives the day or night mode, page mode, brightness, screen timeout
    	// and zoom state, and reports changes back through the listener methods below.
    	LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_sub"), null);
		ReadSettingsPopupWindow rw = new ReadSettingsPopupWindow(this, view,popupView);
		rw.setReaderViewActionListener(this);
		rw.changeBackground(mReadMode);
		rw.setReadMode(mReadMode);
		rw.setPageMode(mState);
		rw.setLightnessValue(mAlpha);
		rw.setScreenCloseMode(mScreenCloseMode);
		rw.setZoomBtnEnable(mZoomFontState);
		rw.initViews();
		rw.show();
    }
    
    /**
     * Saves the choice and applies it at once: 1, 2 and 3 are 5, 10 and 30 minutes, 100 writes -1,
     * and 0 restores the original. Nothing is written when the original could not be read.
     */
    @Override
	public void onScreenCloseModeChange(int scMode) {
    	SaveConfig("ScreenCloseMode",scMode);
    	mScreenCloseMode = scMode;
    	 if(scMode!=0){
	    	  int mClosetime = -1;
	    	  switch(scMode){
	    	  	case 1:
	    	  		mClosetime = 5 * 60 * 1000;
	    	  		break;
	    	  	case 2:
	    	  		mClosetime = 10 * 60 * 1000;
	    	  		break;
	    	  	case 3:
	    	  		mClosetime = 30 * 60 * 1000;
	    	  		break;
	    	 	 case 100:
	    	 		 mClosetime = -1;
	    	 		 break;
	    	  }
	    	  if(oldScreenTimeout>0){
	    		  if(!Settings.System.putInt(c, Settings.System.SCREEN_OFF_TIMEOUT,mClosetime))
	    			  Log.d("ReaderEx", "Error reseting screen timeout");
	    	  }	  
	      }else{
	    	  if(oldScreenTimeout>0){
	    		  if(!Settings.System.putInt(c, Settings.System.SCREEN_OFF_TIMEOUT,oldScreenTimeout))
	    			  Log.d("ReaderEx", "Error reseting screen timeout");
	    	  } 	    	  
	      }
	}
    /**
     * 阅读模式设置响应
     */
	@Override
	public void onPageModeChange(int pageMode) {
		// Saves the page mode under the key for this kind of book and restarts the reader.
		if(mBookType==101||mBookType==102){
			SaveConfig("ReadModeEp", pageMode);
		}else{
			SaveConfig("ReadMode", pageMode);
		}
		rebuildReaderExActivity();
	}
    /**
     * 白天/黑夜模式响应
     */
	@Override
	public void onReadModeChange(int readMode) {
		// Acts only on a real change. It saves the mode, recolours buttons and views, and clears
		// the page view so pages redraw in the new colours; in curl mode it reloads the edge
		// bitmaps and the cached pages. Message 105 finishes the switch after the next draw.
		int cfgMode = GetConfig("ReadModeDayNight");
	    if(cfgMode!=readMode){
	    	SaveConfig("ReadModeDayNight", readMode);
			mReadModeChanged = true;
			mReadMode = readMode;
			setTopButtonMargins(readMode);
			setReadModeDayOrNight(readMode);
			if(readMode == 0){
				bmManager.setReadMode(mReadMode);
				changeToNormal();				
				if(mState == 0||mState == 2){
					mReaderViewEx.removeAllChildrenView();
					mReaderViewEx.resetDisplayedViewIndex();
				}
			}else if(readMode == 1){
				bmManager.setReadMode(mReadMode);
				changeToNight();
				if(mState == 0||mState == 2){
					mReaderViewEx.removeAllChildrenView();
					mReaderViewEx.resetDisplayedViewIndex();
				}
			}
			if(mState == 1){
				setBookSideBitmap(readMode);
				mCurlView.updateBackground();
				mBitmapProvider.reloadAllCachePages();
			}
	    }	
	}
	
	/**
	 * 亮度调节响应
	 */
	@Override
	public void onLightnessValueChange(int progress) {
		// mAlpha = 200 - progress, so progress 0 gives an overlay alpha of 200 and progress 150
		// gives 50.
		mAlpha = 200 - progress;
		lightnessView.getBackground().setAlpha(mAlpha);
		lightnessView.invalidate();
	}
	
	@Override
	public void onLightnessChangeEnd() {
		// Saved only when the slider is released.
		SaveConfig("Alpha", mAlpha);
	}
	
    /**
	 *  白天/黑夜切换
	 */
	private void setReadModeDayOrNight(int mode){
		// Applies page and background colours for day (0) or night (1). The EPUB parser takes
		// colours as blue, green, red; night text 0xff787878 gives 120 for each.
		int normalTextColor = Color.BLACK;
		int nightTextColor = 0xff787878;		
		int normalBkgColor = Color.WHITE;
		int nightBkgColor = 0xff101010;
		int pageBkgColorNormal = 0xffffffff;
		int pageBkgColorNight = 0xff141414;
		// Alpha of a page's back while it curls: 0.2 by day and 0.8 at night.
		double alpha = 0.2f;
		double alphaNight = 0.8f;
		
		int forecolor = normalTextColor;
		int backcolor = normalBkgColor;
		double pageAlpha = alpha;
		int pageBkgColor = pageBkgColorNormal;
		if(mode == 0){
			forecolor = normalTextColor;
			backcolor = normalBkgColor;
			pageAlpha = alpha;
			if(mBookType==101||mBookType==102){
				mReaderViewEx.setBackgroundColor(backcolor);
			}
			pageBkgColor = pageBkgColorNormal;
			mReaderViewEx.setPageBackgroundColor(pageBkgColor);
		}else if(mode == 1){
			forecolor = nightTextColor;
			backcolor = nightBkgColor;
			pageAlpha = alphaNight;
			if(mBookType==101||mBookType==102){
				mReaderViewEx.setBackgroundColor(backcolor);
			}		
			pageBkgColor = pageBkgColorNight;
			mReaderViewEx.setPageBackgroundColor(pageBkgColor);
		}
		if(mState == 1){
			mCurlView.setBlankPageColor(backcolor);
			mCurlView.setPageBackFaceAlpha(pageAlpha);	
			mBitmapProvider.setReadMode(mReadMode);
		}	
		if(mBookType==101||mBookType==102){
			if(mState == 1){
				if(mode == 0){
					readPageTip.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back"));
				}else if(mode == 1){
					readPageTip.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back_night"));
				}
				readPageTip.setTextColor(forecolor);
			}
			epubParser.setForegroundColor(Color.blue(forecolor), Color.green(forecolor), Color.red(forecolor));
			epubParser.setBackgroundColor(Color.blue(backcolor), Color.green(backcolor), Color.red(backcolor));
		}
	}
    /**
     * 标注画笔颜色和画笔大小
     */
	@Override
	public void onNoteAttrChange(int type,int value) {
		// Type 1 is a colour: the button is forced opaque, the pen keeps its alpha, and the colour
		// is saved. Type 2 is an index into lineSizes whose width is saved, so index 2 saves 10.
		if(type==1){
			mNoteColorBtn.setBackgroundColor(0xff000000 | value);
			mNoteView.mColorStyle = value;
			mNoteView.mPaint.setColor(value);
			SaveConfig("noteColor", value);
			mNoteView.redrawExactPoint();
		}else if(type==2){
			mNoteView.setmPenWidth(lineSizes[value]);
			if(value==0){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size1_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size1"));
				}
			}else if(value==1){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size2_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size2"));
				}
				
			}else if(value==2){
				if(mReadMode==1){
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size3_night"));
				}else{
					mNoteLineSizeBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "note_line_size3"));
				}
			}
			SaveConfig("noteLineSize", lineSizes[value]);
			mNoteView.redrawExactPoint();
		}
	}
	
	
	@Override
	public void onNotifyMessage(Message msg) {
		// Message 1 shows or hides notes according to arg1. Message 2 is a page event for non-EPUB
		// books: obj 0 means the page changed, 1 asks for note marks and 2 means a note changed,
		// with the page in arg1 and the type in arg2.
		int what = msg.what;
		switch (what) {
            // 标注显示控制
		case 1:{
			int i = msg.arg1;
			if(i==0){
				mViewNote = false;
			}else if(i==1){
				mViewNote = true;
			}	
			viewNote(mViewNote);
			break;
		}	
		// 页面改变消息处理
		case 2:{
			// EPUB/TXT ignore page events here.
			if(mBookType!=101&&mBookType!=102){
				int i = (Integer) msg.obj;
				if(i==0 ){//页面改变
					clearPdfNoteList();
					notifyNotePageChanged(msg.arg2,msg.arg1);
				}else if(i==1 ){//请求标注点列表
					updatePdfNoteView(msg.arg2,msg.arg1,false);
				}else if(i==2 ){//标注修改
					if(mNoteContainer!=null){
						mNoteContainer.notifyPageChanged(msg.arg1,msg.arg2,mState);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Shows or hides both the note container and the PDF overlay.
	 */
	private void viewNote(boolean view){
		if(view){
			mNoteContainer.canView = true;
			mNoteContainer.setVisibility(View.VISIBLE);
			mPdfNoteView.setVisibility(View.VISIBLE);
		}else{
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
	}

	//日夜模式切换
	private void changeToNight() {
		// Updates the overlay's mode before applying the night look.
		mPdfNoteView.setReadMode(mReadMode);
        if(mBookType == 101||mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				nightMode();
			}else if(mScreenType==101){
				nightMode();
			}
		}else{			
           nightMode();
		}
	}
	
	/**
	 * Updates the overlay's mode before applying the day look.
	 */
	private void changeToNormal() {
		mPdfNoteView.setReadMode(mReadMode);
		if(mBookType == 101||mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				normalMode();
			}else if(mScreenType==101){
				normalMode();
			}
		}else{			
			normalMode();
		}
	}
	
	/**
	 * 夜间模式
	 */
	private void nightMode() {
		// Night look: a dark background, night icons on the non-EPUB toolbars and page buttons,
		// the night seek bars, and night icons for the note toolbar and the page tip.
		mReadBackgroundLayout.setBackgroundColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_mode_night_bg")));
		if(mBookType != 101 && mBookType != 102){
			categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
			bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list_night"));

			mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
			//笔记
			mNoteListBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_list_night"));
			mNoteActvBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_open_night"));
			toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_night"));
			toolBarBottom_bg.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_bottom_night"));
			prevPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_prev_night"));
			nextPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_next_night"));
		}
		
		if(mBookType == 101 || mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				setSeekBarVisble(1);	
				setBottomBarStyle(1);
			}else{
				seekBarNight.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.GONE);	
			}
		}else{			
			seekBarNight.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.GONE);
		}
		
		//=========================笔记模式制作工具条(日夜模式)========
		//笔记模式制作工具条
		mNoteToolsBar.setBackgroundResource(Res.getResourceId(
				mContext, "drawable", "reader_toolbar_bg_night"));
		//笔记 - 自由线/直线/高亮/矩形/注释文字		
		mNoteLiberalBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_freeline_night"));
		mNoteLineBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_line_night"));	
		mNoteHighLtBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_highlt_night"));	
		mNoteRectBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_rect_night"));	
		mNoteTagBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_tag_night"));
		
		int txtColor = getResources().getColor(Res.getResourceId(mContext, "color", "night_mode_text_color")); 
		textBookName.setTextColor(txtColor);
		
		mNoteUndoBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_undo_night"));
		mNoteCloseBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_retn_night"));	
		mNoteLinePaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg_night"));	
		mNoteColorPaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg_night"));	
		

		readPageTip.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "btn_normal_bg_night"));	
		readPageTip.setTextColor(txtColor); 
	}
	
	/**
	 * 正常模式
	 */
	private void normalMode() {
		// Day look, the counterpart of nightMode.
		mReadBackgroundLayout.setBackgroundColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_mode_normal_bg")));
		if(mBookType != 101 && mBookType != 102){
			categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
			bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmarks_list"));
	
			mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
			
			mNoteListBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_list"));
			mNoteActvBtn.setImageResource(Res.getResourceId(mContext, "drawable", "note_open"));
			
			toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg"));
			toolBarBottom_bg.setBackgroundResource(Res.getResourceId(mContext, "drawable", "reader_toolbar_bg_bottom"));
			prevPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_prev"));
			nextPageButton.setImageResource(Res.getResourceId(mContext, "drawable", "reader_view_next"));
		}
		
		if(mBookType == 101 || mBookType == 102){
			if(mState == 1||mState == 0||mState == 2){
				setSeekBarVisble(0);		
				setBottomBarStyle(0);
			}else{
				seekBarNight.setVisibility(View.GONE);
				seekBar.setVisibility(View.VISIBLE);	
			}	
		}else{			
			seekBarNight.setVisibility(View.GONE);
			seekBar.setVisibility(View.VISIBLE);
		}	
		
		//=========================笔记模式制作工具条(日夜模式)========
		//笔记模式制作工具条
		mNoteToolsBar.setBackgroundResource(Res.getResourceId(
				mContext, "drawable", "reader_toolbar_bg"));
		//笔记 - 自由线/直线/高亮/矩形/注释文字		
		mNoteLiberalBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_freeline"));
		mNoteLineBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_line"));	
		mNoteHighLtBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_highlt"));	
		mNoteRectBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_rect"));	
		mNoteTagBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_tag"));
		
		int txtColor = getResources().getColor(Res.getResourceId(mContext, "color", "read_set_text_color")); 
		textBookName.setTextColor(txtColor);
		
		mNoteUndoBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_undo"));
		mNoteCloseBtn.setImageResource(
				Res.getResourceId(mContext, "drawable", "note_retn"));	
		mNoteLinePaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg"));	
		mNoteColorPaint.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "note_clr_bg"));
		
		
		readPageTip.setBackgroundResource(
				Res.getResourceId(mContext, "drawable", "btn_normal_bg"));	
		
		readPageTip.setTextColor(getResources().getColor(Res.getResourceId(mContext, "color", "page_tip_text_color"))); 
		

	}
	
	/**
	 * Hides go to page while EPUB pages are being counted.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 super.onPrepareOptionsMenu(menu);
		 if(!isShowGotopageItem){
			 menu.findItem(Res.getResourceId(mContext,"id", "gotopage")).setVisible(false);
		 }else{
			 menu.findItem(Res.getResourceId(mContext,"id", "gotopage")).setVisible(true);
		 }
		 return true;
	}
	
	@Override
	public Bitmap getScreenBitmap() {
		return mCurlView.getViewBitmap();
	}
	
	@Override
	public int getPageMode() {
		return mState;
	}
	
	@Override
	public boolean onScreenTapUp(MotionEvent e) {
		if(mState == 1){
			if(mBookType == 51 || mBookType == 2 || mBookType == 100){
				setInputProcessorNoteMode(false);
			}			
		}
		return false;
	}
	
	/**
	 * Finds the EPUB note under a touch. In two-page curl mode a touch right of the middle uses
	 * the next page and shifts the margin by half the screen. The touched word is matched against
	 * the page's notes, and the first note containing it is returned.
	 */
	@Override
	public NoteInfo isTouchEpubPageNote(int x, int y) {
		NoteInfo pn = null;
		if(bmManager != null && (mBookType==101 || mBookType == 102)){
			CurPageNotes cpns = null;
			if(mState == 1){
				if(showTwoPages && x>screenWidth/2){
					mNoteViewEp.setPageInfo(mBitmapProvider.getNextPageInfo(false));
					mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight() + screenWidth/2);
					mBitmapProvider.setShowNextNote(true);
				}else{
					mNoteViewEp.setPageInfo(mBitmapProvider.getCurrentPageInfo(false));
					mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
					mBitmapProvider.setShowNextNote(false);
				}

				cpns = mBitmapProvider.getCurPageNotes();
			}else{
				mNoteViewEp.setPageInfo(mReaderViewEx.getCurPageWordInfo());			
			}
			// Falls back to bmManager's notes in the page view, or when the curl provider has
			// none.
			if(cpns == null)
			{
				cpns = bmManager.getCurPageNotes();
			}

			// No word under the touch means no note.
			WordInfo wi = mNoteViewEp.verifyTouchPointWord(x, y);
			if(wi != null){
				for(NoteInfo pni : cpns.Notes){
					Log.d("ReaderEx", "getBookNotes:" + pni.toString());
					if(pni.isContainWordInfo(wi)){
						pn = pni;
						break;
					}
				}
			}
		}
		return pn;
	}
	
	/**
	 * Note mode 2 edits an existing note; its tag is loaded before the editor opens.
	 */
	@Override
	public void onTouchEpubPageNote(NoteInfo pn) {
		if(mState == 1){
			mInputProcessorCurl.setNoteMode(2);
		}else{
			mReaderViewEx.setNoteMode(2);
		}
		mEpubNoteXmlParser.getNoteTag(pn);
		mNoteViewEp.editNode(pn);
	}

	/**
	 * A successful save triggers a sync (operation 3). A failed save with sleepNum below 5 is
	 * tried again after 100 ms with sleepNum + 1; from 5 on, no further attempt is made.
	 */
	@Override
	public void onSaveComplete(boolean saved,int sleepNum) {
		if(saved){
			cloudUserData(3);
		}else{
			if(sleepNum < 5){
				try {
					Thread.sleep(100);
					mNoteXmlParser.asychronousSave(sleepNum+1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public NoteXmlParser getNoteXmlParser() {
		return mNoteXmlParser;
	}
	
	@Override
	public void showInterImage(String path) {
	}

	/**
	 * Routes toolbar clicks by id; any exception is logged instead of being thrown on.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if(v.getId() == Res.getResourceId(mContext, "id", "go_bookmarks_button")){
					ShowBookmarks(v);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "go_category_button")){
					ShowCatalog(v);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "read_page_tip")){
					showDialog(2);
				}else if(v.getId() == Res.getResourceId(mContext, "id", "btn_prev")){
					goPrevPage();
				}else if(v.getId() == Res.getResourceId(mContext, "id", "btn_next")){
					goNextPage();
				}
			} catch (Exception e) {
				Log.e("ReaderEx", e.toString());
			}
		}
	}

	// 接收云端同步通知: 1 书签, 2 共享用户列表, 5 共享状态, 其他为笔记文件
	class CloudNotifyReceiver extends BroadcastReceiver {
		/**
		 * Type 1 moves non-EPUB books to the synced bookmark, 2 delivers the sharing user list, 3
		 * and 4 are ignored, and 5 updates the share flag. Any other type carries note files,
		 * loaded only when they match what is shown: own notes with dshare 0, or shared notes with
		 * dshare 1.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A missing type reads as 0 and falls into the note-file branch, which does nothing
			// without a file name.
			int cloudNotifyType = bundle.getInt("cloud_notify_type", 0);
			if(cloudNotifyType == 1){
				if(mBookType != 101 && mBookType != 102){
					getDefaultBookmark();
				}
			}else if(cloudNotifyType == 2){
				String shareList = bundle.getString("share_list");
				if(shareList != null && shareList.length() > 0 && mNoteListPopupWindow != null){
					mNoteListPopupWindow.setUserList(shareList);
				}
			}else if(cloudNotifyType != 3 && cloudNotifyType != 4){
				if(cloudNotifyType == 5){
					int share_status = bundle.getInt("share_status", 0);
					share_note = share_status;
				}else{
					String noteFile = bundle.getString("note_file");
					int dshare = bundle.getInt("dshare", 0);
					if(noteFile != null && noteFile.length() > 0
							&& (isMyNote && dshare == 0 || !isMyNote && dshare == 1)){
						// PDF-like books get their text notes from note_ex_file and their overlay
						// notes from note_file.
						if(mBookType != 51 && mBookType != 2 && mBookType != 100){
							reloadNoteFile(noteFile);
						}else{
							String noteFile_ex = bundle.getString("note_ex_file");
							if(noteFile_ex != null && noteFile_ex.length() > 0){
								reloadNoteFile(noteFile_ex);
							}
							reloadPdfNoteFile(noteFile);
						}
						if(mNoteListPopupWindow != null){
							mNoteListPopupWindow.refreshNoteList();
						}
					}
				}
			}
		}
	}

	/**
	 * Message 0 shares or unshares according to arg1; 1 goes to a page (arg1 type, arg2 number); 2
	 * shows a user's shared notes, with the name in obj; 3 returns to own notes, reloading both
	 * files for PDF-like books; 4 asks for the user list and fetches the chosen user's notes.
	 */
	class NoteHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				shareMyNote(msg.arg1);
				break;
			case 1:
			{
				int pageType = msg.arg1;
				int pageNo = msg.arg2;
				gotoPage(pageType, pageNo);
				break;
			}
			case 2:
			{
				// The view is marked as not own before the shared notes load, so editing is
				// already blocked while they load.
				isMyNote = false;
				if(mPdfNoteView != null){
					mPdfNoteView.setMyNote(isMyNote);
				}
				String userName = (String) msg.obj;
				getUserSharedNote(userName);
				break;
			}
			case 3:
				if(!isMyNote){
					isMyNote = true;
					if(mPdfNoteView != null){
						mPdfNoteView.setMyNote(isMyNote);
					}
					if(mBookType != 51 && mBookType != 2 && mBookType != 100){
						reloadNoteFile(nowUserNotePath);
					}else{
						reloadPdfNoteFile(nowUserNotePath);
						reloadNoteFile(nowUserOldNotePath);
					}
				}
				// The list is refreshed even when own notes were already shown.
				mNoteListPopupWindow.refreshNoteList();
				break;
			case 4:
			{
				cloudUserData(4);
				String selUserName = (String) msg.obj;
				if(selUserName != null && selUserName.length() > 0){
					getShareNoteFromCloud(selUserName);
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	}
}
