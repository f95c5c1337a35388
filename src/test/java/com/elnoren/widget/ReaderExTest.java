/*
 * Robolectric tests of the ReaderEx reader opened from the bookshelf for several book formats.
 * Each test writes a book under ConstantModule.homeFolder: a folder of PDG page images, a zipped
 * EPUB, a GBK text file or an empty PDZ. It inserts a Book row through the injected IShelfDao, and
 * openFromShelf starts BookShelf, clicks the matching BookView and returns the front activity.
 * Page state is read from ReaderViewEx and PageView. The TextCanvas shadow captures drawn text in
 * the curl view's bitmap description. leave runs the teardown callbacks, so a reopened reader
 * shows what it saved.
 */
package com.elnoren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookView;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.reader.PageView;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.note.NoteContainer;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderExTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    private void shelve(String ssid, int type, File path) throws Exception {
        // The DAO comes from the RoboGuice injector of the running application, so the row is
        // visible to the shelf opened afterwards.
        IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
        // ssid serves as both constructor arguments. Each test passes a type that pairs with its
        // format: 3 for the PDG folders, 1 for EPUB, 4 for TXT and 0 for PDZ. Completed is set to
        // 1.
        Book book = new Book(ssid, ssid);
        book.setBookType(type);
        book.setBookPath(path.getAbsolutePath());
        book.setCompleted(1);
        shelfDao.insert(book);
    }

    /** A PDG book: a folder of plain image pages 000001.pdg ..., page i filled with red i * 20. */
    private File pdgBook(String ssid, int pages) throws Exception {
        // Pages are 60x80 PNG images with six-digit names; for example page 2 is 000002.pdg filled
        // with rgb(40, 0, 0), the colour checked after one Next.
        File dir = new File(ConstantModule.homeFolder, ssid);
        dir.mkdirs();
        for (int i = 1; i <= pages; i++) {
            Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.rgb(i * 20, 0, 0));
            FileOutputStream out = new FileOutputStream(new File(dir, String.format("%06d.pdg", i)));
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return dir;
    }

    private Activity openFromShelf(String ssid) throws Exception {
        BookShelf shelf = (BookShelf) program.start(new Intent(ConstantModule.BookShelfAction)
                .setClass(RuntimeEnvironment.getApplication(), BookShelf.class));
        // find walks the shelf's whole view tree. It returns null if no BookView holds this ssid,
        // and performClick then throws.
        find(shelf.getWindow().getDecorView(), ssid).performClick();
        // program.run returns whichever activity is in front after 3 s; that is the reader when
        // the book opened.
        return program.run(3000);
    }

    /**
     * Depth-first search returning the first BookView whose book's ssid equals the given one.
     * BookViews without a book are passed over.
     */
    private static View find(View view, String ssid) {
        if (view instanceof BookView && ((BookView) view).getBook() != null && ssid.equals(((BookView) view).getBook().ssid)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), ssid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Resolves an id from its resource name at run time, so the tests can name reader views by
     * string.
     */
    private static View v(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /**
     * The same depth-first walk as find, matching the first PageView whose getPageNo equals
     * pageNo.
     */
    private static PageView page(View view, int pageNo) {
        if (view instanceof PageView && ((PageView) view).getPageNo() == pageNo) {
            return (PageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PageView found = page(((ViewGroup) view).getChildAt(i), pageNo);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user leaves the reader: it is finished, paused, stopped and destroyed. */
    private void leave(Activity reader) throws Exception {
        // finish comes first, so the activity is already finishing when its pause, stop and
        // destroy callbacks run. The half second afterwards gives queued work time to run before
        // the book is reopened.
        reader.finish();
        Instrumentation in = new Instrumentation();
        in.callActivityOnPause(reader);
        in.callActivityOnStop(reader);
        in.callActivityOnDestroy(reader);
        program.run(500);
    }

    @Test
    public void shelfBookOpensTurnsAndReopensAtItsPage() throws Exception {
        shelve("pdg1", 3, pdgBook("pdg1", 5));
        Activity reader = openFromShelf("pdg1");
        assertTrue(String.valueOf(reader), reader instanceof ReaderEx);
        ReaderViewEx view = (ReaderViewEx) v(reader, "reader_ex_multi_view");
        // A newly shelved book opens on page 1.
        assertEquals(1, view.getCurrentPageNo());
        v(reader, "btn_next").performClick();
        program.run(1000);
        assertEquals(2, view.getCurrentPageNo());
        // The bitmap of page 2 has red 40 (2 * 20) at its centre, showing that the matching image
        // was decoded for that page.
        Bitmap shown = page(view, 2).getBitmap();
        assertEquals(Color.rgb(40, 0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        SeekBar seek = (SeekBar) v(reader, "read_progress");
        // Progress 3 is expected to land on page 4, one above the progress value. The move is
        // triggered through the listener's onStopTrackingTouch.
        seek.setProgress(3);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        program.run(500);
        assertEquals(4, view.getCurrentPageNo());
        // From page 4, Previous gives page 3, the page checked after reopening.
        v(reader, "btn_prev").performClick();
        program.run(1000);
        assertEquals(3, view.getCurrentPageNo());
        leave(reader);
        // The reopened reader must come back to page 3, so the position has to survive the leave
        // callbacks.
        reader = openFromShelf("pdg1");
        assertEquals(3, ((ReaderViewEx) v(reader, "reader_ex_multi_view")).getCurrentPageNo());
    }

    @Test
    public void bookmarkIsAddedListedFollowedAndCleared() throws Exception {
        shelve("pdg2", 3, pdgBook("pdg2", 5));
        Activity reader = openFromShelf("pdg2");
        ReaderViewEx view = (ReaderViewEx) v(reader, "reader_ex_multi_view");
        // Two Next clicks move from page 1 to page 3 before the bookmark is added.
        for (int i = 0; i < 2; i++) {
            v(reader, "btn_next").performClick();
            program.run(500);
        }
        v(reader, "go_bookmarks_button").performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.bookmark_add).performClick();
        ListView list = (ListView) popup.findViewById(R.id.bookmark_list);
        // populateItems makes the ListView build its rows, so getChildAt(0) exists for reading the
        // title.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Text Page 3", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_title)).getText().toString());
        v(reader, "btn_prev").performClick();
        program.run(500);
        assertEquals(2, view.getCurrentPageNo());
        // Clicking the bookmark while on page 2 jumps back to page 3.
        shadowOf(list).performItemClick(0);
        program.run(500);
        assertEquals(3, view.getCurrentPageNo());
        v(reader, "go_bookmarks_button").performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clearing asks for confirmation. The positive button of the latest dialog confirms it,
        // and the popup is reopened to read the emptied list.
        popup.findViewById(R.id.bookmark_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.run(300);
        v(reader, "go_bookmarks_button").performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(0, ((ListView) popup.findViewById(R.id.bookmark_list)).getCount());
    }

    /** An EPUB whose chapters are one paragraph each. */
    private File epubBook(String ssid, String... chapters) throws Exception {
        // The book is stored at homeFolder/ssid/ssid.epub. Chapter i becomes ci.xhtml, with a
        // manifest item ci and a spine itemref in the same order, so two chapters give the spine
        // c0 then c1.
        File file = new File(ConstantModule.homeFolder, ssid + "/" + ssid + ".epub");
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        String items = "";
        String spine = "";
        for (int i = 0; i < chapters.length; i++) {
            put(zip, "c" + i + ".xhtml", "<html><body><p>" + chapters[i] + "</p></body></html>");
            items += "<item id='c" + i + "' href='c" + i + ".xhtml'/>";
            spine += "<itemref idref='c" + i + "'/>";
        }
        // container.xml points at b.opf, the package file written next, which holds the manifest
        // and spine built above.
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path='b.opf'/></rootfiles></container>");
        put(zip, "b.opf", "<package><manifest>" + items + "</manifest><spine>" + spine + "</spine></package>");
        zip.close();
        return file;
    }

    /**
     * Starts a new zip entry and writes the text as UTF-8. The entry is closed by the next
     * putNextEntry or by zip.close().
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    /** Robolectric draws no text on a bitmap: here each text drawn on one is written into the bitmap's description. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so a test can read it without reaching a shadow instance. It is not reset
         * between tests.
         */
        static float textSize; // the size of the last text drawn

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            appendDescription(text);
            // Each call overwrites the field, so it holds the size of the last text drawn.
            textSize = paint.getTextSize();
        }
    }

    /** The text on the reader's screen (Robolectric's bitmaps keep what is drawn on them as a description). */
    private static String screen(Activity reader) {
        // The description collects all text drawn into the curl view's bitmap, so the tests check
        // it with contains and not equality.
        return shadowOf(((CurlView) v(reader, "curl")).getViewBitmap()).getDescription();
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void epubPageShowsItsTextAndTurnsToTheNext() throws Exception {
        shelve("ep1", 1, epubBook("ep1", "Tea grows on the hills.", "The road runs to the sea."));
        Activity reader = openFromShelf("ep1");
        assertTrue(screen(reader), screen(reader).contains("Tea grows on the hills."));
        assertEquals(13, TextCanvas.textSize, 0); // the default 6 points on this 160-dpi screen: body text
        // A down and an up at the same point (300, 200), 50 ms apart, make a tap that is expected
        // to turn to the page with the second chapter's paragraph.
        reader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 200, 0));
        program.run(1000);
        assertTrue(screen(reader), screen(reader).contains("The road runs to the sea."));
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void txtBookOpensWithItsText() throws Exception {
        File txt = new File(ConstantModule.homeFolder, "tx1/tx1.txt");
        txt.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(txt);
        // The two lines are written in GBK with a CRLF break. Both must appear on screen, so the
        // reader has to read that encoding and split at the break.
        out.write("\u8336\u8def\r\n\u7b2c\u4e00\u7ae0".getBytes("GBK"));
        out.close();
        shelve("tx1", 4, txt);
        Activity reader = openFromShelf("tx1");
        assertTrue(screen(reader), screen(reader).contains("\u8336\u8def") && screen(reader).contains("\u7b2c\u4e00\u7ae0"));
    }

    @Test
    public void pdzBookWithoutCertificateStaysClosed() throws Exception {
        File pdz = new File(ConstantModule.homeFolder, "pdz1/pdz1.pdz");
        pdz.getParentFile().mkdirs();
        // The PDZ file is left empty. Opening it is expected to finish the reader and show the
        // open_book_error toast.
        new FileOutputStream(pdz).close();
        shelve("pdz1", 0, pdz);
        Activity reader = openFromShelf("pdz1");
        // isFinishing shows that the reader gave up on the book instead of staying open.
        assertTrue(String.valueOf(reader), reader instanceof ReaderEx && reader.isFinishing());
        assertEquals(reader.getString(R.string.open_book_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteDrawnOnAPageIsKeptInItsFile() throws Exception {
        shelve("pdg3", 3, pdgBook("pdg3", 3));
        Activity reader = openFromShelf("pdg3");
        v(reader, "go_note_button").performClick();
        // Opens the note tools and picks the line tool before drawing.
        v(reader, "mNoteLine").performClick();
        View noteView = v(reader, "mNoteView");
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Three events draw one horizontal stroke: down at x 400, move at 450 and up at 500, all
        // at y 200 and 50 ms apart.
        for (int i = 0; i < 3; i++) {
            noteView.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 400 + i * 50, 200, 0));
        }
        // Closing the note tool and leaving the reader must write the stroke out, because the
        // reopened reader reads it back from the note file.
        v(reader, "mNoteCloseBtn").performClick();
        program.run(1000);
        leave(reader);
        reader = openFromShelf("pdg3");
        NoteContainer notes = (NoteContainer) v(reader, "mNoteContainer");
        // The reopened NoteContainer's parser, queried with the arguments 6 and 1, must return
        // exactly the one stroke drawn.
        assertEquals(1, notes.mXmlParser.getPageNotes(6, 1).size());
    }
}
