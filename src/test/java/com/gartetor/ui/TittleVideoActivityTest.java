/*
 * Checks that the home grid's "Micro videos" item opens TittleVideoActivity and that its list then
 * shows the test server's two clips in order.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.gartetor.ui.contentcenter.ContentCenterResourceActivityTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TittleVideoActivityTest {

    private final Program program = new Program();

    @Test
    public void microVideosOnTheHomeGridListTheServersClips() throws Exception {
        // The server must be running before Program.start launches the app, because both the
        // grid's items and the clips are fetched from it.
        ContentServer.start();
        Activity videos = SubscriptionFragmentTest.openFromHome(program, "Micro videos");
        assertEquals(TittleVideoActivity.class, videos.getClass());
        // The clips load in the background after the screen opens, so the program runs 1.5 s
        // before the list is read.
        program.run(1500);
        ListView list = (ListView) videos.findViewById(R.id.lvVideos);
        // The shared texts helper joins each shown TextView's text with '|', so this checks both
        // clip names and their order.
        assertEquals("A minute of motion|Chang'an in a minute|", ContentCenterResourceActivityTest.texts(list));
    }
}
