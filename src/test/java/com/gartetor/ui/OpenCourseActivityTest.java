package com.gartetor.ui;

import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.click;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.found;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.showSurface;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.text;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.fragment.opencourse.OpenCourseRecordAdapter;
import com.gartetor.gdzhongshan.ui.MainActivity;
import com.gartetor.gdzhongshan.widget.RadioButtonExt;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // the classroom's three courses all show below the action bar
public class OpenCourseActivityTest {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
        // Every media file lasts 600000 ms, so the player's total shows "10:00".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 200));
    }

    void until(BooleanSupplier condition) throws Exception {
        // 40 rounds of 250 ms, 10 s in all. It returns without failing; the next assertions report
        // a condition that never held.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            program.run(250);
        }
    }

    /** The titles shown but those of the pager's pages beside the one in front. */
    static List<String> titles(Activity courses) {
        ViewPager pager = (ViewPager) courses.findViewById(R.id.vpContent);
        List<String> out = new ArrayList<String>();
        for (View title : found(courses, R.id.tvTitle)) {
            View page = title;
            // Walks up to the pager's direct child, the page that holds this title.
            while (page.getParent() instanceof View && page.getParent() != pager) {
                page = (View) page.getParent();
            }
            // Titles outside the pager always count. A page counts only if its left edge lies
            // where the current item sits: item 1 at a width of 360 sits at 360.
            if (page.getParent() != pager || page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                out.add(((TextView) title).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void aRecommendedCourseIsPlayedDownloadedAndRecorded() throws Exception {
        Activity courses = SubscriptionFragmentTest.openFromHome(program, "Open courses");
        assertTrue(courses instanceof OpenCourseActivity);
        until(() -> titles(courses).contains("Justice"));
        assertTrue(titles(courses).toString(), titles(courses).containsAll(List.of("Justice", "Financial markets")));
        // "Death" is on a page beside the one in front.
        assertTrue(!titles(courses).contains("Death"));

        click(courses, R.id.tvTitle, "Justice");
        Activity player = program.run(1000);
        assertTrue(player instanceof SsvideoPlayerActivity);
        showSurface(player);
        until(() -> text(player, R.id.video_tv_total_time).equals("10:00"));
        // Waits until the server has counted the play.
        until(() -> ContentServer.statistics("playVideo") > 0);

        // download both episodes from the player's menu: the server holds the first one's file only
        player.findViewById(R.id.ibtnMenuDownload).performClick();
        program.run(1000);
        GridView episodes = (GridView) player.findViewById(R.id.gvDownloadContent);
        for (int i = 0; i < 2; i++) {
            episodes.performItemClick(episodes.getChildAt(i), i, i);
        }
        player.findViewById(R.id.btnDownloadVideos).performClick();
        File first = new File(VideoModuleConfig.videoFolderPath, "The moral side of murder.mp4");
        // Waits until the whole file has arrived and the server has counted the download.
        until(() -> first.length() == 64000 && ContentServer.statistics("downVideo") > 0);
        assertEquals(64000, first.length());
        player.onBackPressed();

        // the download tab: the failed episode waits, paused, among the downloading ones; the first is downloaded
        program.run(500);
        found(courses, R.id.rbtnDownload).get(0).performClick();
        program.run(2000);
        // Only the failed episode is still downloading.
        assertEquals(List.of("Putting a price tag on life"), texts(courses, R.id.tvItemTitle));
        SqliteLocalVideoDao local = SqliteLocalVideoDao.getInstance(courses);
        assertEquals(2, local.getDownloading(1).get(0).getDownloadStatus());
        found(courses, R.id.rbtnDownloaded).get(0).performClick();
        program.run(1000);
        assertEquals(List.of("The moral side of murder"), texts(courses, R.id.tvItemTitle));

        found(courses, R.id.rbtnRecord).get(0).performClick();
        program.run(2000);
        assertEquals(List.of("第1讲   The moral side of murder"), texts(courses, R.id.tvName));

        // the classroom tab opens on all the courses; the search screen shows those a word finds
        found(courses, R.id.rbtnClassroom).get(0).performClick();
        until(() -> titles(courses).contains("Death"));
        // All three courses, in the server's order.
        assertEquals(List.of("Justice", "Death", "Financial markets"), titles(courses));
        courses.findViewById(R.id.ivSearch).performClick();
        Activity search = program.run(1000);
        ((EditText) search.findViewById(R.id.etKeyword)).setText("kagan");
        search.findViewById(R.id.btnSearch).performClick();
        until(() -> !texts(search, R.id.tvTitle).isEmpty());
        assertEquals(List.of("Death"), texts(search, R.id.tvTitle));
        search.onBackPressed();
        program.run(500);

        // The home button returns to the main activity and checks its home tab.
        courses.findViewById(R.id.ivHome).performClick(); // back to the main activity's home tab
        Activity home = program.run(1000);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(((RadioButtonExt) home.findViewById(R.id.rbHome)).isChecked());
    }

    @Test
    public void deletingTheSelectedRecordsAfterDeletingThemAll() throws Exception {
        // The adapter needs only a bare activity.
        OpenCourseRecordAdapter records = new OpenCourseRecordAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        for (String series : List.of("s1", "s2")) {
            VideoPlayRecordInfo record = new VideoPlayRecordInfo();
            record.setSeriesId(series);
            records.addData(record);
        }
        records.setInEditMode(true);
        // The selection points at the second record; after deleteAll, delete must cope with a
        // selection past the empty list and leave nothing.
        records.setSelected(1);
        records.deleteAll();
        records.delete();
        assertEquals(0, records.getCount());
    }
}
