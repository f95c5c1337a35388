package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivityTest;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.gartetor.ui.contentcenter.NPExpandableListFragmentActivity;
import com.gartetor.ui.contentcenter.NPSubscriptionActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.ui.rss.RssChannelContentActivityTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MyNewspapersTest {

    private final Program program = new Program();

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    static String texts(View view) {
        return ContentCenterResourceActivityTest.texts(view);
    }

    /** The row of the list that shows this name. */
    static View row(ListView list, String name) {
        return ContentCenterResourceActivityTest.row(list, name);
    }

    @Test
    public void aUserSubscribesToAHotAndAnAreasPaperAndRemovesOne() throws Exception {
        Activity mine = SubscriptionFragmentTest.openFromHome(program, "My newspapers");
        assertEquals(MyNewspapers.class, mine.getClass());
        GridView grid = (GridView) mine.findViewById(R.id.gvNewspaper);
        grid.getChildAt(0).performClick(); // the grid's add item
        Activity subscribe = program.run(3000);
        assertEquals(NPSubscriptionActivity.class, subscribe.getClass());
        ListView hot = (ListView) subscribe.findViewById(android.R.id.list);
        // Each text ends in "|". The hot list ends with its More row.
        assertEquals("Zhongshan Daily|Beijing Youth Daily|More|", texts(hot));
        // Subscribes to the hot paper first, so the area list must show it as added.
        row(hot, "Zhongshan Daily").findViewById(R.id.ibtnRssChannelAdd).performClick();
        program.run(500);

        subscribe.findViewById(R.id.rbNpArea).performClick();
        program.run(2000);
        ExpandableListView areas = (ExpandableListView) subscribe.findViewById(android.R.id.list);
        assertEquals("Guangdong|Beijing|", texts(areas)); // Overseas has no papers
        // Expanding an area opens its papers in their own activity.
        areas.expandGroup(0);
        Activity guangdong = program.run(3000);
        assertEquals(NPCommonListFragmentActivity.class, guangdong.getClass());
        ListView papers = (ListView) guangdong.findViewById(android.R.id.list);
        assertEquals("Zhongshan Daily|Guangzhou Evening News|More|", texts(papers));
        ImageButton added = (ImageButton) row(papers, "Zhongshan Daily").findViewById(R.id.ibtnRssChannelAdd);
        // The paper subscribed from the hot list shows as added here too.
        assertEquals(R.drawable.rss_offline_downloading_done, shadowOf(added.getDrawable()).getCreatedFromResId());
        row(papers, "Guangzhou Evening News").findViewById(R.id.ibtnRssChannelAdd).performClick();
        program.run(500);
        // Back through the area list and the subscription screen, then to My newspapers, which
        // reloads its grid.
        guangdong.onBackPressed();
        subscribe.findViewById(R.id.btnBack).performClick();
        ContentCenterResourceActivityTest.back(mine);
        program.run(2000);
        assertEquals("Zhongshan Daily|Guangzhou Evening News|", texts(grid));

        // With papers subscribed, the first cell is a paper, not the add item.
        grid.getChildAt(0).performClick(); // reading a paper: its latest issue's articles
        Activity daily = program.run(3000);
        assertEquals(RssChannelContentActivity.class, daily.getClass());
        assertTrue(texts(daily.getWindow().getDecorView()).contains("Ferry timetable changes|"));
        ContentCenterVideoActivityTest.found(daily, R.id.llcontent).get(0).performClick(); // its first article
        program.run(3000);
        assertTrue(RssChannelContentActivityTest.articles(daily).toString(),
                RssChannelContentActivityTest.articles(daily).get(0).contains("every forty minutes"));
        daily.finish();
        ContentCenterResourceActivityTest.back(mine);
        program.run(500);

        View evening = grid.getChildAt(1);
        // A long click starts selecting; the click then selects this paper.
        evening.performLongClick();
        evening.performClick();
        mine.findViewById(R.id.btnRight2).performClick(); // delete the selected
        program.run(500);
        assertEquals("Zhongshan Daily|", texts(grid));
        // Deleting also removes the paper from the stored collections of this school and user.
        assertTrue(!SqliteCollectionsDao.getInstance(mine).exist("np-gz-evening", SaveLoginInfo.getSchoolId(mine),
                SaveLoginInfo.getUsername(mine)));
    }

    @Test
    public void anAreaTheServerDoesNotHoldAndAFailedAreaListShowNoData() throws Exception {
        Bundle area = new Bundle();
        // An area the server holds no papers for.
        area.putInt(NPExpandableListFragmentActivity.areaIdKey, 77);
        area.putString(NPExpandableListFragmentActivity.areaNameKey, "Nowhere");
        area.putString(NPExpandableListFragmentActivity.requestUrlKey, WebInterfaces.RESOURCE_NP_LOCATION);
        Activity nowhere = program.start(new Intent(RuntimeEnvironment.getApplication(), NPCommonListFragmentActivity.class)
                .putExtra(NPExpandableListFragmentActivity.bundleKey, area));
        // Only the area's name and "No data" show.
        assertEquals("Nowhere|No data|", texts(nowhere.findViewById(android.R.id.content)));

        String areas = WebInterfaces.RESOURCE_NP_AREA_INFO;
        // An area list name the server does not serve makes the fetch fail. The finally block
        // restores the static URL for later tests.
        WebInterfaces.RESOURCE_NP_AREA_INFO = areas.replace("getAreas", "noSuchList");
        try {
            Activity subscribe = program.start(new Intent(nowhere, NPSubscriptionActivity.class));
            subscribe.findViewById(R.id.rbNpArea).performClick();
            program.run(2000);
            // A failed area list shows "No data" rather than an empty view.
            assertEquals("No data|", texts(subscribe.findViewById(R.id.npContainer)));
        } finally {
            WebInterfaces.RESOURCE_NP_AREA_INFO = areas;
        }
    }
}
