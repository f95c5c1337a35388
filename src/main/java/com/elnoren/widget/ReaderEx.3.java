package com.elnoren.widget;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.BitmapProvider2;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import java.io.File;

import roboguice.activity.RoboActivity;

public class ReaderEx<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
        ScreenProvider {
    private TagEditor mTagEditor;
    private TagEditorPdf mTagEditorPdf;
    /**
     * 分辨率
     */
    public static int screenWidth, screenHeight;
    private  ImageButton bookmarksButton,
            mReadSettingsBtn,
            categoryButton,
            prevPageButton,
            nextPageButton,
            mNoteListBtn,
            mNoteActvBtn;
    private ButtonClickListener mClickedListener;
    private TextView readPageTip;
    private Context mContext;
    private LinearLayout toolBarBottom;
    private RelativeLayout toolBarBottom_bg;
    private SeekBar seekBar, seekBarNight, seekBarEp, seekBarEpNight;
    private LinearLayout toolBarTop;
    private View lightnessView;
    protected ReaderViewEx mReaderViewEx;
    private CurlView mCurlView;
    private GridInputProcessorCurl mInputProcessorCurl;
    protected BitmapProvider mBitmapProvider;
    private BitmapManager bmManager;
    private File homeFolder;
    private int mBookType;
    private Handler noteHandler;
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
    private ImageButton
            mZoomInBtn,
            mZoomOutBtn;

    private NoteContainer mNoteContainer;
    private NotePopViewContainer mNotePopViewContainer;
    private NoteView mNoteView;
    private NoteDrawView mNoteViewEp;
    private PdfNoteView mPdfNoteView;
    private EpubContentMarginParam myEpubContentMarginParam;


    protected int mState;
    protected boolean mDrawToolbarInPage;//mDrawToolbarInPage是否在页面绘制工具条

    private int mAlpha;
    private double screenInches;
    private double limit;
    private int mScreenIches;
    private int mScreenType;
    private int mScreenCloseMode;
    private ContentResolver c;
    private int oldScreenTimeout;
    private int mReadMode;//阅读模式  0：默认模式  1：夜间模式
    private boolean showTwoPages;

    private View.OnClickListener mZoomIn;
    private View.OnClickListener mZoomOut;
    private View.OnClickListener mNoteListener;
    private View.OnClickListener mNoteListListener;
    private ReaderViewEx.OnGoToPageListener gotoPageListener;
    private View.OnClickListener mReadSettingsClickListener;

    private class EpubContentMarginParam {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public EpubContentMarginParam(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            if (showTwoPages) {
                mCurlView.setViewMode(2);
                mCurlView.setMargins(1e-05F, 1e-05F, 1e-05F, 1e-05F);
                setEpubOutputSize(w / 2, h);
            } else {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(1e-05F, 1e-05F, 1e-05F, 1e-05F);
                setEpubOutputSize(w, h);
            }
            setEpubOutputSize(w, h);
        }
    }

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
        mAlpha = GetConfig("Alpha");
        lightnessView.getBackground().setAlpha(mAlpha);
        sendInitialMessage();
    }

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

    private void setScreenWidthAndHeightValue() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; //当前绘制区域
        screenHeight = metric.heightPixels;


    }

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

    private void setReadViewVisibility() {
        if (mState == 0 || mState == 2) {
            mReaderViewEx.setVisibility(View.VISIBLE);
        } else if (mState == 1) {
            mCurlView.setVisibility(View.VISIBLE);
            mReaderViewEx.setVisibility(View.GONE);
        }
    }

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

        bookmarksButton.setOnClickListener(mClickedListener);
        categoryButton.setOnClickListener(mClickedListener);
        prevPageButton.setOnClickListener(mClickedListener);
        nextPageButton.setOnClickListener(mClickedListener);
        readPageTip.setOnClickListener(mClickedListener);


    }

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
        if (mReadMode == 1) {
            changeToNight();
        } else {
            changeToNormal();
        }

    }

    private void initConfig() {
        mState = getConfigOfKey("ReadMode");//文本模式||图片模式
        if (mState == -1) {
            mState = 0;
        }
        try {
            c = getContentResolver();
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
        if (mReadMode == 1) {
            mCurlView.setBlankPageColor(0xFF101010);
        }
        setBookSideBitmap(mReadMode);
        mNoteViewEp.setNoteProvider(mBitmapProvider);
    }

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


}
