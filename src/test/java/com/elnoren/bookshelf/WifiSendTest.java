package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.superlib.Program;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WifiSendTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    /**
     * Both ConnectivityManager's Wi-Fi network info and WifiManager's connection info are
     * shadowed, since the screen may consult either.
     */
    private static void wifi(boolean connected) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // The SSID carries quotes, the form Android reports for named networks.
        shadowOf(info).setSSID("\"Library\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiSendActivity openWifiSend() throws Exception {
        BookShelf shelf = (BookShelf) program.start(new Intent(RuntimeEnvironment.getApplication(), BookShelf.class));
        // The add-book button opens a popup menu; its item at position 1 opens the Wi-Fi screen,
        // which run(1500) returns.
        shelf.findViewById(R.id.ivAddBook).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.lvMenu)).performItemClick(null, 1, 1);
        return (WifiSendActivity) program.run(1500);
    }

    @Test
    public void aBrowserSendsABookToTheShelfOverWifi() throws Exception {
        wifi(true);
        WifiSendActivity screen = openWifiSend();
        String address = ((TextView) screen.findViewById(R.id.tv_severAddress)).getText().toString();
        assertTrue(address, address.startsWith("http://127.0.0.1:"));

        HttpURLConnection page = (HttpURLConnection) new URL(address + "/").openConnection();
        // The root page must hold a form that posts to /upload, the path used below.
        assertTrue(IOUtils.toString(page.getInputStream(), "UTF-8").contains("action=\"/upload\""));

        // Both parts are named "file"; only Gamma.txt should be kept, photo.jpg turned away.
        HttpEntity form = MultipartEntityBuilder.create()
                .addBinaryBody("file", "gamma text".getBytes("UTF-8"), ContentType.TEXT_PLAIN, "Gamma.txt")
                .addBinaryBody("file", "picture".getBytes("UTF-8"), ContentType.DEFAULT_BINARY, "photo.jpg").build();
        HttpURLConnection upload = (HttpURLConnection) new URL(address + "/upload").openConnection();
        upload.setDoOutput(true);
        upload.setRequestMethod("POST");
        // The entity's content type carries the multipart boundary the server needs to split the
        // parts.
        upload.setRequestProperty("Content-Type", form.getContentType().getValue());
        OutputStream out = upload.getOutputStream();
        form.writeTo(out);
        out.close();
        String answer = IOUtils.toString(upload.getInputStream(), "UTF-8");
        // Gives the program time to shelve the upload before the database is read.
        program.run(500);

        assertTrue(answer, answer.contains("Gamma.txt"));
        assertFalse(answer, answer.contains("photo.jpg"));
        List<String> titles = new ArrayList<String>();
        // Titles are compared with their extension, as the uploaded file names are.
        for (Book book : RoboGuice.getInjector(screen).getInstance(IShelfDao.class).getAllshelfbooks()) {
            titles.add(book.title);
        }
        assertTrue(titles.toString(), titles.contains("Gamma.txt"));
        assertFalse(titles.toString(), titles.contains("photo.jpg"));
    }

    @Test
    public void withoutWifiNoServerIsStarted() throws Exception {
        wifi(false);
        WifiSendActivity screen = openWifiSend();
        // With no Wi-Fi the address line stays empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_pc_input)).getText().toString());
        assertEquals("WIFI服务未开启", ((TextView) screen.findViewById(R.id.tv_wifi_open_state)).getText().toString());
    }
}
