/*
 * Robolectric tests that drive the bookshelf through a Program, which starts activities by intent
 * and is run for a number of milliseconds. Before each test the content server starts and two
 * finished text books, Alpha.txt and Beta.txt, are written to external storage and inserted
 * through the injected IShelfDao. The tests open the shelf and read its visible book views to
 * check search, deleting a selected book, and sending a selected book over Wi-Fi. In the Wi-Fi
 * test this program also plays the receiving phone, accepts the offer by its notification and
 * reads back the stored copy.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    /**
     * One Program per test instance; run's result is used as the activity in front, as the send
     * screen below shows.
     */
    private final Program program = new Program();
    private BookShelf shelf;

    @Before
    public void start() throws Exception {
        ContentServer.start();
        // The injector comes from the application, so the rows exist before any activity is
        // opened.
        IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);
        for (String title : new String[] {"Alpha.txt", "Beta.txt"}) {
            Book book = new Book("id-" + title, title);
            book.setBookType(4);
            // Each file holds its title plus " text", e.g. Beta.txt holds "Beta.txt text", which
            // the Wi-Fi test compares with the received copy.
            File file = new File(Environment.getExternalStorageDirectory(), title);
            FileUtils.writeStringToFile(file, title + " text", "UTF-8");
            book.setBookPath(file.getAbsolutePath());
            book.setCompleted(1);
            shelfDao.insert(book);
        }
    }

    @After
    public void stop() {
        Program.stopServices(); // the book listener holds its port
    }

    private void openByAction() throws Exception {
        // The action names the shelf, and setClass makes the intent explicit so it resolves to
        // BookShelf.
        Intent intent = new Intent(ConstantModule.BookShelfAction).setClass(RuntimeEnvironment.getApplication(), BookShelf.class);
        shelf = (BookShelf) program.start(intent);
    }

    /**
     * Walks the view tree depth-first and collects book views whose book is set and whose ssid
     * differs from BookShelf.SSId. It only descends into visible ViewGroups, so books under a
     * hidden container are skipped, while a book view is added whatever its own visibility.
     */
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

    /**
     * Titles without extension in tree order, e.g. [Alpha, Beta] after start().
     */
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
        // The list is the failure message, so a failing run shows what the shelf actually held.
        assertTrue(titles(shelf).toString(), titles(shelf).contains("Alpha") && titles(shelf).contains("Beta"));
        // The search bar opens as a popup; the keyword "Alp" should leave only Alpha after 500 ms.
        shelf.onSearchRequested();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) bar.getContentView().findViewById(R.id.etSearchKeyword)).setText("Alp");
        bar.getContentView().findViewById(R.id.btnSearch).performClick();
        program.run(500);
        assertEquals("[Alpha]", titles(shelf).toString());
    }

    /** Selects Beta in the shelf's edit mode, which a long press opens. */
    private void selectBeta() throws Exception {
        // Picks the view whose book ssid is "id-Beta.txt", the id start() gave Beta.
        BookView beta = null;
        for (BookView v : books(shelf.getWindow().getDecorView(), new ArrayList<BookView>())) {
            if ("id-Beta.txt".equals(v.getBook().ssid)) {
                beta = v;
            }
        }
        // The long press opens edit mode; the 300 ms run lets it take effect before the plain
        // click selects Beta.
        beta.performLongClick();
        program.run(300);
        beta.performClick();
    }

    @Test
    public void deletingASelectedBookTakesItOffTheShelf() throws Exception {
        openByAction();
        selectBeta();
        // The delete button asks for confirmation, and only the positive button removes the book.
        shelf.findViewById(R.id.btnRight2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.run(500);
        IShelfDao shelfDao = RoboGuice.getInjector(shelf).getInstance(IShelfDao.class);
        // Checked in both the database and the shown titles, so a book removed in only one place
        // still fails.
        assertFalse(shelfDao.isExist("id-Beta.txt"));
        assertFalse(titles(shelf).toString(), titles(shelf).contains("Beta"));
        assertTrue(titles(shelf).contains("Alpha"));
    }

    /**
     * Finds a posted notification by its ticker text, or null when none matches.
     */
    private static Notification notification(String ticker) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (ticker.equals(String.valueOf(n.tickerText))) {
                return n;
            }
        }
        return null;
    }

    private Notification waitFor(String ticker) throws Exception {
        // Polls up to 40 times at 250 ms, about 10 seconds of program time, before asserting.
        for (int i = 0; i < 40 && notification(ticker) == null; i++) {
            program.run(250);
        }
        assertNotNull(ticker, notification(ticker));
        return notification(ticker);
    }

    @Test
    public void theSelectedBookIsSentToAnotherPhoneOverWifi() throws Exception {
        List<String> started = new ArrayList<String>();
        // Services started since the program began are checked before any screen opens.
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started.add(service.getComponent().getClassName());
        }
        // the program listens for the books other phones send from its start
        assertTrue(started.toString(), started.contains(AcceptFileService.class.getName()));
        // The shelf is reached from the home screen by its "My bookshelf" entry, not by the
        // action.
        shelf = (BookShelf) SubscriptionFragmentTest.openFromHome(program, "My bookshelf");
        selectBeta();
        // The send button opens a chooser whose first item is Wi-Fi.
        shelf.findViewById(R.id.btnSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // WiFi
        Activity send = program.run(500);
        // The send screen names the selected book, Beta.txt, with its extension.
        assertEquals("正在发送《Beta.txt》", ((TextView) send.findViewById(R.id.book_on_send)).getText().toString());

        // this program plays the other phone: it answers the search with its name as AcceptFileService does (the
        // search's multicast needs a Wi-Fi network)
        for (int i = 0; i < 50; i++) {
            // Retries up to 50 times, 100 ms apart, until ANSWER_PORT accepts, then writes the
            // phone name with writeUTF.
            try (Socket answer = new Socket("127.0.0.1", AcceptFileService.ANSWER_PORT)) {
                new DataOutputStream(answer.getOutputStream()).writeUTF("Reader's phone");
                break;
            } catch (IOException notYetListening) {
                Thread.sleep(100);
            }
        }
        // The long run gives the search time to finish and fill the list before its first entry is
        // tapped.
        program.run(8500);
        ((ListView) send.findViewById(R.id.wifi_list)).performItemClick(null, 0, 0);
        // Sending the offer's content intent stands in for tapping it, which accepts the book.
        waitFor("收到图书《Beta.txt》，点击接收").contentIntent.send();
        waitFor("《Beta.txt》已接收，点击阅读");
        // get() throws when no shelved book has Beta's ssid, so a lost transfer fails here.
        Book received = RoboGuice.getInjector(shelf).getInstance(IShelfDao.class).getAllshelfbooks().stream()
                .filter(b -> "id-Beta.txt".equals(b.ssid)).findFirst().get();
        // The received copy lives under the home folder and holds the text start() wrote.
        assertTrue(received.bookPath, received.bookPath.startsWith(ConstantModule.homeFolder.getPath()));
        assertEquals("Beta.txt text", FileUtils.readFileToString(new File(received.bookPath), "UTF-8"));
    }
}
