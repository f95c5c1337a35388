/*
 * Starts the app from its Logo screen and checks what the start leaves behind. It checks the
 * library stored under id 2921, the home grid's labels, tab switching in MainActivity, and that
 * start usage records are sent and none stay queued. setup() keeps the activity Program returns as
 * MainActivity, so every test depends on the start ending on that screen.
 */
package com.gartetor.gdzhongshan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.statistics.dao.SqliteStatisticsDao;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Program program = new Program();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        ContentServer.start();
        Activity front = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        // The cast throws ClassCastException, failing setup, if the Logo start does not end on
        // MainActivity.
        main = (MainActivity) front;
    }

    /**
     * Collects the text of each visible TextView under view, depth first. A subtree whose root is
     * INVISIBLE or GONE is skipped whole. Buttons and EditTexts count too, since they extend
     * TextView.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void logoStoresTheLibraryAndOpensTheHomeGridFromTheServer() {
        assertEquals("Zhongshan Library", SqliteSchoolsDao.getInstance(main).get(2921).getName());
        List<String> shown = new ArrayList<String>();
        texts(main.getWindow().getDecorView(), shown);
        // The collected list is the failure message, so a missing label shows what was on screen.
        assertTrue(shown.toString(), shown.contains("Catalogue"));
        assertTrue(shown.toString(), shown.contains("Floor guide"));
    }

    @Test
    public void tabsSwitchBetweenHomeSearchAndPersonalCentre() throws Exception {
        main.findViewById(R.id.rbSearch).performClick();
        program.run(500);
        Fragment search = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH);
        assertTrue(search.isVisible());
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_PERSONAL_CENTER).isVisible());
        // The reference kept from the first switch shows that the search fragment is now hidden,
        // not just that another fragment is shown.
        assertTrue(!search.isVisible());
        main.findViewById(R.id.rbHome).performClick();
        program.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME).isVisible());
    }

    @Test
    public void usageRecordsOfTheStartAreSentAndDequeued() {
        assertTrue(ContentServer.statistics("startapplication") > 0);
        // Null for user guest under both 2921 and -1 means no start record is left queued after
        // sending.
        assertNull(SqliteStatisticsDao.getInstance(main).getFirstByUser(2921, "guest"));
        assertNull(SqliteStatisticsDao.getInstance(main).getFirstByUser(-1, "guest"));
    }
}
