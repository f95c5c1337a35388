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
        Program.stopServices();
        receiver = Robolectric.buildService(AcceptFileService.class).create();
    }

    @After
    public void stopReceiver() {
        receiver.destroy();
    }

    private static List<String> tickers() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(String.valueOf(n.tickerText));
        }
        return texts;
    }

    private static void waitFor(String ticker) throws InterruptedException {
        for (int i = 0; i < 100 && !tickers().contains(ticker); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(tickers().toString(), tickers().contains(ticker));
    }

    @Test
    public void aBookSentOverWifiIsOfferedAndOnAcceptingGoesOnTheShelf() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the transfer notifications' tap opens the progress screen by its action
        Intent tap = new Intent("com.elnoren.booktransfer.TransferProgressActivity");
        assertEquals(TransferProgressActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Activity progress = Robolectric.buildActivity(TransferProgressActivity.class, tap).setup().get();
        File file = new File(app.getExternalFilesDir(null), "Delta.txt");
        FileUtils.writeStringToFile(file, "delta text", "UTF-8");
        Book book = new Book("delta-1", "Delta.txt");
        book.setBookType(4);
        book.setBookPath(file.getAbsolutePath());
        new Thread(new FileSendByWifi(new InetSocketAddress("127.0.0.1", AcceptFileService.ACCEPT_PORT), book, app)).start();

        waitFor("收到图书《Delta.txt》，点击接收");
        Intent tapped = new Intent(app, AcceptFileService.class).putExtra("op", FileNotification.ACCEPT_BOOK)
                .putExtra("book", book);
        receiver.withIntent(tapped).startCommand(0, 1);
        waitFor("《Delta.txt》已接收，点击阅读");

        Book received = null;
        for (Book b : RoboGuice.getInjector(app).getInstance(IShelfDao.class).getAllshelfbooks()) {
            if ("delta-1".equals(b.ssid)) {
                received = b;
            }
        }
        assertEquals("delta text", FileUtils.readFileToString(new File(received.bookPath), "UTF-8"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) progress.findViewById(android.R.id.content);
        ListAdapter lines = ((ListView) content.getChildAt(0)).getAdapter();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < lines.getCount(); i++) {
            shown.add(lines.getItem(i));
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("《Delta.txt》已发送",
                "《Delta.txt》已接收，点击阅读")));
    }

    @Test
    public void aBookWhoseFileNameHasNoExtensionIsReceivedToo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "Gamma");
        FileUtils.writeStringToFile(file, "gamma text", "UTF-8");
        Book book = new Book("gamma-1", "Gamma");
        book.setBookType(4);
        book.setBookPath(file.getAbsolutePath());
        new Thread(new FileSendByWifi(new InetSocketAddress("127.0.0.1", AcceptFileService.ACCEPT_PORT), book, app)).start();

        waitFor("收到图书《Gamma》，点击接收");
        receiver.withIntent(new Intent(app, AcceptFileService.class).putExtra("op", FileNotification.ACCEPT_BOOK)
                .putExtra("book", book)).startCommand(0, 1);
        waitFor("《Gamma》已接收，点击阅读");
        Book received = null;
        for (Book b : RoboGuice.getInjector(app).getInstance(IShelfDao.class).getAllshelfbooks()) {
            if ("gamma-1".equals(b.ssid)) {
                received = b;
            }
        }
        assertEquals("gamma text", FileUtils.readFileToString(new File(received.bookPath), "UTF-8"));
    }
}
