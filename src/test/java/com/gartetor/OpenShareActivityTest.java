/*
 * Robolectric tests of how shared links open the app. open() turns a browsable ACTION_VIEW intent
 * into a concrete activity through Program.resolve, which picks the activity whose filter accepts
 * the link, and starts it. WeChat requests go to WXEntryActivity as extras instead. A link naming
 * a known item ends on OpdsBookDetailActivity showing that title. Links naming no item, or an
 * unknown kind, finish early with a toast or fall through to MainActivity.
 */
package com.gartetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.gartetor.gdzhongshan.wxapi.WXEntryActivity;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.ui.MainActivity;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OpenShareActivityTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    /** A link tapped in a browser or a message: Android hands it to the activity whose filter takes it. */
    private Activity open(String link) throws Exception {
        // BROWSABLE is added as a browser adds it, so resolution matches only filters that allow
        // browser launches.
        return program.start(Program.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE)));
    }

    /**
     * Checks both the class of the front activity and its title text. The activity's string form
     * is the failure message for the class check.
     */
    private static void assertShowsBook(Activity front, String title) {
        assertTrue(String.valueOf(front), front instanceof OpdsBookDetailActivity);
        assertEquals(title, ((TextView) front.findViewById(R.id.tvBookTitle)).getText().toString());
    }

    @Test
    public void aSharedLinkOpensTheBookItNames() throws Exception {
        assertShowsBook(open("http://api.example/share?id=s301"), "Tea Roads");
    }

    @Test
    public void weixinOpensTheBookOfItsMessage() throws Exception {
        String json = "{\"bookName\":\"Harbour Lights\",\"author\":\"Mei Zhao\","
                + "\"bookPath\":\"http://mc.m.mediasvc.example/apis/bookrack/books/e1002.epub\"}";
        // The JSON is URL-encoded twice before being placed after json=, and the same link string
        // is then used in both WeChat requests.
        String link = "shareMediaType=3&json=" + URLEncoder.encode(URLEncoder.encode(json, "utf-8"), "utf-8");
        // a friend taps the shared message in WeChat: WeChat asks the app to show it
        Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // The show request uses type 4 with wx_ext_info; the get request below uses type 3 with
        // extInfo. Both carry the same link.
        show.putExtra("wx_req_type", 4).putExtra("wx_ext_info", "chaoxingshare://info?" + link);
        assertShowsBook(program.start(show), "Harbour Lights");
        // WeChat asks the app for the message of its toolbar
        Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        get.putExtra("wx_req_type", 3).putExtra("extInfo", "chaoxingshare://info?" + link);
        assertShowsBook(program.start(get), "Harbour Lights");
    }

    @Test
    public void aLinkThatNamesNoItemOpensNothing() throws Exception {
        // Id s999 names no item, so the activity finishes and shows the parse-failure toast. A
        // link with no id at all leaves OpenShareActivity in front, finishing.
        Activity front = open("http://api.example/share?id=s999");
        assertTrue(front.isFinishing());
        assertTrue(ShadowToast.showedToast("分享链接解析失败"));
        front = open("http://api.example/share");
        assertTrue(String.valueOf(front), front instanceof OpenShareActivity && front.isFinishing());
        // WeChat asks for a message of a kind the app does not share
        Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // shareMediaType 9 ends the get request with the loading-failed toast and no book screen.
        get.putExtra("wx_req_type", 3).putExtra("extInfo", "chaoxingshare://info?shareMediaType=9");
        front = program.start(get);
        assertTrue(ShadowToast.showedToast("Loading failed"));
        assertFalse(front instanceof OpdsBookDetailActivity);
    }

    @Test
    public void aLinkOrAWeixinMessageWithoutItsKindOpensNoItem() throws Exception {
        // A chaoxingshare link without shareMediaType goes to MainActivity, not an item screen.
        // The same link over WeChat yields the loading-failed toast.
        Activity front = open("chaoxingshare://info?id=s301");
        assertTrue(String.valueOf(front), front instanceof MainActivity);
        Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        get.putExtra("wx_req_type", 3).putExtra("extInfo", "chaoxingshare://info?id=s301");
        program.start(get);
        assertTrue(ShadowToast.showedToast("Loading failed"));
    }
}
