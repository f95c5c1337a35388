/*
 * Robolectric tests of the book detail screen's share popup. shareBook builds a store book, starts
 * OpdsBookDetailActivity through Program, taps the share button, clicks the popup row whose text
 * equals the target, then advances program time. The WeChat path is checked through
 * WXAPIFactory.SENT, a list of sent requests that start() empties before each test, and through
 * toasts. The Weibo path is checked through the next activity started. ContentServer is started
 * before any screen opens.
 */
package com.elnoren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.document.BookInfo;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.superlib.Program;
import com.superlib.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
        // SENT is static, so without this it would carry requests from an earlier test and break
        // the size and get(0) checks.
        WXAPIFactory.SENT.clear();
    }

    /**
     * Registers a package named com.tencent.mm with the shadow package manager, so a check for
     * that installed app finds it. The WeChat test calls it midway to compare the share before and
     * after the install.
     */
    private static void installWeixin() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.applicationInfo = new ApplicationInfo();
        weixin.applicationInfo.packageName = weixin.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
    }

    /** Opens the store's book "Tea Roads", taps its share button and, in the popup, the target of this text. */
    private void shareBook(String target, long runAfter) throws Exception {
        BookInfo book = new BookInfo();
        book.setDxid("e1004");
        book.setTitle("Tea Roads");
        book.setAuthor("Lin Qiu");
        book.setBookPath("http://mc.m.mediasvc.example/apis/bookrack/books/e1004.epub");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpdsBookDetailActivity.class);
        // The activity is opened as if from the store, with the book passed as an extra under
        // BOOK_INFO.
        intent.putExtra("type", OpdsBookDetailActivity.FROM_BOOK_STORE);
        intent.putExtra(OpdsBookDetailActivity.BOOK_INFO, book);
        Activity detail = program.start(intent);
        detail.findViewById(R.id.book_read_share).performClick();
        // The popup is read as the shadow application's latest popup window, so this must follow
        // the share click. Its content view is taken as a ViewGroup whose direct children are the
        // labelled items.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every child whose text equals target is clicked. If none matches, nothing is clicked and
        // the test simply waits runAfter.
        for (int i = 0; i < popup.getChildCount(); i++) {
            View item = popup.getChildAt(i);
            if (((TextView) item).getText().toString().equals(target)) {
                item.performClick();
            }
        }
        // runAfter gives the share flow program time to finish. The WeChat test passes 2000 ms;
        // the Weibo test passes 0 and reads the started intent directly.
        program.run(runAfter);
    }

    @Test
    public void aBookSharedToAWeixinFriendGoesAsAnAppMessageWithItsLink() throws Exception {
        // without WeChat nothing is sent
        shareBook("微信好友", 2000);
        assertEquals(0, WXAPIFactory.SENT.size());
        assertFalse(ShadowToast.showedToast("分享成功"));

        installWeixin();
        // This second share, after the install, is the one read as SENT.get(0), since the first
        // share queued nothing.
        shareBook("微信好友", 2000);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        // WXSceneSession is the SDK's one-to-one chat scene, which matches a share to a friend.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals("Tea Roads", sent.message.title);
        assertTrue(sent.message.description, sent.message.description.contains("作者:Lin Qiu"));
        // The link travels as extInfo of a WXAppExtendObject. Its prefix is the form
        // OpenShareActivityTest hands back to WXEntryActivity.
        String link = ((WXAppExtendObject) sent.message.mediaObject).extInfo;
        assertTrue(link, link.startsWith("chaoxingshare://info?shareMediaType=3&json="));
        assertTrue(ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void aBookSharedToSinaWeiboGoesToTheWeiboApp() throws Exception {
        // Declares a Weibo composer activity with a default ACTION_SEND text/plain filter, so
        // resolving a plain-text share finds it.
        ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(weibo);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(weibo, send);
        shareBook("新浪微博", 0);
        // getNextStartedActivity returns the intent the share started. Its EXTRA_TEXT must begin
        // with the title, a newline and the author line.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Tea Roads\n作者:Lin Qiu"));
    }
}
