package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    private final Program program = new Program();
    private BookShelf shelf;

    @Before
    public void start() throws Exception {
        ContentServer.start();
        IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
        for (String title : new String[] {"Alpha.txt", "Beta.txt"}) {
            Book book = new Book("id-" + title, title);
            book.setBookType(4);
            book.setBookPath("/sdcard/" + title);
            book.setCompleted(1);
            shelfDao.insert(book);
        }
    }

    private void openByAction() throws Exception {
        Intent intent = new Intent(ConstantModule.BookShelfAction).setClass(RuntimeEnvironment.getApplication(), BookShelf.class);
        shelf = (BookShelf) program.start(intent);
    }

    static List<BookView> books(View view, List<BookView> out) {
        if (view instanceof BookView && ((BookView) view).getBook() != null
                && !BookShelf.SSId.equals(((BookView) view).getBook().ssid)) {
            out.add((BookView) view);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                books(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static List<String> titles(BookShelf shelf) {
        List<String> titles = new ArrayList<String>();
        for (BookView v : books(shelf.getWindow().getDecorView(), new ArrayList<BookView>())) {
            titles.add(v.getBook().getTitleWithoutExt());
        }
        return titles;
    }

    @Test
    public void shelfShowsItsBooksAndSearchesThem() throws Exception {
        openByAction();
        assertTrue(titles(shelf).toString(), titles(shelf).contains("Alpha") && titles(shelf).contains("Beta"));
        shelf.onSearchRequested();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) bar.getContentView().findViewById(R.id.etSearchKeyword)).setText("Alp");
        bar.getContentView().findViewById(R.id.btnSearch).performClick();
        program.run(500);
        assertEquals("[Alpha]", titles(shelf).toString());
    }

    @Test
    public void deletingASelectedBookTakesItOffTheShelf() throws Exception {
        openByAction();
        BookView beta = null;
        for (BookView v : books(shelf.getWindow().getDecorView(), new ArrayList<BookView>())) {
            if ("id-Beta.txt".equals(v.getBook().ssid)) {
                beta = v;
            }
        }
        beta.performLongClick();
        program.run(300);
        beta.performClick();
        shelf.findViewById(R.id.btnRight2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.run(500);
        IShelfDao shelfDao = RoboGuice.getInjector(shelf).getInstance(IShelfDao.class);
        assertFalse(shelfDao.isExist("id-Beta.txt"));
        assertFalse(titles(shelf).toString(), titles(shelf).contains("Beta"));
        assertTrue(titles(shelf).contains("Alpha"));
    }
}
