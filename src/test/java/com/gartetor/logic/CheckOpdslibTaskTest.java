/*
 * Runs CheckOpdslibTask on three addresses. Only the catalogue page yields an OpdsLibraryInfo,
 * with its main URL and a search URL carrying the {searchTerms} query. A news page and a missing
 * page both give null.
 */
package com.gartetor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartetor.document.OpdsLibraryInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.IReaderEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CheckOpdslibTaskTest {

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    /**
     * Returns the task's result in a one-element array. The "none" sentinel tells a listener that
     * never fired apart from one that delivered null. It polls at most 100 times, each round
     * advancing the main looper 100 ms and sleeping 50 ms, so about 5 s of wall time pass before
     * it gives up with "none" still in place.
     */
    private static Object[] check(String url) throws InterruptedException {
        final Object[] result = {"none"};
        IReaderEx reader = new IReaderEx();
        reader.setInitPath(url);
        CheckOpdslibTask task = new CheckOpdslibTask(RuntimeEnvironment.getApplication());
        task.setIReader(reader);
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object r) {
                result[0] = r;
            }
        });
        task.execute(url);
        for (int i = 0; i < 100 && "none".equals(result[0]); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void anOpdsAddressIsTakenWithItsSearchAndOtherAddressesAreRefused() throws Exception {
        OpdsLibraryInfo site = (OpdsLibraryInfo) check("http://epubrss.catalog.example/lucicat.php")[0];
        assertEquals("http://epubrss.catalog.example/lucicat.php", site.getMainUrl());
        assertEquals("http://epubrss.catalog.example/lucicat.php?query={searchTerms}", site.getSearchUrl());
        assertNull(check("http://m.zslib.example/news/index.html")[0]);
        assertNull(check("http://epubrss.catalog.example/missing.php")[0]);
    }
}
