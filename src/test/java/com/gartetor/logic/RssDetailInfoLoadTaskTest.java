/*
 * Loads article details through RSSDetailInfoLoadTask with local loading off, so every answer
 * comes from the request. An item with an empty link is still found by its id. An id the server
 * lacks gives null, with or without a link.
 */
package com.gartetor.logic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.task.AsyncTaskListenerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RssDetailInfoLoadTaskTest {

    @Before
    public void server() throws Exception {
        ContentServer.start();
        // Resolving the article host here makes setup fail with UnknownHostException if the name
        // does not resolve, before any task runs.
        InetAddress.getByName("mc.m.mediasvc.example");
    }

    private static RssNewsDetailInfo load(String id, String link) throws InterruptedException {
        RssChannelItemInfo item = new RssChannelItemInfo();
        item.setId(id);
        item.setChnlUuid("rss-campus");
        item.setLink(link);
        final Object[] answer = new Object[1];
        // A separate flag is needed because null is a valid answer. The assert below fails if 100
        // rounds of 50 ms sleep and looper idling pass without a callback.
        final boolean[] done = new boolean[1];
        RSSDetailInfoLoadTask task = new RSSDetailInfoLoadTask(RuntimeEnvironment.getApplication());
        task.setLoadLocal(false);
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                answer[0] = obj;
                done[0] = true;
            }
        });
        task.execute(item);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return (RssNewsDetailInfo) answer[0];
    }

    @Test
    public void anArticleWithoutItsLinkIsLookedUpByItsId() throws Exception {
        RssNewsDetailInfo detail = load("cn-3", "");
        assertTrue(detail.getArticle(), detail.getArticle().contains("Twenty publishers"));
    }

    @Test
    public void anArticleTheServerDoesNotHoldGivesNothing() throws Exception {
        assertNull(load("gone-1", ""));
        assertNull(load("gone-1", "http://mc.m.mediasvc.example/apis/rss/rssArticle.jspx?id=gone-1"));
    }
}
