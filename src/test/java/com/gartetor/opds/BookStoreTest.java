/*
 * Drives the book store screens through Program. It covers the store's hot list and its jump to
 * EpubStoreActivity, the OPDS site titled 书库 with one category, a keyword search, the load-more
 * footer of SearchOpdsResultActivity, and downloads from OpdsBookDetailActivity. Screens are read
 * back as the visible texts gathered by texts and shown. Each new screen is the activity
 * program.run returns after a click.
 */
package com.gartetor.opds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.other.dao.IShelfDao;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BookInfo;
import com.gartetor.document.OpdsLibraryInfo;
import com.superlib.Program;
import com.superlib.R;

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
public class BookStoreTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    /**
     * Same walk as in the start test: a hidden subtree is skipped and each visible TextView adds
     * its text. out is returned so a caller can pass a fresh list inline.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    private Activity openStore() throws Exception {
        return program.start(new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class));
    }

    @Test
    public void storeShowsHotBooksAndItsLibraryByCategory() throws Exception {
        Activity store = openStore();
        List<String> shown = shown(store);
        assertTrue(shown.toString(), shown.contains("Most read"));
        assertTrue(shown.toString(), shown.contains("Tea Roads"));
        // llall opens the whole library, and the activity run returns after 3000 ms must be
        // EpubStoreActivity.
        store.findViewById(R.id.llall).performClick();
        Activity library = program.run(3000);
        assertTrue(library instanceof EpubStoreActivity);
        shown = shown(library);
        assertTrue(shown.toString(), shown.contains("History"));
        assertTrue(shown.toString(), shown.contains("The Sea Road"));
        assertFalse(shown.toString(), shown.contains("Rivers of Lingnan"));
    }

    @Test
    public void opdsSiteOfTheStoreListsCategoriesAndACategorysBooks() throws Exception {
        Activity store = openStore();
        GridView grid = (GridView) store.findViewById(R.id.gvOpdsLibrary);
        View site = null;
        // Only grid cells already laid out are scanned. The last visible title equal to 书库 wins,
        // and with no match site stays null and the click below throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.tvLibTitle);
            if (title.getVisibility() == View.VISIBLE && title.getText().toString().equals("书库")) {
                site = grid.getChildAt(i).findViewById(R.id.vContainer);
            }
        }
        site.performClick();
        Activity opds = program.run(3000);
        assertTrue(opds instanceof OpdsSiteActivity);
        assertTrue(shown(opds).toString(), shown(opds).contains("History"));
        ListView list = (ListView) opds.findViewById(R.id.lvContent);
        int history = 0;
        // Walks laid-out rows from index 0 to the first one showing History. That index serves as
        // both position and id for the item click.
        while (!texts(list.getChildAt(history), new ArrayList<String>()).contains("History")) {
            history++;
        }
        list.performItemClick(list.getChildAt(history), history, history);
        program.run(3000);
        List<String> shown = shown(opds);
        assertTrue(shown.toString(), shown.contains("Rivers of Lingnan"));
        assertTrue(shown.toString(), shown.contains("Tea Roads"));
    }

    @Test
    public void searchingTheStoreShowsTheBooksOfTheWords() throws Exception {
        OpdsLibraryInfo lib = new OpdsLibraryInfo();
        lib.setTitle("书库");
        lib.setSearchUrl(WebInterfaces.SHUKU_KEY_SEARCH);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOpdsResultActivity.class);
        intent.putExtra("lib", lib);
        intent.putExtra("keyWord", "qiu");
        intent.putExtra("searchPath", WebInterfaces.SHUKU_KEY_SEARCH);
        Activity result = program.start(intent);
        List<String> shown = shown(result);
        assertTrue(shown.toString(), shown.contains("The Sea Road"));
        assertTrue(shown.toString(), shown.contains("Tea Roads"));
        assertFalse(shown.toString(), shown.contains("Garden Birds"));
    }

    @Test
    public void tappingTheLoadMoreRowOfAHotListKeepsTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOpdsResultActivity.class);
        intent.putExtra("searchPath", WebInterfaces.BOOK_STORE_HOT_MORE);
        intent.putExtra("title", "Most read");
        intent.putExtra("seriesId", 11);
        Activity result = program.start(intent);
        ListView list = (ListView) result.findViewById(R.id.contentLv);
        // The footer sits at the last adapter position, count - 1. performItemClick takes a child
        // view, so the position is made relative to the first visible one; for example, count 12
        // with first visible 0 clicks child 11.
        int more = list.getCount() - 1;
        assertTrue(list.getFooterViewsCount() == 1 && more > 0);
        list.performItemClick(list.getChildAt(more - list.getFirstVisiblePosition()), more, more);
        assertTrue(shown(program.run(500)).contains("The Sea Road"));
    }

    /**
     * Builds a store book whose file and cover URLs both derive from dxid and path on the media
     * host. The author is fixed.
     */
    private static BookInfo book(String dxid, String title, String path) {
        BookInfo book = new BookInfo();
        book.setDxid(dxid);
        book.setTitle(title);
        book.setAuthor("Lin Qiu");
        book.setBookPath("http://mc.m.mediasvc.example/apis/bookrack/books/" + path);
        book.setBookCover("http://mc.m.mediasvc.example/images/" + dxid + ".jpg");
        return book;
    }

    /**
     * Opens the detail as if from the book store, taps download and lets 3000 ms of run time pass.
     * The caller then inspects dialogs and files.
     */
    private Activity detail(BookInfo book) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpdsBookDetailActivity.class);
        intent.putExtra("type", OpdsBookDetailActivity.FROM_BOOK_STORE);
        intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, book);
        Activity activity = program.start(intent);
        activity.findViewById(R.id.btnDownload).performClick();
        program.run(3000);
        return activity;
    }

    @Test
    public void downloadingABookPutsItsFileOnTheShelf() throws Exception {
        detail(book("e1004", "Tea Roads", "e1004.epub"));
        // on a mobile network the download asks before it spends the traffic
        AlertDialog ask = null;
        // The last showing AlertDialog is taken as the confirmation. If none is showing, ask stays
        // null and the click throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                ask = (AlertDialog) shown;
            }
        }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IShelfDao shelf = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
        // The shelf entry is checked right after confirming, while the file may still be written,
        // so the file's length is polled below.
        assertTrue(shelf.isExist("e1004"));
        java.io.File file = new java.io.File(com.elnoren.util.Util.getBookDirectory("e1004"), "e1004.epub");
        // Up to 30 rounds of 500 ms, 15 s of run time, until the file has bytes.
        for (int i = 0; i < 30 && file.length() == 0; i++) {
            program.run(500);
        }
        assertTrue(file.getPath(), file.length() > 0);
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        detail(book("e9999", "Lost Book", "e9999.epub"));
        // No dialog is answered here; only the absence of a file for e9999 is checked.
        assertFalse(new java.io.File(com.elnoren.util.Util.getBookDirectory("e9999"), "e9999.epub").exists());
    }
}
