/*
 * Shows one Book as a shelf tile or row: cover, title, author, read percentage, download progress
 * and an edit-mode selection mark. The owner injects the book, DAO, event adapter and cover cache
 * through setters, and onFinishInflate must have run first because most methods use the child
 * views without null checks. The book whose ssid equals BookShelf.SSId is treated as the add-book
 * tile. Clicks are passed to the event adapter according to editMode and book.completed. Download
 * callbacks for any book reach every view, may come from any thread, are moved to the main thread,
 * and are applied only when the id matches this view's book.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.view.BookCoverDrawable;
import com.elnoren.download.DownloadListener;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;

/**
 * One book on the shelf (grid cell of layout book, or row of layout book1): its cover, title,
 * download progress and, in edit mode, its selection mark. A click reads the book (or, while it
 * downloads, pauses it; when paused, resumes it); a long click starts the edit mode. It listens to
 * the book's download.
 */
public class BookView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, DownloadListener {

    /**
     * Opaque ARGB colours used as SRC_IN tints on the progress bar: green while running, grey when
     * paused or failed.
     */
    private static final int COLOR_DOWNLOADING = 0xff3fae29;
    private static final int COLOR_PAUSED = 0xff9a9a9a;

    /**
     * Null after clearOldInfo, so every handler checks it. Its completed field here is 1 when
     * done, 0 while downloading, and 2 after a cancel or error.
     */
    private Book book;
    private IBookDao bookDao;
    private BookOperation.BookViewEventAdapter eventAdapter;
    private CoverBitmapCache coverCache;
    /**
     * Fallback bitmap that showCover uses when no cover is given, set on each changeOutInfo call.
     */
    private Bitmap loadingBitmap;
    /**
     * One drawable per view, reused for every cover, carrying the downloading, paused and
     * selected-foreground flags.
     */
    private BookCoverDrawable coverDrawable;
    private boolean editMode;

    /**
     * tvAuthor and tvReadProgress are null-checked before use because findViewById gives null when
     * the inflated layout lacks them.
     */
    private ImageView ivCover;
    private TextView tvBookName;
    private TextView tvAuthor;
    private TextView tvReadProgress;
    private ProgressBar pbDownload;
    private TextView tvDownloadState;
    private ImageView ivSelected;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A BookView built in code without inflation never runs this, which leaves the child fields
     * null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvReadProgress = (TextView) findViewById(R.id.tvReadProgress);
        pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
        tvDownloadState = (TextView) findViewById(R.id.tvDownloadState);
        ivSelected = (ImageView) findViewById(R.id.ivSelected);
        coverDrawable = new BookCoverDrawable(getContext());
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setBookDao(IBookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setEventAdapter(BookOperation.BookViewEventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    public void setCoverCacheContainer(CoverBitmapCache coverCache) {
        this.coverCache = coverCache;
    }

    /**
     * The placeholder tile that adds books, recognised by its ssid matching BookShelf.SSId; a null
     * book is never the add tile.
     */
    private boolean isAddButton() {
        return book != null && BookShelf.SSId.equals(book.ssid);
    }

    /** Shows the title, author and cover of the book (the loading cover while it has none). */
    public void changeOutInfo(Book newBook, Bitmap cover, Bitmap loadingCover) {
        loadingBitmap = loadingCover;
        // Reads newBook, not the stored book, so this can be called before or after setBook.
        if (BookShelf.SSId.equals(newBook.ssid)) {
            tvBookName.setText("");
            ivCover.setImageResource(R.drawable.add_book_icon);
        } else {
            tvBookName.setText(titleOf(newBook));
            showCover(cover);
        }
        if (tvAuthor != null) {
            tvAuthor.setText(newBook.author == null ? "" : newBook.author);
        }
    }

    private static String titleOf(Book b) {
        return b.title == null ? "" : b.getTitleWithoutExt();
    }

    private void showCover(Bitmap cover) {
        coverDrawable.setCoverBitMap(cover != null ? cover : loadingBitmap);
        // ImageView ignores setting the drawable it already holds, so clearing it first makes the
        // view rebind and pick up the new bitmap.
        ivCover.setImageDrawable(null);
        ivCover.setImageDrawable(coverDrawable);
    }

    /** Rows alternate their background in the list style. */
    public void handlePosition(int position) {
        // Even positions are transparent and odd positions get a faint black tint (alpha 0x0c);
        // for example position 3 is tinted.
        setBackgroundColor(position % 2 == 0 ? 0x00000000 : 0x0c000000);
    }

    /** Shows how far the book has been read (page of pages), when known. */
    public void changeReadingProgress(Book b) {
        if (tvReadProgress == null) {
            return;
        }
        // Example: currentPage 45 of pageNum 300 gives 4500 / 300 = 15, shown as "15%". The min
        // caps a page past the end at 100, and an unknown page count hides the label.
        if (b.pageNum > 0 && b.currentPage > 0) {
            tvReadProgress.setText(Math.min(100, b.currentPage * 100 / b.pageNum) + "%");
            tvReadProgress.setVisibility(VISIBLE);
        } else {
            tvReadProgress.setVisibility(GONE);
        }
    }

    public void setInEditMode(boolean editMode) {
        this.editMode = editMode;
        // In edit mode the add tile turns INVISIBLE rather than GONE, so it still holds its cell.
        if (isAddButton()) {
            setVisibility(editMode ? INVISIBLE : VISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        ivSelected.setVisibility(editMode && !isAddButton() ? VISIBLE : GONE);
    }

    public void setBookSelected(boolean selected) {
        // The View's selected state is the source of truth that onClick reads back to toggle.
        setSelected(selected);
        ivSelected.setImageResource(selected ? R.drawable.book_selected : R.drawable.book_unselected);
        coverDrawable.setForeground(selected);
    }

    /** Forgets what the view showed for its former book. */
    public void clearOldInfo() {
        // With book null, download callbacks and clicks are ignored until another book is set.
        book = null;
        setSelected(false);
        coverDrawable.setIsDownloading(false);
        coverDrawable.setIsPaused(false);
        coverDrawable.setForeground(false);
        tvDownloadState.setText("");
        pbDownload.setProgress(0);
    }

    /** Asks for the cover of a book whose cover file is missing but whose cover URL is known. */
    public void setBookCoverState() {
        if (book == null || isAddButton()) {
            return;
        }
        // Asks only when a cover URL exists, the cover file for this ssid is missing, and someone
        // can handle the request.
        if (!TextUtils.isEmpty(book.cover) && !UtilBookFileCover.getCoverFile(book.ssid).exists()
                && eventAdapter != null) {
            eventAdapter.onNoCover(book);
        }
    }

    /** The cover file has been downloaded: shows it. */
    public void onCoverFinished() {
        if (book == null || coverCache == null) {
            return;
        }
        // The cached entry is removed first, so the next lookup cannot return the bitmap cached
        // before the cover file arrived.
        coverCache.remove(book.ssid);
        Bitmap cover = coverCache.createIfNotExist(book.ssid);
        if (cover != null) {
            showCover(cover);
        }
    }

    /** Grey progress for a paused download, green for a running one. */
    public void setProgressColor(boolean paused) {
        pbDownload.setVisibility(VISIBLE);
        tvDownloadState.setVisibility(VISIBLE);
        // SRC_IN recolours the progress drawable while keeping its shape.
        pbDownload.getProgressDrawable().setColorFilter(paused ? COLOR_PAUSED : COLOR_DOWNLOADING,
                PorterDuff.Mode.SRC_IN);
        coverDrawable.setIsPaused(paused);
        coverDrawable.setIsDownloading(!paused);
        // Only the paused state sets a label; a running download leaves the text to the progress
        // callbacks.
        if (paused) {
            tvDownloadState.setText(R.string.book_download_paused);
        }
    }

    public void removeProcessView() {
        pbDownload.setVisibility(GONE);
        tvDownloadState.setVisibility(GONE);
        coverDrawable.setIsDownloading(false);
        coverDrawable.setIsPaused(false);
    }

    @Override
    public void onClick(View v) {
        if (book == null || eventAdapter == null) {
            return;
        }
        if (isAddButton()) {
            // The add tile does nothing when clicked in edit mode.
            if (!editMode) {
                eventAdapter.onAddBook();
            }
        } else if (editMode) {
            // The selection flips first, then the new state is reported.
            setBookSelected(!isSelected());
            eventAdapter.onSelectBook(book, isSelected());
        } else if (book.completed == 1) {
            eventAdapter.onReadBook(book.ssid, this);
        } else if (book.completed == 0) {
            eventAdapter.onCancelDL(book.ssid, this);
        } else {
            eventAdapter.onReusmeDL(book.ssid, this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed when there is nothing to edit or edit
        // mode is already on.
        if (book == null || eventAdapter == null || isAddButton() || editMode) {
            return false;
        }
        eventAdapter.onEditBook();
        return true;
    }

    /**
     * Filters the callbacks shared by all tiles to this view's own book; null ssids never match.
     */
    private boolean isMine(String id) {
        return book != null && book.ssid != null && book.ssid.equals(id);
    }

    /**
     * Runs the change at once on the main thread; from any other thread it is queued with
     * View.post.
     */
    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private void showProgress(long existLength, long totalLength) {
        // An unknown or zero total is skipped. Example: 3,500,000 of 10,000,000 bytes is
        // 350,000,000 / 10,000,000 = 35 in long arithmetic, shown as "35%".
        if (totalLength > 0) {
            int percent = (int) (existLength * 100 / totalLength);
            pbDownload.setProgress(percent);
            tvDownloadState.setText(percent + "%");
        }
    }

    @Override
    public void onStart(final String id) {
        runOnUi(new Runnable() {
            public void run() {
                if (isMine(id)) {
                    // Marking the book as downloading makes the next click pause it.
                    book.completed = 0;
                    setProgressColor(false);
                    tvDownloadState.setText(R.string.book_download_started);
                }
            }
        });
    }

    @Override
    public void onPending(final String id) {
        runOnUi(new Runnable() {
            public void run() {
                if (isMine(id)) {
                    tvDownloadState.setVisibility(VISIBLE);
                    tvDownloadState.setText(R.string.book_download_pending);
                }
            }
        });
    }

    @Override
    public void onProgress(final String id, final long existLength, final long totalLength, long speed) {
        runOnUi(new Runnable() {
            public void run() {
                if (isMine(id)) {
                    showProgress(existLength, totalLength);
                }
            }
        });
    }

    @Override
    public boolean onTotalLength(final String id, Context context, final long existLength,
            final long totalLength) {
        runOnUi(new Runnable() {
            public void run() {
                if (isMine(id)) {
                    showProgress(existLength, totalLength);
                }
            }
        });
        return false;
    }

    @Override
    public void onCompleted(final String id) {
        runOnUi(new Runnable() {
            public void run() {
                if (!isMine(id)) {
                    return;
                }
                // Reloads the stored record and, when it has a title, shows that title.
                book.completed = 1;
                if (bookDao != null) {
                    Book stored = bookDao.getBook(id);
                    if (stored != null && stored.title != null) {
                        book.title = stored.title;
                        tvBookName.setText(titleOf(book));
                    }
                }
                removeProcessView();
                // The download may have brought the cover file, so the cover is reloaded from the
                // cache.
                onCoverFinished();
            }
        });
    }

    @Override
    public void onCancel(final String id) {
        runOnUi(new Runnable() {
            public void run() {
                if (isMine(id)) {
                    // State 2 makes the next click resume the download.
                    book.completed = 2;
                    setProgressColor(true);
                }
            }
        });
    }

    @Override
    public void onError(final String id, final Throwable error) {
        runOnUi(new Runnable() {
            public void run() {
                if (!isMine(id)) {
                    return;
                }
                book.completed = 2;
                setProgressColor(true);
                tvDownloadState.setText(R.string.book_download_failed);
                // A failure without a Throwable only updates the display; one with a Throwable is
                // also reported to BookShelfManager.
                if (error != null) {
                    BookShelfManager.getInstance().onDownloadBookError(getContext(), book, error);
                }
            }
        });
    }
}
