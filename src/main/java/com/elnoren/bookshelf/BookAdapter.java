/*
 * List adapter that shows shelf books as BookView cells fed from a database cursor. changeCursor
 * maps the cursor into an in-memory Book list through SqliteSupport and the shelf mapper, then
 * refreshes the list. getView reuses or inflates a cell, using the layout id stored as the
 * parent's tag, and calls bindView. bindView redoes cover, selection and download wiring only when
 * the cell shows a different book, but refreshes reading progress and edit mode on every bind. The
 * selection set and edit flag come from outside and take effect on the next bind.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.bookshelf.dao.ShelfDao;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.document.Book;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookAdapter extends BaseAdapter {

    /**
     * getView uses the lowercase inflater obtained in the constructor, not this injected one.
     */
    @Inject
    private LayoutInflater Inflater;

    private ImageView ivAdd;

    private boolean editMode = false;
    /**
     * Cover bitmaps keyed by ssid; the same cache is handed to every BookView in handleView.
     */
    @Inject
    private CoverBitmapCache CACHE;
    private Context mContext;
    private final String TAG = BookAdapter.class.getSimpleName();


    private LayoutInflater inflater;

    private List<Book> books;
    int position = -1;
    @Inject
    private IBookDao bookDao;
    @Inject
    private BookOperation.BookViewEventAdapter eventAdapter;
    private Cursor cursor;

    @Inject
    public BookAdapter(Context context) {
        mContext = context;
        books = new ArrayList<Book>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        SqliteSupport s = new SqliteSupport();
        // The list is cleared first so the query replaces the old rows instead of appending to
        // them.
        books.clear();
        s.query(books, cursor, ShelfDao.BOOK_INFO_MAPPER);
        notifyDataSetChanged();
    }

    /** 动态绑定View层 */
    public void bindView(final View v, Context context, int position) {

        final Book newBook = books.get(position);
        // The book whose ssid equals BookShelf.SSId is forced to completed 1, so handleView skips
        // download tracking for it.
        if (newBook.getSsid().equals(BookShelf.SSId)) {
            newBook.setCompleted(1);
        }
        ((BookView) v).setBookDao(bookDao);
        ((BookView) v).setEventAdapter(eventAdapter);
        // This is still the view's previous book, because handleView has not yet replaced it.
        Book oldBook = ((BookView) v).getBook();
        // A matching ssid means the recycled cell already shows this book, so the cover and
        // download rebinding is skipped.
        if (oldBook == null || !newBook.ssid.equals(oldBook.ssid)) {

            // 读封面
            Bitmap bitmap = CACHE.createIfNotExist(newBook.ssid);
            // On a cache miss, the code falls back to the local cover file and caches that bitmap
            // only if it decodes.
            if (bitmap == null) {
                String path = PathUtil.getLocalOpdsCoverPath(newBook.ssid);
                Log.i(TAG, "book folder do not have cover! get cover from local img path:" + path);
                File file = new File(path);
                if (file.exists()) {
                    Log.i(TAG, "cover exist!");
                    bitmap = BitmapUtil.getLocalBitmap(path);
                    if (bitmap != null) {
                        CACHE.put(newBook.ssid, bitmap);
                    }
                }
            }
            // A placeholder cover loaded from a resource is passed alongside the real cover, which
            // may still be null.
            Bitmap loadingBitmap = ImageCache.getInstance().getLocalByResId(mContext, "defaultCover",
                    R.drawable.book_loading_cover);
            ((BookView) v).changeOutInfo(newBook, bitmap, loadingBitmap);
            ((BookView) v).handlePosition(position);

            handleView(newBook, (BookView) v);
        }

        ((BookView) v).changeReadingProgress(newBook);
        ((BookView) v).setInEditMode(editMode);
    }

    /**
     * 根据书籍在DownloadManager中记录的state来刷新订阅书籍的显示状态
     *
     * @param nbook 书籍
     * @param view BookView对象
     */
    private void handleView(final Book nbook, BookView view) {
        BookView v = view;
        Book book = v.getBook();
        // The view is detached from the previous book's download task so that book's progress no
        // longer reaches this reused cell.
        if (book != null) {
            String obookId = String.valueOf(book.ssid);
            if (DownloadManager.hasTask(obookId)) {
                DownloadManager.removeListener(obookId, v);
            }
        }
        v.clearOldInfo();
        v.setBook(nbook);
        v.setOnClickListener(v);
        v.setOnLongClickListener(v);
        v.setCoverCacheContainer(CACHE);
        v.setBookCoverState();
        // A null selection set means nothing is selected; otherwise membership depends on Book
        // equality.
        if (selected != null) {
            if (selected.contains(nbook)) {
                v.setBookSelected(true);
            } else {
                v.setBookSelected(false);
            }
        } else {
            v.setBookSelected(false);
        }
        String bookId = String.valueOf(nbook.ssid);
        // For an unfinished book with a live task, the view listens for progress. Without a task,
        // completed becomes 2 and the other progress color is used. Example: completed 0 and no
        // task gives completed 2 and setProgressColor(true).
        if (nbook.completed != 1) {
            if (DownloadManager.hasTask(bookId)) {
                DownloadManager.addListener(String.valueOf(nbook.ssid), v);
                v.setProgressColor(false);
            } else {
                nbook.completed = 2;
                v.setProgressColor(true);
            }
            // A pending task shows the pending state. Otherwise the saved byte counts are shown,
            // or 0 and 0 when there is no record.
            if (DownloadManager.hasPendingTask(bookId)) {
                v.onPending(bookId);
            } else {
                // 显示进度
                DownloadFileInfo info = DownloadManager.getDownloadFileInfo(v.getContext(), bookId);
                if (info != null) {
                    v.onTotalLength(bookId, mContext, info.getExistLen(), info.getTotalLen());
                } else {
                    v.onTotalLength(bookId, mContext, 0L, 0L);
                }
            }
        } else {
            v.removeProcessView();
        }
        // A stored path-request helper for this book is pointed at the new view; the cast requires
        // that entries under book ids are ResumeAsynPathRequestHelper.
        if (BookDownloadManager.contains(bookId)) {
            BookShelf.ResumeAsynPathRequestHelper helper = (BookShelf.ResumeAsynPathRequestHelper) BookDownloadManager.get(bookId);
            helper.setListener(v);
        }
    }


    private Set<Book> selected;

    public void setSelectedBooks(Set<Book> selected) {
        this.selected = selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so the adapter gives no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's tag must be an Integer layout id, or the cast or unboxing throws.
        int layout = (Integer) parent.getTag();
        if (convertView == null) {
            // With a null root, the XML root's layout params are not applied to the new view.
            convertView = inflater.inflate(layout, null);
        }
        bindView(convertView, mContext, position);
        return convertView;

    }
}
