package com.elnoren.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.ShlefProviderModel;
import com.elnoren.bookshelf.imports.AddBookPopupMenu;
import com.elnoren.bookshelf.util.UtilBookshelf;
import com.elnoren.booktransfer.BluetoothSendActivity;
import com.elnoren.booktransfer.WifiSendActivity;
import com.elnoren.core.DroidApplication;
import com.gartetor.util.StringUtil;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.book.old.DownloadIndex;
import com.elnoren.download.service.DownloadService;
import com.elnoren.download.util.MyIntents;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Classify;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.Util;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.LoadingDialog;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 书架
 *
 */

@Singleton
public class BookShelf extends AbsSearchActivity implements
        BookOperation.BookViewEventAdapter,
        Provider<BookOperation.BookViewEventAdapter>, SearchBarControl.SearchBarActionListener,
        View.OnClickListener {
    private static final String TAG = BookShelf.class.getSimpleName();

    // bookStyle;
    private static final int STYLE_SHELF = 0;
    /**
     * bookStyle takes one of these two values; STYLE_LIST selects the list container, and any
     * other value selects the grid, in both switchStyle and BooksViewWrapper.getBooksView.
     */
    private static final int STYLE_LIST = 1;

    /**
     * Request code for the reader screen; when it returns, onActivityResult only asks the adapter
     * to redraw.
     */
    private static final int BOOK_OPEN_REQUEST_CODE = 0;
    /**
     * Passed to BookShelfManager.checkLogin; a RESULT_OK return with this code resumes the ISBN
     * lookup kept waiting in isbn.
     */
    public static final int LOGIN_REQUEST_CODE = 992;

    /**
     * Current display style, written to preferences under "bookStyle" every time onStop runs.
     */
    private int bookStyle = STYLE_SHELF;

    /**
     * One injected adapter feeds both the grid and the list view, so a single cursor serves both
     * styles.
     */
    @Inject
    private BookAdapter booksAdapter;

    @Inject
    private SharedPreferences preferences;

    @Inject
    private IRecentBookDao recentDao;
    @Inject
    private IShelfDao shelfDao;
    @Inject
    private IBookDao bookDao;

    /**
     * Keeps the window listeners that book views register; onResume fires the show event to them
     * and onPause fires the hidden event.
     */
    private WindowEventMgr windowEventMgr = new WindowEventMgr();
    private BooksViewWrapper booksViewWrapper;

    @Inject
    private IClassifyDao classifyDao;
    /**
     * Id of the classification whose books are listed; null means books with no classification.
     * The starting value "unknown" is also set after a title search, and it differs from null in
     * the early-return check in switchClassify.
     */
    private String classifyId = "unknown";
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    private boolean startClassifyWithEdit = false;

    /**
     * Owned by this activity: updateBooksCursor closes the previous cursor before replacing it,
     * and onDestroy closes the last one.
     */
    private Cursor booksCursor;

    /**
     * 存储外部目录文件引用
     */
    private String extHomeFolderPath;

    /**
     * Shared HTTP client; it is made ready through bridge and awaitForReady before each path or
     * OPDS request, and destroyed in onDestroy.
     */
    @Inject
    private HttpAsyncClientProvider httpClientProvider;

    // View
    private GridView booksGridView;

    private ListView booksListView;

    private ImageView btnScan;
    private Button btnDel, btnCance, btnBack, btnSend;

    private ImageView btnDone;
    private ImageView btnAdd;

    private TextView tvTitle;

    private View booksListContainer;

    private View booksGridContainer;

    /**
     * Shows one of the two containers inflated in injectViews at a time.
     */
    private GLViewSwitcher bookSwitcher;

    /**
     * Path-server client; its user name, unique id and HTTP client are set again on every
     * path-server resume.
     */
    @Inject
    private AsynPathRequest pathClient;

    private IntentFilter dlFilter;
    private CoverFinishedBroadcastReceiver coverReceiver = null;
    private IntentFilter coverFilter;
    /**
     * Receiver for the resume-download action registered in initBookShelf and unregistered in
     * onDestroy.
     */
    private ResumeDownloadBroadcastReceiver RDReceiver = null;
    protected GestureDetector gestureDetector;
    /**
     * 当前是否允许阅读
     */
    private boolean canOpenBook = true;
    /**
     * The current add-book popup; onClick and onAddBook both use it to toggle the popup open or
     * closed.
     */
    private AddBookPopupMenu menuPopup;
    private MenuPopupDismissListener menuPopupDismissListener;

    /**
     * Download engine, bridged in onCreate and destroyed in onDestroy; every book download and
     * cover fetch in this class goes through it.
     */
    private BookDownloadProvider bookDownloadprovider;
    /**
     * When true, onCreate makes sure the placeholder add-book entry exists before the shelf is
     * first loaded.
     */
    protected boolean isInitAddBtn = true;

    /**
     * 照相界面初始化时接收ISBN
     */
    private String isbn;
    /**
     * The capture screen returns the scanned text in the "CaptureIsbn" extra under this request
     * code.
     */
    public static final int CAPTURE_REQUEST_CODE = 991;
    /**
     * A result code of 1 under this request means books were added, so the shelf reloads and
     * offers to continue scanning.
     */
    public static final int CAPTURE_LOADING_CODE = 993;
    /**
     * Scanned text containing this prefix or GEDE is handed to BookShelfManager without a login
     * check.
     */
    public static final String touchMachine = "BORROWMACHINE:";
    public static final String GEDE = "GEDE:";
    public static final int LOADING_BORROWING_INFORMATION = 500;
    public static final int LOADING_FROM_WEIXIN = 1001;
    /**
     * Kept so that onDestroy unbinds the same connection that onCreate bound.
     */
    private LoginServiceConnection loginServiceConnection;
    private LoadingDialog loadingDialog;

    // 定义一个静态变量保存添加按钮的书籍ID
    public static String SSId = "1111";

    /**
     * The order of steps matters. Views must be injected before initAddBtn and initBookShelf use
     * them. The placeholder book is inserted before initBookShelf runs its first query, so it
     * shows at once. The download service is started and the login service bound after the shelf
     * is set up; onDestroy undoes the binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf);
        injectViews();
        // A single loading dialog is reused for every book that is opened, and onStop dismisses
        // it.
        loadingDialog = new LoadingDialog(this, R.style.customer_dialog);
        loadingDialog.setLoadingText(R.string.opening_book_please_wait);
        if (isInitAddBtn) {
            initAddBtn();
        }
        initBookShelf();
        // A rightward fling anywhere closes the shelf with an animation; dispatchTouchEvent gives
        // every touch to this detector first.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

            @Override
            public void onFling2RightDetected() {
                AnimationHelper.finishWithAnimation(BookShelf.this);
            }
        });
        startService(new Intent(this, DownloadService.class));
        loginServiceConnection = new LoginServiceConnection();
        BookShelfManager.getInstance().bindLogin(this, loginServiceConnection);
        ((DroidApplication) getApplication()).addService(DownloadService.class.getName());
        bookDownloadprovider = new BookDownloadProvider();
        // Bridged here and paired with destroy in onDestroy.
        bookDownloadprovider.bridge(this);
    }

    /**
     * Fades a view in. The view becomes VISIBLE when the animation starts, so the fade can be
     * seen. A duration of zero or less keeps the duration from the animation resource.
     */
    private void viewAlphaIn(final View view, int duration) {
        Animation alphaIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_in);
        alphaIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        if (duration > 0) {
            alphaIn.setDuration(duration);
        }
        view.startAnimation(alphaIn);
    }

    /**
     * Same as viewAlphaIn, except that the view is set to GONE as soon as the fade-out animation
     * starts.
     */
    private void viewAlphaOut(final View view, int duration) {
        Animation alphaOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_out);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        if (duration > 0) {
            alphaOut.setDuration(duration);
        }
        view.startAnimation(alphaOut);
    }

    /**
     * 确保书架上有“添加”按钮对应的占位书籍
     */
    private void initAddBtn() {
        // Runs when either the book row or the shelf row for the placeholder is missing;
        // insertIfNotExist and the second isExist check keep a second run from creating duplicate
        // rows.
        if (!bookDao.exist(SSId) || !shelfDao.isExist(SSId)) {
            Book addBook = new Book();
            addBook.ssid = SSId;
            // bookType -1 and a completed flag of 1 set this placeholder apart from real books;
            // onClickDelete skips this SSId when removing shelf rows.
            addBook.bookType = -1;
            addBook.pageNum = 0;
            addBook.startPage = 0;
            addBook.setCompleted(1);
            bookDao.insertIfNotExist(addBook);
            if (!shelfDao.isExist(SSId)) {
                shelfDao.insertShelfAddBook(addBook);
            }
        }
    }

    /**
     * True when the shelf DAO returns at least one book; onClickDelete uses it to decide whether
     * to call AllBooksDelete.
     */
    protected boolean isBookShelfHasBook() {
        List<Book> books = shelfDao.getAllshelfbooks();
        if (books.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Created anew by each path-server resume in onReusmeDL; its message runs executePathExpired
     * on the thread that created it.
     */
    private PathExpiredHandler pathExpiredHandler;

    /**
     * Entering edit mode always starts with an empty selection. The adapter is given the same set
     * instance that onSelectBook fills, so both see the same books.
     */
    protected void setInEditState() {
        seletedBooks.clear();
        booksAdapter.setSelectedBooks(seletedBooks);
        // cancelEditState reads this adapter flag to tell whether the back key should only leave
        // edit mode.
        booksAdapter.setEditMode(true);
        booksAdapter.notifyDataSetChanged();
        btnAdd.setVisibility(View.GONE);
        btnScan.setVisibility(View.GONE);
        btnDel.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.GONE);
        btnCance.setVisibility(View.VISIBLE);
    }

    private void initBookShelf() {
        // A caller can set the title through the "title" extra; without it the default shelf title
        // is used.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getString(R.string.my_bookshelf);
        }
        tvTitle.setText(title);

        booksViewWrapper = new BooksViewWrapper();

        menuPopupDismissListener = new MenuPopupDismissListener();
        booksGridView.setAdapter(booksAdapter);
        // Each view is tagged with a different item layout id, while both share booksAdapter.
        booksGridView.setTag(R.layout.book);
        booksListView.setAdapter(booksAdapter);
        booksListView.setTag(R.layout.book1);

        btnDone.setVisibility(View.GONE);
        btnScan.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);
        btnScan.setOnClickListener(this);

        btnDel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCance.setOnClickListener(this);
        // Created here so that onSelectBook, setInEditState and onClickDelete find a set after
        // startup.
        seletedBooks = new HashSet<Book>();
        // The classification comes from the "classify" extra, then from the value onPause last
        // saved, and otherwise is null, meaning unclassified books.
        String classifyId = getIntent().getStringExtra("classify");
        if (classifyId == null) {
            classifyId = preferences.getString("classify", null);
        }

        // The style is applied before the classification, so the wrapper already points at the
        // right view when switchClassify starts the layout animation.
        switchStyle(bookStyle);
        switchClassify(classifyId);
        setExtHomeFolderFile();

        httpClientProvider.bridge(this);

        RDReceiver = new ResumeDownloadBroadcastReceiver();
        dlFilter = new IntentFilter();
        // The sender of this fixed action puts the book's ssid in the "bookId" extra;
        // ResumeDownloadBroadcastReceiver reads it.
        dlFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
        registerReceiver(RDReceiver, dlFilter);
        coverReceiver = new CoverFinishedBroadcastReceiver();
        coverFilter = new IntentFilter(MyIntents.ACTION_COVER_FINISHED);
        registerReceiver(coverReceiver, coverFilter);
    }

    /**
     * 设置外部存储路径
     */
    private void setExtHomeFolderFile() {
    }

    /**
     * The grid and list containers are inflated on their own rather than found in the main layout,
     * because bookSwitcher shows only one of them at a time.
     */
    @Override
    @SuppressLint("NewApi")
    protected void injectViews() {
        booksGridContainer = create(R.layout.bookshelf_grid);
        booksGridView = view(booksGridContainer, R.id.bookshelf);

        booksListContainer = create(R.layout.bookshelf_list);
        booksListView = view(booksListContainer, R.id.booklist);

        bookSwitcher = view(R.id.bookSwitcher);

        btnAdd = view(R.id.ivAddBook);
        btnAdd.setImageResource(R.drawable.add_book_icon);
        btnScan = view(R.id.ivScan);
        btnScan.setImageResource(R.drawable.iv_scanner_press);
        btnDel = view(R.id.btnRight2);
        btnSend = view(R.id.btnSend);
        btnBack = view(R.id.btnBack);
        btnCance = view(R.id.btnLeft);
        btnDone = view(R.id.btnDone);

        tvTitle = view(R.id.tvTitle);
        shelf_root = view(R.id.shelf_root);
        btnBack.setText(R.string.book_shelf_back_text);

    }

    private View shelf_root;

    /**
     * Handles toolbar clicks by view id; the add button toggles the popup in the same way as
     * onAddBook.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            finish();
        } else if (viewId == R.id.ivAddBook) {
            // A second tap while the popup is showing closes it, and its dismiss listener then
            // fades shelf_root out.
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                menuPopup = new AddBookPopupMenu(this);
                menuPopup.setOnDismissListener(menuPopupDismissListener);
                menuPopup.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                // shelf_root is made visible and faded in while the popup is showing.
                shelf_root.setVisibility(View.VISIBLE);
                viewAlphaIn(shelf_root, 0);
            }
        } else if (viewId == R.id.btnRight2) { // 删除
            onClickDelete();
        } else if (viewId == R.id.btnSend) {
            onClickSend();
        } else if (viewId == R.id.btnLeft) {
            cancelEditState();
        } else if (viewId == R.id.ivScan) {
            BookShelfManager.getInstance().onScannerAction(this);
        }
    }

    /**
     * The reader request code is checked on its own, so a reader return only refreshes the
     * adapter; the other three cases exclude each other. Example: CAPTURE_LOADING_CODE with
     * resultCode 1 reloads the current classification and shows the continue-scanning dialog.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BOOK_OPEN_REQUEST_CODE) { // 读书
            booksAdapter.notifyDataSetChanged();
        }
        if (requestCode == CAPTURE_REQUEST_CODE && data != null) {
            startISBNLoading(data);
        } else if (requestCode == CAPTURE_LOADING_CODE && resultCode == 1) {
            updateBooksCursor(classifyId);
            booksViewWrapper.requestLayout();
            showDialog();
        } else if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && isbn != null) {
            BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
            isbn = null;
        }
    }

    /**
     * Keeps the scanned text in isbn so it survives a trip through the login screen. Text with
     * either machine prefix is handled at once. Otherwise the lookup goes ahead now when
     * checkLogin returns false, and when it returns true the value stays pending until
     * onActivityResult sees LOGIN_REQUEST_CODE.
     */
    protected void startISBNLoading(Intent data) {
        isbn = data.getStringExtra("CaptureIsbn");
        if (isbn != null) {
            StatWrapper.onScanBarcode(this);
            if (isbn.contains(BookShelf.touchMachine) || isbn.contains(BookShelf.GEDE)) {
                BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
                isbn = null;
            } else if (!BookShelfManager.getInstance().checkLogin(this, LOGIN_REQUEST_CODE)) { // 已经登录
                BookShelfManager.getInstance().onCaptureISBNLoading(this, isbn);
                isbn = null;
            }
        }
    }

    /**
     * The negative button only closes the dialog and leaves the user on the shelf; the positive
     * button opens the scanner again.
     */
    private void showDialog() {
        new CustomerDialog(this)
                .setMessage(R.string.already_add_to_bookshelf)
                .setNegativeButton(R.string.goto_bookshelf,
                        null)
                .setPositiveButton(R.string.continue_to_scan,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BookShelfManager.getInstance().onScannerAction(BookShelf.this);
                            }
                        }).show();
    }

    /**
     * Reloads books for the stored classifyId; the extras of the new intent are not read here.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateBooksCursor(classifyId);
        booksViewWrapper.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes the loading dialog so it is not still showing when the activity comes back, and saves
     * the current style.
     */
    @Override
    protected void onStop() {
        loadingDialog.dismiss();
        preferences.edit().putInt("bookStyle", bookStyle).commit();
        super.onStop();
    }

    /**
     * Releases what onCreate and initBookShelf acquired: the cursor, the HTTP client, the download
     * provider, both receivers and the login binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }
        httpClientProvider.destroy();
        bookDownloadprovider.destroy();
        unregisterReceiver(RDReceiver);
        unregisterReceiver(coverReceiver);
        if (loginServiceConnection != null) {
            BookShelfManager.getInstance().unBindLogin(this, loginServiceConnection);
        }
    }

    /**
     * Reloads the cursor each time the shelf becomes visible, so changes made on other screens
     * such as reading, downloads or scanning appear, then replays the layout animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        windowEventMgr.fireWindowShowEvent();
        bookSwitcher.onResume();
        updateBooksCursor(classifyId);
        booksViewWrapper.startLayoutAnimation();
    }

    /**
     * Saves the current classification, or removes the key when it is null, so that initBookShelf
     * next reads null and shows unclassified books.
     */
    @Override
    protected void onPause() {
        super.onPause();
        windowEventMgr.fireWindowHiddenEvent();
        SharedPreferences.Editor editor = preferences.edit();
        if (classifyId != null) {
            editor.putString("classify", classifyId);
        } else {
            editor.remove("classify");
        }
        editor.commit();
        bookSwitcher.onPause();
    }

    /**
     * The gesture detector sees every touch first; a touch it consumes never reaches the child
     * views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The back key leaves edit mode first; only a back press outside edit mode closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (!cancelEditState()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when edit mode was on and has been switched off, so onBackPressed can
     * decide whether to finish. The selected set is not cleared here; setInEditState clears it the
     * next time edit mode starts.
     */
    public boolean cancelEditState() {
        boolean editCancelled = false;
        if (booksAdapter.isEditMode()) {
            booksAdapter.setEditMode(false);
            booksAdapter.notifyDataSetChanged();
            btnAdd.setVisibility(View.VISIBLE);
            btnScan.setVisibility(View.VISIBLE);
            btnCance.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            editCancelled = true;
        }
        return editCancelled;
    }

    /**
     * 切换书架/列表显示样式
     */
    public boolean switchStyle(int style) {
        // Returns the switcher's result for the container it chose.
        booksViewWrapper.requestLayout();
        bookStyle = style;
        // STYLE_LIST shows the list container through showNext; every other value, STYLE_SHELF
        // included, shows the grid through showPrevious.
        if (style == STYLE_LIST) {
            return bookSwitcher.showNext(booksListContainer);
        } else {
            return bookSwitcher.showPrevious(booksGridContainer);
        }
    }

    public void switchClassify(String classify) {
        switchClassify(classify, null);
    }

    /**
     * The requested id is looked up in classifyDao, and an id with no record becomes null, meaning
     * unclassified books. Example: current classifyId "a" and argument "b" with no record give
     * classifyId null and the "classify is null" query.
     */
    public void switchClassify(String classify, Set<Book> selected) {
        Classify classifyItem = null;
        if (classify != null) {
            classifyItem = classifyDao.get(classify);
        }
        // Nothing is reloaded when the argument equals the current id or both are null; the
        // comparison uses the raw argument, before the DAO lookup is applied.
        if (classifyId == null && classify == null || classifyId != null
                && classifyId.equals(classify)) {
            return;
        }
        this.classifyId = classifyItem == null ? null : classifyItem.uuid;
        updateBooksCursor(classifyId);
        booksAdapter.setSelectedBooks(selected);
        booksViewWrapper.startLayoutAnimation();
    }

    /**
     * Adds or removes the book, then updates the delete button. Example: selecting two books and
     * then deselecting one leaves size 1, and the button shows 1 through the delete_num format.
     */
    @Override
    public void onSelectBook(Book book, boolean selected) {
        if (seletedBooks != null) {
            if (selected)
                seletedBooks.add(book);
            else
                seletedBooks.remove(book);
            countSelectedNum(seletedBooks.size());
        }
    }

    /**
     * Posting to btnDel makes the text change run on the UI thread, whatever thread calls this
     * method.
     */
    protected void countSelectedNum(final int size) {
        btnDel.post(new Runnable() {

            @Override
            public void run() {
                btnDel.setText(String.format(getResources().getString(
                        R.string.delete_num), size));
            }
        });
    }

    /**
     * Hook run after a deletion leaves the shelf DAO with no books; empty here, and subclasses may
     * override it.
     */
    protected void AllBooksDelete() {
    }

    /**
     * Opens a book only while canOpenBook is true. The loading dialog is shown and dismissed after
     * 1000 ms, however long the reader takes to start.
     */
    @Override
    public void onReadBook(String book_id, BookView view) {

        final Intent intent;
        final Book book;
        if (canOpenBook) {
            book = view.getBook();
            intent = Util.getOpenIntent(this, book);
            if (intent != null) {
                loadingDialog.show();
                getWindow().getDecorView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 1000);
                String userName = BookShelfManager.getInstance().getUserName(this);
                // A signed-in user, meaning a name that is not empty and not "guest", is passed to
                // the reader as schoolId_name together with a fixed cloud service address.
                // URLEncoder turns spaces into "+", which are swapped for "%20": "a b" becomes
                // "a%20b", and with school id 7 the extra is "7_a%20b".
                if (!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
                    try {
                        userName = URLEncoder.encode(userName, "utf-8")
                                .replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    userName = new StringBuilder()
                            .append(BookShelfManager.getInstance().getSchoolId(this))
                                .append("_")
                                .append(userName)
                                .toString();
                    intent.putExtra("extra_user_name", userName);
                    intent.putExtra("extra_cloud_svr",
                            "http://cloud.example/cloud_service");
                }
                startActivityForResult(intent, BOOK_OPEN_REQUEST_CODE);
            }
            // Statistics are recorded even when no open intent could be built.
            StatWrapper.onBsReadBook(this,
                    NetUtil.encodeParams(book.toNameValuePairs()));
        }
    }

    private void onReusmeDLOPDS(Book book, BookView view) {
        Log.e("bookview", "onReusmeDLOPDS");
        if (!httpClientProvider.isReady()) {
            httpClientProvider.bridge(this);
            httpClientProvider.awaitForReady();
        }
        try {

            // Called before the task is added; addTask reads the login name and password from
            // ConstantModule.
            BookShelfManager.getInstance().onSetOpdsLoginInfo(this, book.bookProtocol);

            book.pdzUrl = book.bookProtocol;
            bookDownloadprovider.addTask(book, shelfDao, view,
                    ConstantModule.USER_AGENT, ConstantModule.LoginName,
                    ConstantModule.LoginPw);
            File coverFile = UtilBookFileCover.getCoverFile(book);
            if (!coverFile.exists() && !TextUtils.isEmpty(book.cover)) {
                bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
                        coverFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setProgressColor(false);
        // 2 is the value onCancelDL writes; resuming sets both the stored flag and the in-memory
        // book back to 0.
        if (view.getBook().completed == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            view.getBook().completed = 0;
        }
    }

    /**
     * 续传
     *
     * @param book_id
     */
    @Override
    public void onReusmeDL(String book_id, BookView view) {
        Log.e(TAG, "onReusmeDL bookid:" + book_id);
        final Book book = view.getBook();
        if (book.bookProtocol == null) {
            DownloadIndex dlIndex = DownloadIndex.getIndex(
                    ConstantModule.homeFolder, book.ssid, true);
            if (dlIndex != null) {
                book.bookProtocol = dlIndex.getBookProtocol();
                if (book.bookProtocol == null) {
                    return;
                }
                // Temp files are deleted only when the recovered protocol was saved, so the next
                // download does not pick up the old partial files.
                if (shelfDao.updateBookProtocol(book_id,
                        book.bookProtocol)) {
                    // 删除缓存文件
                    deleteTempFile(book);
                }
            }
        }

        if (book.getBookProtocol() != null && !book.getBookProtocol().startsWith("book://")) {
            onReusmeDLOPDS(book, view);
            return;
        } else {
            // The path server gets schoolId_name for a signed-in user and "unRegister" otherwise;
            // unlike in onReadBook, the name is not URL-encoded here.
            String userName = BookShelfManager.getInstance().getUserName(this);
            if (!StringUtil.isEmpty(userName) && !userName.equals("guest")) {
                userName = new StringBuilder()
                        .append(BookShelfManager.getInstance().getSchoolId(this))
                        .append("_")
                        .append(userName)
                        .toString();
            } else {
                userName = "unRegister";
            }
            pathClient.setUserName(userName);
            pathClient.setUniqueId(uniqueId);
            pathClient.setClient(httpClientProvider);
            // The BookView is the download listener; onException and proccesPathResponse cast it
            // back to BookView.
            final ResumeAsynPathRequestHelper pathRequestHelper = new ResumeAsynPathRequestHelper();
            pathRequestHelper.setContext(this).setPathClient(pathClient).setAlert(false);
            pathRequestHelper.setListener(view);
            pathExpiredHandler = new PathExpiredHandler();
            // An expired path, error 300, is handed to pathExpiredHandler, which renews the
            // protocol through executePathExpired on the handler's thread.
            pathRequestHelper.setPathExpiredListener(new PathExpiredListener() {

                @Override
                public void onPathExpired() {
                    pathExpiredHandler.setParams(pathRequestHelper, book);
                    pathExpiredHandler.sendEmptyMessage(0);
                }
            });
            view.setProgressColor(false);
            if (view.getBook().completed == 2) {
                shelfDao.updateCompletedFlag(book_id, 0);
                view.getBook().completed = 0;
            }
            // A null protocol here means no index was found. Calling onException with code 0 and
            // no response stores completed 2 and reports an IOException ending in "errorCode=0" to
            // the view.
            if (book.getBookProtocol() != null) {
                executePathRequest(pathRequestHelper, book.getBookProtocol());
                // The helper is stored under the ssid while the request is in flight;
                // proccesPathResponse removes the entry when the path arrives.
                BookDownloadManager.put(String.valueOf(book.ssid), pathRequestHelper);
            } else {
                pathRequestHelper.onException(0, null, null);
            }
        }
    }

    /**
     * Asks BookShelfManager for a fresh protocol. A null result does nothing. The fixed
     * verification-error string shows a login toast with the book title and reports an error to
     * the listener. Any other result is saved as the book's protocol and the same helper is run
     * again.
     */
    private void executePathExpired(
            final ResumeAsynPathRequestHelper pathRequestHelper,
            final Book book) {
        BookShelfManager.getInstance().onExecutePathExpired(this, book, new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    if (result.equals("验证错误")) {
                        ToastManager.showTextToast(getApplicationContext(),
                                String.format("请登录后继续下载:《%s》", book.title));
                        pathRequestHelper.listener.onError(
                                String.valueOf(book.ssid), null);
                    } else {
                        String bookProtocol = (String) result;
                        book.bookProtocol = bookProtocol;
                        shelfDao.updateBookProtocol(book.ssid, book.bookProtocol);
                        executePathRequest(pathRequestHelper, bookProtocol);
                    }
                }
            }
        });
    }

    /**
     * Makes the shared HTTP client ready, bridging it again and waiting when it is not, before the
     * helper sends the request.
     */
    private void executePathRequest(ResumeAsynPathRequestHelper pathRequestHelper,
                                    String bookProtocol) {
        if (!httpClientProvider.isReady()) {
            httpClientProvider.bridge(this);
            httpClientProvider.awaitForReady();
        }
        pathRequestHelper.execute(bookProtocol);
    }

    /**
     * Cancels the task keyed by the ssid and stores completed 2; path responses and errors that
     * arrive later check this flag and then leave the book alone.
     */
    @Override
    public void onCancelDL(String book_id, BookView view) {
        Log.e("bookview", "onCancelDL");
        Book book = view.getBook();

        bookDownloadprovider.cancelTask(String.valueOf(book_id));

        shelfDao.updateCompletedFlag(book_id, 2);
        book.completed = 2;
        view.setProgressColor(true);
    }

    /**
     * 补拿封面
     */
    @Override
    public void onNoCover(Book book) {
        // Called for a book view that has no cover. The cover is fetched only when the file is
        // absent and the book has a cover URL; completion comes back as the cover-finished
        // broadcast.
        File coverFile = UtilBookFileCover.getCoverFile(book);
        if (!coverFile.exists() && !TextUtils.isEmpty(book.cover)) {
            bookDownloadprovider.downloadCover(this, book.ssid, book.cover,
                    coverFile.getAbsolutePath());
        }
    }

    /**
     * Deletes the book file unless it lies under extHomeFolderPath, then always deletes the
     * download temp files. Called from the background thread started in onClickDelete.
     */
    private void deleteLocalBook(Book book) {
        File bookFile = Util.getBookFile(book);
        if (!isLocalLibraryBook(bookFile.getAbsolutePath())) {
            if (bookFile.exists()) {
                bookFile.delete();
            }
        }
        deleteTempFile(book);
    }

    /**
     * A path counts as local-library only when extHomeFolderPath is set and the path starts with
     * it; with a null folder no file is treated as local-library.
     */
    private boolean isLocalLibraryBook(String bookPath) {
        boolean isLocalLibraryBook = false;
        if (extHomeFolderPath != null) {
            if (bookPath.startsWith(extHomeFolderPath)) {
                isLocalLibraryBook = true;
            }
        }
        return isLocalLibraryBook;
    }

    /**
     * 删除缓存文件
     *
     * @param book
     */
    private void deleteTempFile(Book book) {
        // Covers both download layouts: dl.temp and dl.index in homeFolder/<ssid>, and a .temp
        // file next to the book file. File.delete just returns false for a file that does not
        // exist.
        File fbookfolder = new File(ConstantModule.homeFolder, String.valueOf(book.ssid));
        File ftemp = new File(fbookfolder, "dl.temp");
        File findex = new File(fbookfolder, "dl.index");
        File fNewTemp = new File(Util.getBookFile(book).getAbsolutePath() + ".temp");
        ftemp.delete();
        findex.delete();
        fNewTemp.delete();
    }

    /**
     * Guice Provider method returning this activity as the book-view event adapter.
     */
    @Override
    public BookOperation.BookViewEventAdapter get() {
        return this;
    }

    /**
     * A search replaces the shelf cursor with title matches. An empty keyword gives no cursor and
     * keeps the current list, but the search bar is hidden in both cases. classifyId becomes
     * "unknown", so a later onResume reloads by that id instead of the previous classification.
     */
    @Override
    public void doAction(SearchBarControl control, String kw) {
        booksCursor = getLikeBooksCursor(kw);
        if (booksCursor != null) {
            classifyId = "unknown";
            booksAdapter.changeCursor(booksCursor);
            booksViewWrapper.requestLayout();
        }
        control.show(false);
    }

    @Override
    public void addWindowListener(BookOperation.WindowListener l) {
        windowEventMgr.addWindowListener(l);
    }

    @Override
    public void removeWindowListener(BookOperation.WindowListener l) {
        windowEventMgr.removeWindowListener(l);
    }

    /**
     * Books picked in edit mode; cleared when edit mode starts and after a deletion, and read by
     * the delete and send actions.
     */
    private Set<Book> seletedBooks;

    private Set<Book> getSelectedBooks() {
        return seletedBooks;
    }

    /**
     * Works on a copy of the selection, because the live set is cleared before the background file
     * deletion reads it. An empty selection does nothing.
     */
    private void onClickDelete() {
        final Set<Book> selected = new HashSet<Book>(getSelectedBooks());

        if (!selected.isEmpty()) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.book_delete_alert, null);
            TextView tvDeleteBookName = (TextView) view
                    .findViewById(R.id.tvDeleteBookName);
            tvDeleteBookName.setText(R.string.del_books__tip);
            final CheckBox cbWithDeleteLocalBook = (CheckBox) view
                    .findViewById(R.id.cbWithDeleteLocalBook);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setView(view)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    for (Book book: selected) {
                                        // The placeholder add-button book is never removed from
                                        // the shelf.
                                        if (book.getSsid().equals(SSId)) {
                                            continue;
                                        } else {
                                            shelfDao.delete(book.ssid);
                                        }
                                    }

                                    StatWrapper.onBsMoveBook(getApplicationContext());
                                    updateBooksCursor(classifyId);
                                    // Children of the active view that report isSelected are
                                    // gathered and handed to removeViews.
                                    int childCount = booksViewWrapper.getChildCount();
                                    final List<View> selectedViews = new ArrayList<View>(
                                            selected.size());
                                    for (int i = 0; i < childCount; i++) {
                                        BookView bookView = (BookView) booksViewWrapper
                                                .getChildAt(i);
                                        if (bookView.isSelected())
                                            selectedViews.add(bookView);
                                    } // 最好通过book.id或ssid匹配
                                    booksViewWrapper
                                            .removeViews(selectedViews
                                                    .toArray(new View[0]));
                                    // With the checkbox ticked, local files are deleted on a
                                    // separate thread, so the dialog click returns at once.
                                    if (cbWithDeleteLocalBook.isChecked()) {
                                        new Thread(new Runnable() {
                                            public void run() {
                                                for (Book book : selected) {
                                                    deleteLocalBook(book);
                                                }
                                            }
                                        }).start();
                                    }
                                    seletedBooks.clear();
                                    countSelectedNum(seletedBooks.size());
                                    // When the shelf DAO reports no books, the AllBooksDelete hook
                                    // runs.
                                    if (!isBookShelfHasBook()) {
                                        AllBooksDelete();
                                    }
                                    cancelEditState(); // 删除成功后退出编辑状态
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    /* User clicked Cancel */
                                }
                            }).create().show();
        }
    }

    /** Sends the one selected book to another phone, by Wi-Fi or Bluetooth. */
    private void onClickSend() {
        if (getSelectedBooks().size() != 1) {
            return;
        }
        final Book book = getSelectedBooks().iterator().next();
        new AlertDialog.Builder(this).setTitle(R.string.book_send)
                .setItems(R.array.book_send_ways, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of book_send_ways starts the Wi-Fi sender and any other index
                        // starts the Bluetooth one; the Book is passed in the "book" extra.
                        startActivity(new Intent(BookShelf.this, which == 0 ? WifiSendActivity.class
                                : BluetoothSendActivity.class).putExtra("book", book));
                    }
                }).show();
    }

    /**
     * The keyword is escaped for LIKE and wrapped in % on both sides, so "java" matches any title
     * that contains it; a keyword that is empty after escaping gives null. Matches come from all
     * classifications, newest shelf update first.
     */
    private Cursor getLikeBooksCursor(String kw) {
        kw = UtilBookshelf.safeSqlLike(kw);
        return !StringUtil.isEmpty(kw) ? getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI, null,
                "title like ?",
                new String[]{"%" + kw + "%"},
                "t_shelf.updateTime desc")
                : null;
    }

    /**
     * Closes the old cursor before querying, so only one is open, then swaps the new one into the
     * adapter. A null id selects books with no classification; any other id is passed as a bound
     * parameter. Both queries put the most recently updated shelf rows first.
     */
    private void updateBooksCursor(String classifyId) {
        if (booksCursor != null && !booksCursor.isClosed()) {
            booksCursor.close();
        }
        booksCursor = null;
        if (classifyId != null) {
            booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
                    null, "classify=?",
                    new String[]{classifyId},
                    "t_shelf.updateTime desc");
        } else {
            booksCursor = getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
                    null, "classify is null", null,
                    "t_shelf.updateTime desc");
        }
        booksAdapter.changeCursor(booksCursor);
    }

    /**
     * Sends child lookups and the layout animation to whichever view bookStyle selects, while
     * requestLayout reaches both views. Child counts cover only the item views the list currently
     * holds, so the receivers below find only those books.
     */
    class BooksViewWrapper {

        public void startLayoutAnimation() {
            final AbsListView booksView = getBooksView();
            booksView.scheduleLayoutAnimation();
        }

        public int getChildCount() {
            return getBooksView().getChildCount();
        }

        public View getChildAt(int index) {
            return getBooksView().getChildAt(index);
        }

        public void requestLayout() {
            booksListView.requestLayout();
            booksGridView.requestLayout();
        }

        private final AbsListView getBooksView() {
            return bookStyle == STYLE_LIST ? booksListView : booksGridView;
        }

        public void removeViews(View[] views) {
        }

    }

    /**
     * Every finish, including the fling and the back button, applies the shelf's exit transition
     * right after super.finish, the point where overridePendingTransition takes effect.
     */
    @Override
    public void finish() {
        super.finish();
        finishWithAnim();
    }

    protected void finishWithAnim() {
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    /**
     * Fades shelf_root out whenever the add-book popup closes, whether through the toggle or by
     * the popup itself.
     */
    class MenuPopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            viewAlphaOut(shelf_root, 0);
        }
    }

    /**
     * Same popup toggle as the add button in onClick, reached through the event adapter.
     */
    @Override
    public void onAddBook() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup = new AddBookPopupMenu(this);
            menuPopup.setOnDismissListener(menuPopupDismissListener);
            menuPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                    0, 0);
            shelf_root.setVisibility(View.VISIBLE);
            viewAlphaIn(shelf_root, 0);
        }
    }

    @Override
    public void onEditBook() {
        setInEditState();
    }

    /**
     * Only the listener methods are real; every other adapter callback throws
     * UnsupportedOperationException, so this object cannot stand in as an event adapter. Listeners
     * are kept in a synchronized list.
     */
    class WindowEventMgr implements BookOperation.BookViewEventAdapter {

        List<BookOperation.WindowListener> listeners = Collections
                .synchronizedList(new LinkedList<BookOperation.WindowListener>());

        @Override
        public void onReadBook(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onReusmeDL(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onCancelDL(String book_id, BookView view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addWindowListener(BookOperation.WindowListener l) {
            listeners.add(l);
        }

        @Override
        public void removeWindowListener(BookOperation.WindowListener l) {
            listeners.remove(l);
        }

        /**
         * Each listener is called inside its own try block, so one failing listener is logged and
         * the rest still get the event.
         */
        public void fireWindowHiddenEvent() {
            for (BookOperation.WindowListener listener : listeners) {
                try {
                    listener.onWindowHidden();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        public void fireWindowShowEvent() {
            for (BookOperation.WindowListener listener : listeners) {
                try {
                    listener.onWindowShow();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onSelectBook(Book book, boolean selected) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onAddBook() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onEditBook() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onNoCover(Book book) {
            throw new UnsupportedOperationException();

        }

    }

    /**
     * Searches only the book views the active list currently holds for the ssid in "bookId"; the
     * first match whose completed flag is 0 is resumed. A book that is not among them, or that has
     * flag 2, is ignored.
     */
    public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {
                String bookId = intent.getStringExtra("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    int count = booksViewWrapper.getChildCount();
                    for (int i = 0; i < count; i++) {
                        BookView view = (BookView) booksViewWrapper
                                .getChildAt(i);
                        Book book = view.getBook();
                        if (book.getSsid().equals(bookId)
                                && book.completed == 0) {
                            onReusmeDL(book.getSsid(), view);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells the matching book view that its cover file is ready; the ssid comes in the "id" extra,
     * and a missing id matches no view.
     */
    private class CoverFinishedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyIntents.ACTION_COVER_FINISHED)) {
                String bookId = intent.getStringExtra("id");
                int count = booksViewWrapper.getChildCount();
                for (int i = 0; i < count; i++) {
                    BookView view = (BookView) booksViewWrapper.getChildAt(i);
                    Book book = view.getBook();
                    if (book.getSsid().equals(bookId)) {
                        view.onCoverFinished();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Path-server request for one book. The response is turned into a Book and posted to this
     * helper's own handleMessage, which queues the download. Error code 300 triggers the
     * expired-path listener; other errors mark the book failed.
     */
    @SuppressLint("HandlerLeak")
    public class ResumeAsynPathRequestHelper extends AsynPathRequestHelper {

        /**
         * Set by onReusmeDL to the BookView; both callbacks below cast it back to BookView.
         */
        DownloadListener listener;

        PathExpiredListener pathExpiredListener;

        @Override
        protected void proccesPathResponse(String bookProtocol,
                                           PathResponse response) {
            // A book cancelled while the request was in flight, with completed 2, is left alone.
            if (listener != null) {
                BookView view = (BookView) listener;
                if (view.getBook().completed == 2) {
                    return;
                }
            }
            Book book = new Book();
            book.ssid = response.getSSId();
            book.bookProtocol = bookProtocol;
            book.title = response.getBookName();
            // Media type "book/epubpdg" gives bookType 5; any other type, or none, gives 0.
            if (response.getMediaType() != null
                    && response.getMediaType().equals("book/epubpdg")) {
                book.bookType = 5;
            } else {
                book.bookType = 0;
            }
            try {
                // Only the last path segment is URL-encoded, so the slashes stay intact. Example:
                // "/d/a b.pdz" becomes "/d/a+b.pdz".
                String bookUrl = response.getPdzUrl();
                int index = bookUrl.lastIndexOf('/');
                if (index > -1) {
                    String bookPath = bookUrl.substring(0, index + 1);
                    String bookName = bookUrl.substring(index + 1);
                    bookName = URLEncoder.encode(bookName, "utf-8");
                    bookUrl = bookPath + bookName;
                }
                book.pdzUrl = bookUrl;
                // Hands the book to handleMessage with what = 1 instead of adding the task here.
                obtainMessage(1, book).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The in-flight entry stored by onReusmeDL is removed whether or not building the URL
            // succeeded.
            BookDownloadManager.remove(String.valueOf(book.ssid));
        }

        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        public void setPathExpiredListener(
                PathExpiredListener pathExpiredListener) {
            this.pathExpiredListener = pathExpiredListener;
        }

        @Override
        protected void onException(int errorCode, Exception e,
                                   PathResponse response) {
            // Code 300 can arrive as the errorCode argument or inside the response; either one
            // starts the path renewal.
            if (errorCode == 300
                    || (response != null && response.getErrorCode() == 300)) {
                if (pathExpiredListener != null) {
                    pathExpiredListener.onPathExpired();
                }
            } else {
                BookView view = (BookView) listener;
                if (view.getBook().completed == 2) {
                    return;
                }
                // The failure is stored as completed 2 before the view is told.
                shelfDao.updateCompletedFlag(view.getBook().ssid, 2);
                // Example: no response, a SocketTimeoutException and code 0 give "can't reach path
                // server exception. java.net.SocketTimeoutException errorCode=0".
                String errorMsg = "can't reach path server exception. ";
                if (response != null && response.getErrorMsg() != null) {
                    errorMsg += response.getErrorMsg();
                }
                if (e != null) {
                    errorMsg += e.getClass().getName();
                }
                if (response != null) {
                    errorMsg += " errorCode=" + response.getErrorCode();
                } else {
                    errorMsg += " errorCode=" + errorCode;
                }
                Exception pathException = new IOException(errorMsg);
                view.onError(String.valueOf(view.getBook().ssid), pathException);
            }
        }

        /**
         * Handles the what = 1 message sent by proccesPathResponse; unlike the OPDS path, addTask
         * gets no user agent or login here.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Book book = (Book) msg.obj;
                bookDownloadprovider.addTask(book, shelfDao, listener);
                File coverFile = UtilBookFileCover.getCoverFile(book);
                if (!coverFile.exists() && !TextUtils.isEmpty(book.cover)) {
                    bookDownloadprovider.downloadCover(BookShelf.this, book.ssid, book.cover,
                            coverFile.getAbsolutePath());
                }
            }
        }
    }

    public interface PathExpiredListener {
        public void onPathExpired();
    }

    /**
     * setParams must run before the message is sent; handleMessage uses whichever pair was set
     * last.
     */
    class PathExpiredHandler extends Handler {

        private ResumeAsynPathRequestHelper pathRequestHelper;
        private Book book;

        public void setParams(ResumeAsynPathRequestHelper pathRequestHelper,
                              Book book) {
            this.pathRequestHelper = pathRequestHelper;
            this.book = book;
        }

        @Override
        public void handleMessage(Message msg) {
            executePathExpired(pathRequestHelper, book);
        }

    }

    /**
     * Stores the login service binder in BookShelfManager once bindLogin connects; a disconnect
     * leaves the stored binder unchanged.
     */
    class LoginServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BookShelfManager.getInstance().setLoginServiceBinder(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
