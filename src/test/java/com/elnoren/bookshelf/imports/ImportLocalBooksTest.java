/*
 * Robolectric tests of the bookshelf's local-import screen, driven through the real menus. The
 * @Before step starts the content server and puts two .txt files, a .jpg and an empty folder in
 * the emulated external storage root. openImport opens the shelf, taps the add button, picks the
 * third popup menu row and returns the screen then in front. names turns the file list into
 * labels, with a '*' on imported files, and position maps such a label back to its row index, so
 * tests click rows by label. The tests check which files are offered, what reaches the shelf, that
 * shelved files cannot be chosen again, and that two books with the same long opening are both
 * added.
 */
package com.elnoren.bookshelf.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.R;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ImportLocalBooksTest {

    /**
     * Starts activities and runs the main loop for a given number of milliseconds; run returns the
     * activity then in front, which the tests cast to the screen they expect.
     */
    private final Program program = new Program();
    private File root;

    /**
     * Creates any missing parent folders, writes the text as UTF-8 and returns the same File, so a
     * call can be nested straight into openBook as in the last test.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Before
    public void start() throws Exception {
        ContentServer.start();
        // Robolectric's emulated external storage folder, which the import screen lists when it
        // opens.
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "Alpha.txt"), "alpha text");
        write(new File(root, "Beta.txt"), "beta text");
        // A non-book extension, used to check that the list leaves such files out.
        write(new File(root, "photo.jpg"), "not a book");
        // A folder with nothing in it, opened in the third test to show an empty list.
        new File(root, "empty").mkdirs();
    }

    private ImportLocalBooksActivity openImport() throws Exception {
        BookShelf shelf = (BookShelf) program.start(new Intent(RuntimeEnvironment.getApplication(), BookShelf.class));
        shelf.findViewById(R.id.ivAddBook).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.lvMenu);
        // Position 2 with id 2 is the menu's third row, which opens the import screen.
        items.performItemClick(null, 2, 2);
        // The cast throws ClassCastException if any other screen is in front after 1.5 s.
        ImportLocalBooksActivity front = (ImportLocalBooksActivity) program.run(1500);
        return front;
    }

    private static List<String> names(ImportLocalBooksActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvFiles);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImportFileInfo file = (ImportFileInfo) list.getAdapter().getItem(i);
            // A shelved file gets a '*', so Beta.txt already on the shelf reads "Beta.txt*"; tests
            // must match that label exactly.
            names.add(file.getName() + (file.isImported() ? "*" : ""));
        }
        return names;
    }

    private static int position(ImportLocalBooksActivity screen, String name) {
        // Gives -1 when no row has that label, so a label without its star does not find a shelved
        // file.
        return names(screen).indexOf(name);
    }

    @Test
    public void chosenFilesGoOnTheShelfWithTheirTitles() throws Exception {
        ImportLocalBooksActivity screen = openImport();
        List<String> names = names(screen);
        assertTrue(names.toString(), names.contains("Alpha.txt") && names.contains("Beta.txt"));
        assertFalse(names.toString(), names.contains("photo.jpg"));
        ListView list = (ListView) screen.findViewById(R.id.lvFiles);
        list.performItemClick(null, position(screen, "Alpha.txt"), 0);
        screen.findViewById(R.id.btnImport).performClick();
        // Gives the import time to finish before the shelf is read.
        program.run(1500);

        IShelfDao shelfDao = RoboGuice.getInjector(screen).getInstance(IShelfDao.class);
        List<String> titles = new ArrayList<String>();
        // The same IShelfDao the screen uses, fetched through the screen's injector, so the test
        // sees what the import saved.
        for (Book book : shelfDao.getAllshelfbooks()) {
            titles.add(book.title);
        }
        assertTrue(titles.toString(), titles.contains("Alpha.txt"));
        assertFalse(titles.toString(), titles.contains("Beta.txt"));
        // After importing, the chosen row is marked as imported on the same screen.
        assertTrue(names(screen).toString(), names(screen).contains("Alpha.txt*"));
    }

    @Test
    public void closingTheScanByTouchingOutsideItAsItEndsOpensNoResults() throws Exception {
        ImportLocalBooksActivity screen = openImport();
        screen.findViewById(R.id.btnScan).performClick();
        Thread.sleep(500); // the scan of the few files ends
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(ImportLocalBooksActivity.class, program.run(1500).getClass());
    }

    @Test
    public void booksOnTheShelfCannotBeChosenAgainAndNothingChosenImportsNothing() throws Exception {
        ImportBooksTask task = new ImportBooksTask(RuntimeEnvironment.getApplication());
        task.setShelfDao(RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class));
        // Puts Beta.txt on the shelf directly, before the import screen opens, so the list shows
        // it as "Beta.txt*".
        task.openBook(new File(root, "Beta.txt"), 4);
        ImportLocalBooksActivity screen = openImport();
        assertTrue(names(screen).toString(), names(screen).contains("Beta.txt*"));
        ListView list = (ListView) screen.findViewById(R.id.lvFiles);
        list.performItemClick(null, position(screen, "Beta.txt*"), 0);
        Button importButton = (Button) screen.findViewById(R.id.btnImport);
        // Tapping only a shelved row leaves the import button disabled, so nothing can be
        // imported.
        assertFalse(importButton.isEnabled());

        // Tapping a folder row opens that folder: the path label shows its absolute path and, as
        // it holds nothing, the list has 0 rows.
        list.performItemClick(null, position(screen, "empty"), 0);
        program.run(1000);
        assertEquals(new File(root, "empty").getAbsolutePath(), ((android.widget.TextView) screen.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void twoBooksThatBeginAlikeBothGoOnTheShelf() throws Exception {
        StringBuilder preface = new StringBuilder();
        // 100 shared lines put the two files' difference far past their start, so both must still
        // be taken as separate books and both titles must reach the shelf.
        for (int i = 0; i < 100; i++) {
            preface.append("Preface line ").append(i).append('\n');
        }
        ImportBooksTask task = new ImportBooksTask(RuntimeEnvironment.getApplication());
        IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
        task.setShelfDao(shelfDao);
        task.openBook(write(new File(root, "Volume1.txt"), preface + "the first volume"), 4);
        task.openBook(write(new File(root, "Volume2.txt"), preface + "the second volume"), 4);

        List<String> titles = new ArrayList<String>();
        for (Book book : shelfDao.getAllshelfbooks()) {
            titles.add(book.title);
        }
        assertTrue(titles.toString(), titles.contains("Volume1.txt") && titles.contains("Volume2.txt"));
    }
}
