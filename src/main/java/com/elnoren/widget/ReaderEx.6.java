package com.elnoren.widget;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.CloudService;
import com.elnoren.CloudServiceEx;
import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

import roboguice.activity.RoboActivity;

/**
 * 阅读器主类
 *
 * @file ReaderEx.java
 *
 */
public class ReaderEx<MainActivity> extends RoboActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        ReaderViewActionListener, ScreenProvider {
    // 系统的上下文对象
    private Context mContext;

    @Inject
    private BookmarkMgrEx bookmarkMgr; // 书签

    /**
     * 目录按钮
     */
    private ImageButton categoryButton;

    protected ReaderViewEx mReaderViewEx; // 阅读器视图
    protected BitmapProvider mBitmapProvider;
    private CurlView mCurlView;
    private GridInputProcessorCurl mInputProcessorCurl;
    private BitmapManager bmManager;

    private int mReadType; // 传递阅读类型参数
    // mReadType = 0 - 本地文件;
    // mReadType = 1 - 在线阅读;
    // mReadType = 2 - 拍照上传;

    private int mBookType; // 传递阅读类型参数
    // mBookType < 50 - 本地PDZ等及pdzx;
    // mBookType = 50 - 在线阅读;
    // mBookType = 51 - 在线PDF;
    // mBookType = 101 - EPUB;
    // mBookType = 102 - TXT;

    private PathResponse resData; // 在线书本信息

    public bookCert certData; // 证书信息

    protected int mState;

    protected boolean mStop; // 程序是否停止
    private boolean mStopPreWait; // 是否停止BMM的每一页的等待循环

    protected String ssId;

    private int mScreenIches;

    private int mFontSize; // 字体大小

    private Map<String, Object> mapDefaultBookmark;

    protected String mFontFilePath;
    protected String mFontFilePathEng;
    protected String mFontName;
    protected String mFontNameEng;
    protected String mFontRootDir;

    private File homeFolder;
    private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
    private HashMap<Integer, Integer> pageInfo;
    private NoteContainer mNoteContainer;
    private NoteListPopupWindow mNoteListPopupWindow;
    private NoteDrawView mNoteViewEp;
    private ReaderEx<MainActivity>.EpubContentMarginParam myEpubContentMarginParam;
    private TextView readPageTip;
    private SeekBar seekBar;
    private SeekBar seekBarEp;
    private SeekBar seekBarNight;
    private TextView textBookName;
    private boolean isShowGotopageItem;
    public final Handler handler;

    /* 书本 */
    private PdgParserEx parser;
    private pdzParser pdfparser;

    private EpubParser epubParser;
    private int startPage;
    protected int mTotalPage;

    // 拍照上传
    private void fromPic(Bundle bundle) {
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

        if (checkAndCreateDirectory(cachePath) == 0) {
            Log.d("PDGPARSER", "epub cachePath:" + cachePath);
            epubParser.setCurrentBookRecordPath(cachePath);
        } else {
            Log.e("ReaderEx", "create epub cachePath error, path:" + cachePath);
        }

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

        if (mState == 0 || mState == 2) {
            handler.sendEmptyMessage(101);
        }
        if (mCurlView != null) {
            mCurlView.setPageStyle(false, android.graphics.Color.GRAY, Typeface.DEFAULT_BOLD);
        }
    }


    // 后台等待epub分页完成并取得总页数
    public void loadTotalPageThread() {
        mStopPreWait = false;
        if (mState == 0 || mState == 2) {
            categoryButton.setEnabled(false);
            seekBar.setEnabled(false);
            seekBarNight.setEnabled(false);
            readPageTip.setVisibility(View.INVISIBLE);
            isShowGotopageItem = false;
        }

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

                    if (status <= -1 && !mStopPreWait) {
                        Log.d("loadThread", "loadTotalPage: get epub book totalPage: abnormal staus =" + status);
                        return;
                    }

                    // 获取总页数
                    int totalPage = epubParser.getAllPageNum();
                    Log.d("PDGPARSER", "loadTotalPage: Thread wait... totalPage =" + totalPage);
                    if (totalPage > 0) {

                        bmManager.setCount(totalPage);
                        mTotalPage = totalPage;
                        PageTypeInfo pti = null;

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
        Message msgPages = handler.obtainMessage();
        msgPages.what = 110;
        msgPages.arg1 = pageNum;
        msgPages.arg2 = totalPage;
        handler.sendMessage(msgPages);
    }

    // 是否分享了笔记
    private int share_note;
    private String queryUserName;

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
        queryUserName = usrName;
        cloudUserData(6);
    }

    protected Intent addExtraInfo(Intent intent) {
        return intent;
    }

    private Intent getCloudIntent() {
        boolean extraReadJCXT = getIntent().getBooleanExtra("fromJCXT", false);
        return extraReadJCXT ? new Intent(this, CloudServiceEx.class) : new Intent(this, CloudService.class);
    }
}
