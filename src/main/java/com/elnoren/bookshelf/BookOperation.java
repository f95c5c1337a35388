/*
 * Context-menu info for a long-pressed book. The integer codes name its menu actions, each do
 * method carries out one of them, and getOnEventView returns the pressed view. The nested
 * interfaces let a BookView report reads, download cancel or resume, selection, and add or edit
 * requests to a host. They also let listeners learn when the shelf window becomes visible or
 * hidden.
 */
package com.elnoren.bookshelf;

import android.view.ContextMenu;

import com.elnoren.other.document.Book;

public interface BookOperation extends ContextMenu.ContextMenuInfo {

    /**
     * The six action codes run from 0 to 5 and are distinct, so a handler can switch on them.
     */
    public static final int READ = 0;
    public static final int DELETE = 1;
    public static final int RESUME_DL = 2;
    public static final int CALCEL_DL = 3;
    public static final int MOVE = 4;
    public static final int DETAIL = 5;

    /** 删除书籍 */
    public int doDelete();

    public int doRead();

    /** 书籍移动（分组移动） */
    public int doMoveBook();

    /** 取消下载 */
    public int doCancelDL();

    /** 继续下载 */
    public int doResumeDL();

    /** 获取长按事件发生的View */
    public BookView getOnEventView();

    /** 显示书籍详情 */
    public int doShowDetail();

    /**
     * 提供了对适配器的方法适配，便于扩展
     */
    public interface BookViewEventAdapter {

        public void onReadBook(String bookId, BookView view);

        void addWindowListener(WindowListener l);

        void removeWindowListener(WindowListener l);

        void onAddBook();

        void onEditBook();

        /** 处理没有封面的情况 */
        void onNoCover(Book b);

        void onCancelDL(String bookId, BookView view);

        void onReusmeDL(String bookId, BookView view);

        void onSelectBook(Book book, boolean checked);

    }

    /**
     * 通知窗口状态监听器，得到窗口变为可视和窗口变得不可视的信号
     */
    public interface WindowListener {
        void onWindowShow();

        void onWindowHidden();
    }
}
