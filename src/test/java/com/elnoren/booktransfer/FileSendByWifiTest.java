/*
 * Sends a book over Wi-Fi within one test, from a FileSendByWifi thread to an AcceptFileService
 * built by Robolectric on 127.0.0.1. Each step waits for a notification ticker while idling the
 * main looper. Accepting is done by a start command carrying the ACCEPT_BOOK op and the book, as
 * the offer's tap would. The shelved copy's text is then read back. A second case checks a file
 * name without extension.
 */
package com.elnoren.booktransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.superlib.Program;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class FileSendByWifiTest {

    private ServiceController<AcceptFileService> receiver;

    @Before
    public void startReceiver() {
        // Services the program left running are stopped before this test creates its own receiver.
        Program.stopServices();
        receiver = Robolectric.buildService(AcceptFileService.class).create();
    }

    @After
    public void stopReceiver() {
        receiver.destroy();
    }

    /**
     * Every posted ticker as text; String.valueOf turns a missing ticker into "null".
     */
    private static List<String> tickers() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(String.valueOf(n.tickerText));
        }
        return texts;
    }

    /**
     * Idles the main looper so posted work runs, then sleeps 50 ms, up to 100 times or about 5
     * seconds.
     */
    private static void waitFor(String ticker) throws InterruptedException {
        for (int i = 0; i < 100 && !tickers().contains(ticker); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(tickers().toString(), tickers().contains(ticker));
    }

    /** Sends a text book over Wi-Fi, accepts its offer and answers the text of the shelved copy. */
    private String sendAndAccept(String ssid, String name, String text) throws Exception {
        // The book goes to the app's external files folder; the sender gets its path, type 4 and
        // the given ssid.
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        FileUtils.writeStringToFile(file, text, "UTF-8");
        Book book = new Book(ssid, name);
        book.setBookType(4);
        book.setBookPath(file.getAbsolutePath());
        // The sender runs on its own thread so the test thread can keep idling the looper while
        // the transfer goes on.
        new Thread(new FileSendByWifi(new InetSocketAddress("127.0.0.1", AcceptFileService.ACCEPT_PORT), book, app)).start();

        waitFor("收到图书《" + name + "》，点击接收");
        Intent tapped = new Intent(app, AcceptFileService.class).putExtra("op", FileNotification.ACCEPT_BOOK)
                .putExtra("book", book);
        // Flags 0 and start id 1 deliver the tapped intent to the running receiver.
        receiver.withIntent(tapped).startCommand(0, 1);
        waitFor("《" + name + "》已接收，点击阅读");

        Book received = null;
        // Finds the shelved book by ssid.
        for (Book b : RoboGuice.getInjector(app).getInstance(IShelfDao.class).getAllshelfbooks()) {
            if (ssid.equals(b.ssid)) {
                received = b;
            }
        }
        return FileUtils.readFileToString(new File(received.bookPath), "UTF-8");
    }

    @Test
    public void aBookSentOverWifiIsOfferedAndOnAcceptingGoesOnTheShelf() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the transfer notifications' tap opens the progress screen by its action
        Intent tap = new Intent("com.elnoren.booktransfer.TransferProgressActivity");
        assertEquals(TransferProgressActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The progress screen is set up before sending so it can record the send and the receipt.
        Activity progress = Robolectric.buildActivity(TransferProgressActivity.class, tap).setup().get();
        assertEquals("delta text", sendAndAccept("delta-1", "Delta.txt", "delta text"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) progress.findViewById(android.R.id.content);
        // The screen's content view is a ListView, so its adapter holds the shown lines.
        ListAdapter lines = ((ListView) content.getChildAt(0)).getAdapter();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < lines.getCount(); i++) {
            shown.add(lines.getItem(i));
        }
        // Expects both the sent line and the received line.
        assertTrue(shown.toString(), shown.containsAll(List.of("《Delta.txt》已发送",
                "《Delta.txt》已接收，点击阅读")));
    }

    @Test
    public void aBookWhoseFileNameHasNoExtensionIsReceivedToo() throws Exception {
        // "Gamma" has no extension; its text must still arrive unchanged.
        assertEquals("gamma text", sendAndAccept("gamma-1", "Gamma", "gamma text"));
    }
}
