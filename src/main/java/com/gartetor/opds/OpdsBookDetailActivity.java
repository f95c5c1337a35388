/*
 * Shows the details of one OPDS catalog book and lets the user download it to the shelf, read it
 * once it is stored, or share it. The outer activity only hosts the nested fragment and hands it
 * the intent's parcelable BookInfo as an argument. In onActivityCreated the fragment fills its
 * views from that BookInfo, loads the cover from the local cache or starts a web download for it,
 * and runs an async task on the book path; while that task runs, sharing is disabled and a spinner
 * shows. setButtonEnable and isDownload then look the book up through the shelf DAO and show one
 * of the download, downloading or read buttons. A download click builds a Book, picks stored
 * library credentials whose domain appears in the book URL, and queues it on a
 * BookDownloadProvider; the provider, the receiver and the login DAO are released in onDestroy.
 */
package com.gartetor.opds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.AlertDialogUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.document.BookInfo;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.OpdsBookDownloadUrlTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringHelper;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.superlib.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

/**
 * Thin host activity: the fragment does all the work, and this class adds stats hooks, the result
 * code and the back-transition animation.
 */
public class OpdsBookDetailActivity extends DefaultFragmentActivity{

    /**
     * Intent action that the fragment's downloadedReceiver is registered for in onActivityCreated.
     */
    public static final String BOOK_DOWNLOADED = "com.superlib.opdsbookdetail.downloaded";
    /**
     * Key used both for the launching intent's extra and for the fragment's argument bundle;
     * callers must put a BookInfo here, because the fragment reads its fields in configViews
     * without a null check.
     */
    public static String BOOK_INFO = "bookInfo";
    
    /**
     * 分享时相关变量
     */
    public static final int THUMB_SIZE =50;//分享的缩略图大小
      
    /**
     * 标志opds书籍详情来源于哪里
     */
    public static final int FROM_RSS_CONTENT_CENTER_OPDS = 2;
    public static final int FROM_BOOK_STORE = 4;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the restored fragment is already in the content container,
        // so a new one is only added when none exists; otherwise two detail fragments would stack.
        if(fm.findFragmentById(android.R.id.content) == null){
            OpdsBookDetailFragment f = new OpdsBookDetailFragment();
            Bundle args = new Bundle();
            BookInfo book = (BookInfo) getIntent().getParcelableExtra(BOOK_INFO);
            args.putParcelable(BOOK_INFO, book);
            f.setArguments(args);
            fm.beginTransaction().add(android.R.id.content, f).commit();
        }
        
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // StatWrapper pause and resume calls are kept in matching lifecycle callbacks so each
        // visible session is counted once.
        StatWrapper.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // finish runs first so the custom exit animation below applies to this close rather than
        // to the default transition.
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit path goes through finish, so the caller always receives RESULT_OK, whether
        // the user pressed back or the fragment ended the activity.
        setResult(RESULT_OK);
        super.finish();
    }
    
    
    @Override
    public void onDestroy() {
       super.onDestroy();
    }
    
    /**
     * Fragment that owns the detail UI, the download listener and the share popup; the DAOs and
     * preferences are injected before its lifecycle callbacks run.
     */
    public static class OpdsBookDetailFragment extends RoboFragment implements View.OnClickListener{
      
        @Inject
        @Named("uniqueId")
        public String uniqueId;
        @Inject
        public IBookDao bookDao;
        @Inject
        public IShelfDao shelfDao;
        @Inject
        public SharedPreferences preferences;
        
        private TextView tvTitle,tvAuthor,tvData,tvIsbn,
            tvPages,tvPublisher,tvContentData;
        private GestureRelativeLayout grlContainer;
        private LinearLayout llContent;
        ImageView ivCover;
        private ImageView ivShare;
        Button btnDownload,btnDownloaded,btnRead;
        Context mContext;
        ImageCache imgCache;
       
        private View rootView;
        private String content;//书籍简介
        /**
         * Hash of the cover URL, set in configViews only when that URL passes isValidateUrl, and
         * left at 0 otherwise; it names the cached cover file and is the first shelf key tried in
         * isDownload.
         */
        private int coverSSID;//封面在本地缓存中的id
       
        protected String pageNum;
        BookInfo bookInfo;
        int bookType;
        /**
         * Shelf id of this book, used by the Read button; it stays null until isDownload finds the
         * book or the download listener reports an id.
         */
        String bookSsid;
        ProgressDialog progressDlg;
        protected List<NameValuePair> params;
        /**
         * Request code for the PathRequestActivity launched from openBook.
         */
        protected static final int PATH_REQUEST = 0;
        private BookDownloadProvider bookDownloadProvider;
        private BookDownloadListener bookDownloadListener;
        private SharePopupWindow sharePopup;
        //监听分享状态
        private ShareListener shareListener = new OpdsBookDetailActivityOpdsBookDetailFragmentClosure2(this);
        private GestureDetector gestureDetector;
        private SqliteLibraryLoginInfoDao loginInfoDao;
        private View pbWait;
        private RelativeLayout rlDownload;
        private RelativeLayout rlTop;
        private WxClientApi weiXinClient;
        private String TAG = OpdsBookDetailFragment.class.getSimpleName();
        boolean chinese = true;
      
        
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // mContext is set here, before onCreateView and onActivityCreated run, and is the
            // context used for dimensions, receivers and broadcasts in every later step.
            mContext = getActivity();
            weiXinClient = WxClientApi.getInstance(mContext);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent; the fragment manager attaches the returned view to the
            // activity's content container.
            rootView = inflater.inflate(R.layout.book_detail_opds, null);
            return rootView;
        }
        
        @Override
        public void onStart() {
            super.onStart();
        }
        
        @Override
        public void onStop() {
            super.onStop();
        }
        
        @Override
        public void onResume() {
            super.onResume();
            // Rechecks shelf state each time the fragment returns to the foreground, so coming
            // back from the shelf or the reader refreshes the buttons; books without an ssnum are
            // skipped.
            if(bookInfo != null && !TextUtils.isEmpty(bookInfo.getSsnum()))
            isDownload();
        }
        
        @Override
        public void onDestroy() {
           if(loginInfoDao != null){
               loginInfoDao.close();
           }
           // Pairs with the registerReceiver call in onActivityCreated; unregistering a receiver
           // that was never registered would throw.
           mContext.unregisterReceiver(downloadedReceiver);
           if (bookDownloadListener != null) {
               // The listener is removed under the string form of its book's ssid before the
               // provider is destroyed, so no further callbacks reach this detached fragment.
               String taskId = String.valueOf(bookDownloadListener.book.ssid);
               bookDownloadProvider.removeListener(taskId, bookDownloadListener);
           }
           bookDownloadProvider.destroy();
           super.onDestroy();
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Order matters: initData loads bookInfo and mHandler, initView binds the views,
            // configViews needs both, and setGestureListener needs grlContainer from initView.
            initData();
            initView();
            configViews();
            setGestureListener();
            initListeners();
            
            IntentFilter filter = new IntentFilter();
            filter.addAction(BOOK_DOWNLOADED);
            // Registered on the activity context and released in onDestroy.
            mContext.registerReceiver(downloadedReceiver,filter);
            
            // The provider is created here, after configViews has hidden the download button, so
            // it exists before isDownload can show that button on resume or in setButtonEnable.
            bookDownloadProvider = new BookDownloadProvider();
            bookDownloadProvider.bridge(getActivity());
            progressDlg = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot dismiss the opening-book dialog that onReadBook
            // shows.
            progressDlg.setCancelable(false);
            sharePopup = new SharePopupWindow(getActivity(),shareListener);
        }
        
        protected void initListeners() {
            // Only these three views get this fragment as click handler; btnDownloaded has none
            // and only displays state.
            btnDownload.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            btnRead.setOnClickListener(this);
        }
        
        protected void initData() {
            // Created on the main thread, so the messages and delayed runnables posted to it by
            // the download listener run on the UI thread.
            mHandler = new BookDetailHandler();
            bookInfo = (BookInfo) getArguments().getParcelable(BOOK_INFO);
            imgCache = ImageCache.getInstance();
        }
        
        
        private void setGestureListener() {
            gestureDetector = new GestureDetector(mContext,
                    new OpdsBookDetailActivityOpdsBookDetailFragmentClosure3(this, mContext));
            // The container forwards its touch events to this detector, whose callbacks live in
            // the closure given the fragment and context.
            grlContainer.setGestureDetector(gestureDetector);
        }

        private void initView() {
            grlContainer =  (GestureRelativeLayout) rootView.
                    findViewById(R.id.grlContainer);
            tvTitle = (TextView) rootView.
                    findViewById(R.id.tvBookTitle);
            ivCover = (ImageView) rootView.
                    findViewById(R.id.ivBookCover);
            // The cover view is forced visible whatever the layout declares.
            ivCover.setVisibility(View.VISIBLE);
            tvAuthor = (TextView) rootView.
                    findViewById(R.id.tvBookAuthor);
            tvData = (TextView) rootView.  
                    findViewById(R.id.tvBookData);
            tvIsbn = (TextView) rootView.
                    findViewById(R.id.tvBookIsbn);
            tvPages = (TextView) rootView.
                    findViewById(R.id.tvBookPages);
            tvPublisher = (TextView) rootView.
                    findViewById(R.id.tvBookPress);
            btnDownload = (Button) rootView.
                    findViewById(R.id.btnDownload);
            btnDownloaded = (Button) rootView.
                    findViewById(R.id.btnDownloaded);
            btnRead = (Button) rootView.
                    findViewById(R.id.btnRead);
            
            tvContentData =  (TextView) rootView.
                    findViewById(R.id.tvContentData);
          
            llContent = (LinearLayout) rootView.
                    findViewById(R.id.llSummaryContent);
          
            rlDownload = (RelativeLayout) rootView.
                    findViewById(R.id.rlDownload);
            rlTop = (RelativeLayout) rootView.findViewById(R.id.rlTop);
            
            pbWait = rootView.
                    findViewById(R.id.pbWait);
            ivShare =  (ImageView) rootView.  
                    findViewById(R.id.book_read_share);
            // Enabled here, then disabled in configViews until setButtonEnable re-enables it.
            ivShare.setEnabled(true);//默认是激活的
        }
        
        protected void configViews() {
          //title的构成是有书名+下载按钮组成，书名过长时需要判断位置是否需要进行改变
            if(bookInfo.getTitle()!=null){
                // The title row also holds the download buttons, so the title's length decides
                // where both are placed.
                setTitleAndDownloadBtnLayoutByTitleLength(bookInfo.getTitle());
            }
            if (bookInfo.getAuthor()!= null) {
                setTextView(tvAuthor, getOpdsAuthor());
            }
            // getStringContent substitutes the "unknown" string, so the date, ISBN and publisher
            // rows always show a label and a value.
            setTextView(tvData, getString(R.string.publishDate)+" "+getStringContent(bookInfo.getIssued()));
            setTextView(tvIsbn, getString(R.string.isbn)+" "+getStringContent(bookInfo.getIsbn()));
            
            if (bookInfo.getPageNum() > 0) {
                // A page count of zero or less is shown as unknown instead of as a number.
                tvPages.setText(getString(R.string.pagenum) + bookInfo.getPageNum());
            } else {
                tvPages.setText(getString(R.string.pagenum) + getString(R.string.unknown));
            }
            setTextView(tvPublisher, getString(R.string.publisher)+" "+getStringContent(bookInfo.getPublisher()));
            llContent.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(bookInfo.getSummary())) {
                // The summary is HTML, so it is rendered to plain text and given a four-space
                // indent; an empty summary hides the whole summary block.
                tvContentData.setText("    "+Html.fromHtml(bookInfo.getSummary()));
            } else {
                llContent.setVisibility(View.GONE);
            }
            
            if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
                // Computed only for a valid URL; setIvDrawableByImageInstance and getTheShareBean
                // both build the cached cover path from this value.
                coverSSID = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
            } 
            //设置图片
            setIvDrawableByImageInstance();
            // Share is disabled, the download button hidden and the spinner shown until
            // setButtonEnable runs after the async path lookup.
            ivShare.setEnabled(false);
            btnDownload.setVisibility(View.INVISIBLE);
            pbWait.setVisibility(View.VISIBLE);
            // Starts the async lookup on the book path; its result goes to the closure, not back
            // through this method.
            getSsid(bookInfo.getBookPath());
        }
        
        /**
         * Sizes the title row from the screen width. Example at a density of 3: tpx=72, Margin=60,
         * rlWidth=48*4+18=210, so sigleLineContentLength=(1080-210-60)/72=11,
         * sigleLineMaxLength=1020/72=14 and doubleLineMaxLength=25. A 10-character title stays on
         * one line, centred next to the buttons; a 30-character title gets the taller two-line row
         * and is cut to 24 characters plus "...".
         */
        private void setTitleAndDownloadBtnLayoutByTitleLength(String title){
            if (StringUtil.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                int screenWidth =  DisplayUtil.getScreenWidthInPx(mContext);
                int tpx = DisplayUtil.sp2px(mContext, 24);
                int Margin = DisplayUtil.dp2px(mContext, 20);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlDownload.getLayoutParams();
                int rlWidth = DisplayUtil.sp2px(mContext, 16)*4+DisplayUtil.dp2px(mContext, 6);
                // Integer division floors, so a partly fitting character counts as not fitting and
                // the estimate errs toward moving to two lines.
                int sigleLineContentLength = (screenWidth-rlWidth-Margin)/tpx;
                // The second line runs the full width because the buttons sit at the bottom right
                // rather than beside the title.
                int sigleLineMaxLength = (screenWidth-Margin)/tpx;
                int doubleLineMaxLength = sigleLineMaxLength + sigleLineContentLength;
                
                if (title.length() <= sigleLineContentLength) {
                    //在一行内，垂直居中
                    rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    rlDownload.setLayoutParams(rlParams);
                    RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                    tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tvTitle.setLayoutParams(tvParams);
                } else {
                    //在两行内，下载按钮与底部对齐
                    ViewGroup.LayoutParams rlTopParams = rlTop.getLayoutParams();
                    // Height of the two-line header: the 16sp button text row, one title line,
                    // 20dp of padding and half a title line as spacing.
                    rlTopParams.height = 
                            (DisplayUtil.sp2px(mContext, 16)+tpx+DisplayUtil.dp2px(mContext, 20)+tpx/2);
                    rlTop.setLayoutParams(rlTopParams);
                    if (title.length()> doubleLineMaxLength) {
                        // Keeps doubleLineMaxLength-1 characters so that, with the ellipsis, the
                        // text stays near the two-line estimate.
                        title = title.substring(0, doubleLineMaxLength-1)+"...";
                    }
                    RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                    tvParams.topMargin = DisplayUtil.dp2px(mContext, 2);
                    tvTitle.setLayoutParams(tvParams);
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlParams.bottomMargin = DisplayUtil.dp2px(mContext, 6);
                    rlDownload.setLayoutParams(rlParams);
                }
               
                tvTitle.setText(title);
            }
        }
        
        /**
         * 设置view控件的文字
         */
        private void setTextView(TextView tv,String content) {
            if (!StringUtil.isEmpty(content)) {
                tv.setText(content);
                tv.setVisibility(View.VISIBLE);
            }
        }
        
        private String getStringContent(String content) {
             return StringUtil.isEmpty(content) ? getString(R.string.unknown) : content;
        }
        
        /**
         * Uses the cached file when present, decoded to the 92x132dp cover size; otherwise it
         * downloads the cover to that same path, since coverId is computed from the same URL and
         * so equals coverSSID, and the listener closure receives the path.
         */
        protected void setIvDrawableByImageInstance() {
           if(StringHelper.isValidateUrl(bookInfo.getBookCover())){
               String coverPath = PathUtil.getLocalOpdsCoverPath(coverSSID+"");
               Bitmap bitmap = imgCache.getLocalImgByPath(coverPath,
                               DisplayUtil.dp2px(mContext, 92), 
                               DisplayUtil.dp2px(mContext, 132));
               if (bitmap != null) {
                    ivCover.setImageBitmap(bitmap);
                    ivCover.setBackgroundResource(R.drawable.book_cover_bg);
                    ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
               }else{
                   WebImgDownlaodTask task = new WebImgDownlaodTask(mContext);
                   
                   task.setAsyncTaskListener(new OpdsBookDetailActivityOpdsBookDetailFragmentClosure4(this, coverPath));
                   int coverId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
                   task.execute(new String[] {bookInfo.getBookCover(),
                                PathUtil.getLocalOpdsCoverPath(coverId+"")});
               }
           }
        }
        
        private String getOpdsAuthor(){
            // Newlines and tabs are stripped; the author label is only prefixed when the text does
            // not already contain the word for author, so the label never appears twice. Callers
            // must check that the author is not null.
            String author = bookInfo.getAuthor().replaceAll("\n|\t", "");
            if(!author.contains("作者")){
                author = getResources().getString(R.string.deatil_autor) + " " +author;
            }
            return author;
        }
        
        /**
         * The URL task runs off the main thread, and its completion is handled by the closure
         * bound to this fragment.
         */
        private void getSsid(String pdzUrl) {
            OpdsBookDownloadUrlTask opdUrlTask = new OpdsBookDownloadUrlTask(
                    new OpdsBookDetailActivityOpdsBookDetailFragmentClosure5(this));
            
            opdUrlTask.execute(pdzUrl);
        }
        
        /**
         * Three states: the book is on the shelf and complete (show Read), on the shelf but
         * incomplete (show a disabled-looking downloading label), or absent with an ssnum (show
         * Download). Absent without an ssnum leaves the buttons as they are.
         */
        private void isDownload(){
            Book b = isExitOnShelf(String.valueOf(coverSSID),bookInfo.getSsnum(),bookInfo.getDxid(),bookInfo.getTitle());
            if(b != null){
                // Remembered so the Read button can reopen the same shelf entry.
                bookSsid = b.ssid;
                btnDownload.setVisibility(View.INVISIBLE);
                if(b.completed == 1){
                    btnDownloaded.setVisibility(View.INVISIBLE);
                    btnRead.setVisibility(View.VISIBLE);
                }else{
                    btnDownloaded.setText(R.string.book_downloading);
                    btnDownloaded.setVisibility(View.VISIBLE);
                    btnRead.setVisibility(View.INVISIBLE);
                }
            }else if(!TextUtils.isEmpty(bookInfo.getSsnum())){
                btnDownloaded.setVisibility(View.INVISIBLE);
                btnDownload.setVisibility(View.VISIBLE);
                btnRead.setVisibility(View.INVISIBLE);
            }
        }
        
        /**
         * Tries the cover hash, then the ssnum, then the dxid as shelf keys. The first two must
         * also match the title, because different books can share a cover or id; a dxid match is
         * returned without the title check. It returns null when either DAO was not injected.
         */
        private Book isExitOnShelf(String coverSsid,String ssid,String dxid,String title) {
            if(shelfDao == null || bookDao == null)
                return null;
            if (shelfDao.isExist(coverSsid)) {
                Book b = shelfDao.get(coverSsid, SqliteShelfDao.BOOK_INFO_MAPPER);
                // Titles are compared exactly, so a book stored under a differently spelled title
                // is not matched by this key.
                if(b.title.equals(title)) //避免cover数据一样，但是是不同的书
                    return b;
            }
            
            if (shelfDao.isExist(ssid)) {
               Book b = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
               if(b.title.equals(title))
                   return b;
            }
            
            if(dxid != null){
                if (shelfDao.isExist(dxid)) {
                    Book book = shelfDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
                    return book;
                }
            }
            
            return null;
        }
        
        /**
         * Ends the loading state started in configViews and refreshes the buttons, but only when
         * the book has a download path.
         */
        final void setButtonEnable() {
            pbWait.setVisibility(View.GONE);
            ivShare.setEnabled(true);
            if(bookInfo != null && bookInfo.getBookPath() != null){
                isDownload();
            }
        }
        
        @SuppressLint("HandlerLeak")
        class BookDetailHandler extends Handler{
            /**
             * Sent with a String in obj; the dialog is dismissed before the toast so the message
             * is not hidden behind it.
             */
            private static final int RECOMMEND_BUY_OK = 3;//推荐购买成功
            private static final int DOWNLOAD_COMPLETED = 4;//下载完成

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                case RECOMMEND_BUY_OK:
                    String strMsg = (String) msg.obj;
                    progressDlg.dismiss();//必须首先先关闭对话框
                    ToastManager.showTextToast(mContext, strMsg);
                    break;
                    
                case DOWNLOAD_COMPLETED:
                    // Only logs; the visible completion changes are made in
                    // BookDownloadListener.onCompleted.
                    Log.d("opdsDownload", "onCompleted()");
                    break;
                }
            }
        }
        
        
        /**
         * Bound to this fragment and registered for BOOK_DOWNLOADED in onActivityCreated.
         */
        private BroadcastReceiver downloadedReceiver = new OpdsBookDetailActivityOpdsBookDetailFragmentClosure(this);
        private BookDetailHandler mHandler;
     
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Download and share are exclusive branches; the Read check below is separate but
            // cannot match the same view id.
            if (id == R.id.btnDownload) {
                startOpdsDownloadActivity();
            }else if(id == R.id.book_read_share){
                sharePopup.show();
            }
            
            if(id == R.id.btnRead){
                // Nothing happens until bookSsid is known and that id still exists on the shelf.
                if(!TextUtils.isEmpty(bookSsid)){
                    Book book = exitOnShelf(bookSsid);
                    if(book!=null)
                        onReadBook(book);
                }
            }
        }
        
        /**
         * Plain shelf lookup by one id, with no title check, unlike isExitOnShelf.
         */
        private Book exitOnShelf(String ssid) {
            if (shelfDao.isExist(ssid)) {
               Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
               return book;
            }
            return null;
        }
        
        private void startOpdsDownloadActivity(){
            // Disabled at once so a double tap cannot queue the same book twice.
            btnDownload.setEnabled(false);
            String downloadUrl = bookInfo.getBookPath();
            String suffix = null;
            int downloadBookType = -1;
            if (downloadUrl != null) {
                // The type comes from the text after the last dot of the URL; for ".../book.epub"
                // the suffix is ".epub". A URL whose only dot is in the host yields a suffix such
                // as ".com/get?id=1", and the outcome is whatever Book.getBookType returns for it.
                int index = downloadUrl.lastIndexOf('.');
                if (index > -1) {
                    suffix = downloadUrl.substring(index);
                }
            }
            if (suffix != null) {
                downloadBookType = Book.getBookType(suffix);
            }
            if (downloadBookType == -1) {
                // When the suffix gives no type, the fragment's bookType is used, and 5 is used
                // when that is -1 as well.
                if (bookType == -1) {
                    downloadBookType = 5;//图书类型无法确定，使用默认类型
                } else {
                    downloadBookType = bookType;
                }
            }
            
            String bookUrl = bookInfo.getBookPath();
            final String coverUrl = bookInfo.getBookCover();
            Book book = new Book();
            book.setSsid(bookInfo.getSsnum());
            book.book_source = 1;
            // A dxid takes precedence over the ssnum as the book's id and marks the source as 2;
            // without one the ssnum is used with source 1. copyOpdsCover2BookFolder picks the id
            // in the same order.
            if(bookInfo.getDxid() != null){
                book.book_source = 2;
                book.setSsid(bookInfo.getDxid());
            }
            book.title = bookInfo.getTitle();
            book.bookProtocol = bookUrl;
            book.bookType = downloadBookType;
            book.cover = coverUrl;
            book.subject = content;
            
            boolean isOk = beginOPDSDownload(book, bookUrl);
            if(isOk){
                StatWrapper.onDownloadBook(mContext, NetUtil.encodeParams(book.toNameValuePairs()));
                // The statistic and the shelf dialog only follow a queued task; an empty id makes
                // beginOPDSDownload return false and nothing is shown.
                showBookShelfDialog(R.string.already_add_to_bookshelf);
            }
        }
        
        /**
         * Reads ssid and usestyle from the protocol's query string, decoded as GBK. It returns
         * false when the URI does not parse, the ssid is missing, or usestyle is 2 and the book is
         * already on the shelf; otherwise it returns true, even when no activity handles the
         * intent.
         */
        public boolean openBook(String protocol, int _page_type, int page_no) {
            int usestyle = -1;
            String ssid = null;

            List<NameValuePair> params;
            try {
                params = URLEncodedUtils.parse(new URI(protocol), "gbk");
            } catch (Exception e1) {
                return false;
            }
            for (NameValuePair p : params) {
                if (p.getName().equals("ssid")) {
                    ssid = p.getValue();
                } else if (p.getName().equals("usestyle")) {
                    usestyle = StringUtil.parseInt(p.getValue());
                }
            }
            if (TextUtils.isEmpty(ssid))
                return false;

            if (usestyle == 2) {// 使用新的书状态
                if (shelfDao.isExist(ssid)) {
                    // An activity embedded in a parent activity would show the alert on its
                    // parent; a top-level activity falls back to itself.
                    Context context = ((Activity)mContext).getParent();
                    if (context == null)
                        context = mContext;
                    AlertDialogUtil.alert(context, "这本书已经存在!");
                    return false;
                }
            }

            try {
                Log.v("opdsOpen", "--------" + protocol);
                Intent intent = new Intent();
                // NO_HISTORY keeps the path request screen off the back stack once it finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClass(mContext, PathRequestActivity.class);
                intent.putExtra("bookProtocal", protocol);

                intent.putExtra("readerAction", ConstantModule.ReaderExAction);
                intent.putExtra("uniqueId", uniqueId);

                intent.putExtra("page_type", _page_type);
                intent.putExtra("page_no", page_no);
                String username = SaveLoginInfo.getUsername(mContext);
                // Guest and empty names are not sent; a real name is prefixed with the school id
                // before being passed on.
                if (!StringUtil.isEmpty(username) && !username.equals("guest")) {
                    username = SaveLoginInfo.getSchoolId(mContext)+"_"+username;
                    intent.putExtra("extra_user_name", username);
                    intent.putExtra("extra_cloud_svr",
                            "http://cloud.library-service.example/library_cloud");
                }

                startActivityForResult(intent, PATH_REQUEST);
            } catch (ActivityNotFoundException e) {
            }
            
            return true;

        }
        
        //将coverurl=之后的部分按gb2312重新编码
        protected String getDownloadUrl(String downUrl) {
            int index = downUrl.lastIndexOf("coverurl=");
            if (index != -1) {
                int length = downUrl.length();
                String beforIndex = downUrl.substring(0, index + 9);
                String afterIndex = downUrl.substring(index + 9, length);
                StringBuffer prefixBuffer = new StringBuffer(beforIndex);
                String encoded = null;
                try {
                    encoded = URLEncoder.encode(afterIndex, "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                StringBuffer resultBuffer = prefixBuffer.append(encoded);
                String downloadUrl = resultBuffer.toString();
                downUrl = downloadUrl;
            }
            return downUrl;
        }

        /**
         * The positive button's closure opens the shelf; the negative button just closes the
         * dialog.
         */
        private void showBookShelfDialog(int message) {
            new CustomerDialog(getActivity()).setMessage(message).setPositiveButton(R.string.goto_bookshelf,
                    new OpdsBookDetailActivityOpdsBookDetailFragmentClosure6(this))
                    .setNegativeButton(R.string.i_know, null).show();
        }
      /**
       * Uses the configured shelf action when one is set, otherwise the built-in BookShelf;
       * CLEAR_TOP returns to an existing shelf instance instead of stacking a new one.
       */
      final void gotoBookShelf() {
         Intent intent;
         if (ConstantModule.BookShelfAction != null) {
             intent = new Intent(ConstantModule.BookShelfAction);
         }else{          
             intent = new Intent(mContext, BookShelf.class);
         }
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
       }

        /**
         * Returns false, without queueing, when the book has no id. The login DAO is opened lazily
         * here and closed in onDestroy.
         */
        private boolean beginOPDSDownload(Book book, String bookUrl) {
            StatWrapper.onOpenBookShelf(mContext);
            if (!TextUtils.isEmpty(book.ssid)) {
                if (loginInfoDao == null) {
                    loginInfoDao = new SqliteLibraryLoginInfoDao(mContext);
                }
                //查找与下载地址匹配的图书馆登录信息
                List<OpdsLoginInfo> loginInfos = loginInfoDao.getAll();
                // The shared static credentials are cleared first so a previous book's login never
                // carries over to a URL that matches no stored library.
                ConstantModule.LoginName = null;
                ConstantModule.LoginPw = null;
                for (OpdsLoginInfo opdsLoginInfo : loginInfos) {
                    int domainPosition = opdsLoginInfo.getMainUrl().indexOf(".");
                    String linkStringAfterWWW = opdsLoginInfo.getMainUrl().substring(domainPosition);
                    if (book.bookProtocol.contains(linkStringAfterWWW)) {
                        ConstantModule.LoginName = opdsLoginInfo.getUsername();
                        ConstantModule.LoginPw = opdsLoginInfo.getPassword();
                    }
                }
                book.pdzUrl = bookUrl;
                String classifyId = preferences.getString("classify", null);
                book.classify = classifyId;
                book.cover = bookInfo.getBookCover();
                // Kept in a field so onDestroy can detach it from the provider.
                bookDownloadListener = new BookDownloadListener(book);
                String userAgent = ConstantModule.USER_AGENT;
                String loginName = ConstantModule.LoginName;
                String loginPw = ConstantModule.LoginPw;
                bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener, userAgent, loginName, loginPw);
                if (!TextUtils.isEmpty(bookInfo.getBookCover())) {
                    // The cover is also fetched into the book's own directory as Cover.jpg, next
                    // to the downloaded file.
                    bookDownloadProvider.downloadCover(getActivity(), book.ssid, bookInfo.getBookCover(),
                            Util.getBookDirectory(book.ssid).getAbsolutePath() + "/Cover.jpg");
                }
                return true;
            }
            return false;
        }
        
        /**
         * Receives the provider's callbacks for one book and updates bookSsid and the buttons; UI
         * work is deferred through mHandler.
         */
        class BookDownloadListener extends DownloadListenerImpl {
            final OpdsBookDetailFragment fragment = OpdsBookDetailFragment.this;
            private Book book;

            public BookDownloadListener(Book book) {
                this.book = book;
            }

            @Override
            public void onStart(String id) {
                Log.d("opdsDownload", "onStart()");
                // Records the id, copies the cached cover next to the book, and after 300 ms runs
                // the closure bound to this listener.
                bookSsid = id;
                copyOpdsCover2BookFolder();
                mHandler.postDelayed(new OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure(this), 300);
            }

            @Override
            public void onCancel(String id) {

            }
            
            @Override
            public void onProgress(String id, long existLength, long totalLength,
                    long speed) {
                
            }
            

            @Override
            public void onCompleted(String id) {
                bookSsid = id;
                // Only produces the log line in BookDetailHandler.
                mHandler.obtainMessage(BookDetailHandler.DOWNLOAD_COMPLETED).sendToTarget();
                        
                Intent intent = new Intent();
                // Broadcasts the completion under its own action string so other components can
                // react.
                intent.setAction("com.superlib.opds.downloaded");
                mContext.sendBroadcast(intent);
                
                btnDownloaded.setText(R.string.downloaded);
                // The label changes at once; the closure runs 500 ms later.
                mHandler.postDelayed(new OpdsBookDetailActivityOpdsBookDetailFragmentBookDownloadListenerClosure2(this), 500);
            }

            @Override
            public void onError(String id, Throwable error) {
                // A file that already exists is treated as a finished download; every other error
                // is ignored here.
                if (error instanceof FileAlreadyExistException) {
                    onCompleted(id);
                }
            }

            @Override
            public void onPending(String id) {
                // A queued task is shown the same way as a started one, so the downloading state
                // appears while it waits.
                super.onPending(id);
                onStart(id);
            }
        }

        /**
         * Shows a progress dialog for a one-second delayed closure before opening the reader
         * intent. The read statistic is recorded even when no intent could be built.
         */
        public void onReadBook(Book book) {
            Intent intent = Util.getOpenIntent(getActivity(), book);
            if (intent != null) {
                progressDlg.setMessage(getString(R.string.opening_book_please_wait));
                progressDlg.show();
                getActivity().getWindow().getDecorView().postDelayed(
                        new OpdsBookDetailActivityOpdsBookDetailFragmentClosure7(this), 1000);
                String userName = SaveLoginInfo.getUsername(getActivity());
                // 判断是否登录
                if (!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
                    // 登录用户名需要编码后再传给阅读器
                    try {
                        userName = URLEncoder.encode(userName, "utf-8");
                        // URLEncoder turns spaces into "+", so they are rewritten as %20; "a b"
                        // becomes "a%20b".
                        userName = userName.replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    userName = SaveLoginInfo.getSchoolId(getActivity())+"_"+userName;
                    intent.putExtra("extra_user_name", userName);
                    intent.putExtra("extra_cloud_svr","http://cloud.library-service.example/library_cloud");
                }
                getActivity().startActivity(intent);
            }
            StatWrapper.onBsReadBook(getActivity(), NetUtil.encodeParams(book.toNameValuePairs()));
        }
        
        /**
         * Copies the cached catalog cover into the book's cover location, named by the dxid when
         * present and by the ssnum otherwise. Only the immediate parent directory is created, and
         * an existing target file is never overwritten.
         */
        private void copyOpdsCover2BookFolder(){
            if(!TextUtils.isEmpty(bookInfo.getSsnum())){
                String coverPathFrom = PathUtil.getLocalOpdsCoverPath(coverSSID+"");
                String bookssid = bookInfo.getSsnum();
                if(bookInfo.getDxid() != null){
                    bookssid = bookInfo.getDxid();
                }
                File coverFileTo = UtilBookFileCover.getCoverFile(bookssid);
                File coverFileFrom = new File(coverPathFrom);
                if (!coverFileTo.getParentFile().exists()) {
                    coverFileTo.getParentFile().mkdir();
                }
                if(!coverFileTo.exists() && coverFileFrom.exists()){
                    FileManager fileManager = new FileManager();
                    fileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
                }
            }
        }

        /**
         * Builds the share payload: the title as subject, labelled author, publisher, date, ISBN,
         * page count and summary fields joined in that order with empty ones skipped, and a 50x50
         * thumbnail scaled from the cached cover. The image is null when the cover is not cached.
         */
        final ShareBean getTheShareBean(boolean isWeixin){
            ShareBean shareBean =new ShareBean();
            shareBean .setType(0);
            shareBean .setListParm(getShareParms(isWeixin));
            shareBean.setSubject(bookInfo.getTitle());
            StringBuilder sbShareContent = new StringBuilder();
            if (!StringUtil.isEmpty(bookInfo.getAuthor())) {
                sbShareContent.append(" 作者:").append(bookInfo.getAuthor());
           }
            if (!StringUtil.isEmpty(bookInfo.getPublisher())) {
                sbShareContent.append(" 出版社:").append(bookInfo.getPublisher());
           }
            if (!StringUtil.isEmpty(bookInfo.getIssued())) {
                sbShareContent.append(" 出版日期:").append(bookInfo.getIssued());
           }
            if (!StringUtil.isEmpty(bookInfo.getIsbn())) {
                sbShareContent.append(" ISBN:").append(bookInfo.getIsbn());
           }
            if (bookInfo.getPageNum() > 0) {
                sbShareContent.append(" 页数:").append(bookInfo.getPageNum());
           }
            if (!StringUtil.isEmpty(bookInfo.getSummary())) {
                sbShareContent.append(" 简介:").append(bookInfo.getSummary());
           }
          
            shareBean.setContent(sbShareContent.toString());
            Bitmap bitmap = null;
            if (StringHelper.isValidateUrl(bookInfo.getBookCover())) {
                String coverPath = PathUtil.getLocalOpdsCoverPath(coverSSID+"");
                Bitmap bmp = imgCache.getLocalImgByPath(coverPath);
                if (bmp != null) {
                    bitmap =  Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
                            true);
                }
            } 
            shareBean.setImage(bitmap);
            return shareBean;
         }
         
         /**
          * 分享书籍到微信
          */
        final boolean  share2WeiXin(boolean isApp,boolean isShare2Friends){
            boolean result = true;
            if(bookInfo != null){
                if(isApp){
                    ShareBean bean = getTheShareBean(true);                             
                    weiXinClient.sendAppData(null, bean.getUrl(), bean.getSubject() , 
                            bean.getImage(), bean.getContent() ,isShare2Friends);
                  
                    result = true;
                } else {
                    result = false;
                }
            }else{//图书详情还没有获取完整
                result = true;
            }
            return result;
         }
        
        /**
         * The JSON is URL-encoded twice, so reserved characters survive one decoding by the
         * receiver: "{" becomes "%7B" and then "%257B". If an encoding step fails, json keeps its
         * value from before that step.
         */
        private List<NameValuePair> getShareParms(boolean isWeixin){
              List<NameValuePair> paramList = new ArrayList<NameValuePair>();
              String json = null;
              try {
                json = URLEncoder.encode(bookInfo.toJson(isWeixin),"utf-8");
                json  = URLEncoder.encode(json,"utf-8");//再进行一次编码
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }
              // Media type "3" and the encoded JSON are the only two parameters attached to the
              // share.
              NameValuePair pair1 =  new  BasicNameValuePair("shareMediaType", "3");
              NameValuePair pair2 =  new  BasicNameValuePair("json", json);
              paramList.add(pair1);
              paramList.add(pair2);
              return paramList;
         }  
        
     }
}
