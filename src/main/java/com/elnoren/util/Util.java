package com.elnoren.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.core.Res;
import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.File;

/**
 * Where a book's file, folder and cover live under ConstantModule.homeFolder,
 * and the intent that opens a book in the reader.
 */
public class Util extends com.elnoren.core.util.Util {

    public static Intent getOpenIntent(Context context, Book book) {
        return getOpenIntent(false, context, book);
    }

    /**
     * @param quietly when true, no dialog is shown if the book file is missing
     * @return the reader intent, or null when the book file does not exist
     */
    public static Intent getOpenIntent(boolean quietly, Context context, Book book) {
        File file = getBookFile(book);
        if (file.exists()) {
            return new Intent()
                    .setAction(ConstantModule.ReaderExAction)
                    .putExtra("fromType", 0)
                    .putExtra("ssid", book.ssid)
                    .putExtra("bookInfo", book);
        }
        if (!quietly) {
            AlertDialogUtil.alert(context,
                    Res.getResourceId(context, "string", "error"),
                    Res.getResourceId(context, "string", "file_not_exists"));
        }
        return null;
    }

    /** The book's own file: its bookPath when set, else homeFolder/ssid/ssid.ext. */
    public static File getBookFile(Book book) {
        if (book.bookPath != null && book.bookPath.trim().length() > 0) {
            return new File(book.bookPath);
        }
        return new File(getBookDirectory(book.ssid), book.ssid + Book.getBookExt(book.bookType));
    }

    public static File getBookDirectory(Book book) {
        return getBookDirectory(book.ssid);
    }

    public static File getBookDirectory(String ssid) {
        return new File(ConstantModule.homeFolder, ssid);
    }

    public static File getCoverFile(Book book) {
        return new File(getBookDirectory(book), "Cover.jpg");
    }

    /** The Cover.jpg lying beside a book file outside the home folder. */
    public static File getExternCoverFile(String bookPath) {
        return new File(new File(bookPath).getParentFile(), "Cover.jpg");
    }
}
