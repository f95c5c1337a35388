/*
 * Exercises the video content centre and its player. A category opens a list of series, and a
 * series opens SsvideoPlayerActivity, which plays, pauses, seeks, moves to the next episode and
 * later resumes where it stopped. A user's subscribed series appear in MyVideos and can be removed
 * from it. The static helpers found, texts, click, row and showSurface walk the window's views and
 * are shared with other test classes. Before each test the content server is started and
 * ShadowMediaPlayer is told that every source lasts 600000 ms and prepares in 200 ms; the player's
 * time labels and the seek checks depend on these figures.
 */
package com.gartetor.ui.contentcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.RssCataInfo;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentCenterVideoActivityTest {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
        // the device: every episode lasts 10 minutes and takes 0.2 s to prepare
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 200));
    }

    /** The shown views of this id, in the window's order. */
    public static List<View> found(Activity activity, int id) {
        List<View> out = new ArrayList<View>();
        // A view's children are inserted at the front of the queue in their own order, so they are
        // visited before the view's later siblings, which gives a pre-order walk in window order;
        // isShown also drops views under a hidden ancestor.
        List<View> todo = new ArrayList<View>(List.of(activity.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View view = todo.remove(0);
            if (view.getId() == id && view.isShown()) {
                out.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                todo.add(i, ((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<String>();
        for (View v : found(activity, id)) {
            // Assumes every view with this id is a TextView; any other type throws
            // ClassCastException.
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** Clicks the shown row whose text view (id) says text. */
    public static void click(Activity activity, int id, String text) {
        // A text that is not shown gives indexOf -1, and get then throws, which fails the test.
        // row climbs from the label to the list's child view.
        View row = row(found(activity, id).get(texts(activity, id).indexOf(text)));
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        // The adapter's id for the position is passed too, so a listener that reads the id sees
        // the real value.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The window shows the player's surface, as the device does. */
    public static void showSurface(Activity player) {
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_sv_show_video);
        // Robolectric never creates the surface, so each callback registered on the fake holder is
        // given surfaceCreated, as a device would do when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the program until the condition holds (at most 10 s). */
    void until(java.util.function.BooleanSupplier condition) throws Exception {
        // 40 rounds of 250 ms make 10 s. On timeout this returns without failing, and the
        // assertion that follows reports the failure.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            program.run(250);
        }
    }

    static Activity openVideos(Program program) throws Exception {
        // Builds the catalogue entry that the activity reads from the "cata" extra.
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("视频");
        cata.setResourceType(3);
        cata.setCataId("-3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentCenterVideoActivity.class);
        return program.start(intent.putExtra("cata", cata));
    }

    @Test
    public void aSeriesPlaysPausesSeeksMovesOnAndResumesWhereItStopped() throws Exception {
        Activity videos = openVideos(program);
        assertEquals(List.of("Science lectures", "History"), texts(videos, R.id.tvRssCataItemName));
        click(videos, R.id.tvRssCataItemName, "Science lectures");
        program.run(2000);
        assertEquals(List.of("Physics for poets", "Stars coming soon"), texts(videos, R.id.tvRssChannelName));

        click(videos, R.id.tvRssChannelName, "Physics for poets");
        Activity player = program.run(1000);
        assertTrue(player instanceof SsvideoPlayerActivity);
        showSurface(player);
        // "10:00" is the 600000 ms from the media info provider, shown as minutes and seconds, so
        // playback is prepared once it appears.
        until(() -> text(player, R.id.video_tv_total_time).equals("10:00"));
        assertEquals("Physics for poets", text(player, R.id.video_tv_video_name));

        player.findViewById(R.id.video_ib_play_pause).performClick();
        // After the pause the play overlay shows, and an unchanged current time one second later
        // shows that playback stopped.
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_screen_paly).getVisibility());
        String paused = text(player, R.id.video_tv_current_time);
        program.run(1000);
        assertEquals(paused, text(player, R.id.video_tv_current_time));
        player.findViewById(R.id.video_ib_play_pause).performClick();

        SeekBar progress = (SeekBar) player.findViewById(R.id.video_sb_process_play);
        // 599000 is one second before the 600000 end. onStopTrackingTouch is called as a finger
        // release would call it, so the player seeks and the episode ends soon after.
        progress.setProgress(599000);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        // A value well below 599000 means a new episode has started, and one above 5000 means it
        // has played past its start.
        until(() -> progress.getProgress() > 5000 && progress.getProgress() < 500000);
        // the first episode ended; the second one plays
        assertEquals("2", selectedEpisode(player));
        int stoppedAt = progress.getProgress();
        player.onBackPressed();
        // Android then pauses and destroys the finished player (Program doesn't)
        android.app.Instrumentation system = new android.app.Instrumentation();
        // The pause and stop run the player's lifecycle code as a device would, before the series
        // is reopened.
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        program.run(500);

        click(videos, R.id.tvRssChannelName, "Physics for poets");
        Activity again = program.run(1000);
        showSurface(again);
        until(() -> text(again, R.id.video_tv_total_time).equals("10:00"));
        assertEquals("2", selectedEpisode(again));
        // Playback keeps moving after it resumes, so the check uses >=, which only proves it did
        // not start again from zero.
        assertTrue(((SeekBar) again.findViewById(R.id.video_sb_process_play)).getProgress() >= stoppedAt);
    }

    /** The episode marked in the catalogue of the player's menu. */
    String selectedEpisode(Activity player) throws Exception {
        // found returns only shown views, so the catalogue menu is opened first when it is hidden.
        if (!player.findViewById(R.id.llCatalog).isShown()) {
            player.findViewById(R.id.ibtnMenuCatalog).performClick();
            program.run(1000);
        }
        for (View v : found(player, R.id.tvEpisode)) {
            if (v.isSelected()) {
                return ((TextView) v).getText().toString();
            }
        }
        // Null when no episode is selected, which fails the caller's assertEquals.
        return null;
    }

    /** The row of a list or grid that holds this view. */
    public static View row(View view) {
        // A view outside any list throws once the climb leaves the view tree.
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void mySubscribedVideosAreListedOpenedAndRemoved() throws Exception {
        Activity mine = SubscriptionFragmentTest.openFromHome(program, "My videos");
        assertTrue(mine instanceof MyVideos);
        // Before any tile exists, the only tvTitle shown is the screen's own title, so the first
        // tile is index 1.
        assertEquals(1, texts(mine, R.id.tvTitle).size()); // the screen's title, no tile yet
        row(found(mine, R.id.rlAdd).get(0)).performClick();
        Activity videos = program.run(1000);
        assertTrue(videos instanceof ContentCenterVideoActivity);
        click(videos, R.id.tvRssCataItemName, "Science lectures");
        program.run(2000);
        // The first shown add button belongs to the first series of the category, "Physics for
        // poets".
        found(videos, R.id.ibtnRssChannelAdd).get(0).performClick();
        program.run(500);

        // A fresh MyVideos launch reloads the list, so it shows the subscription that was just
        // added.
        mine = program.start(new Intent(RuntimeEnvironment.getApplication(), MyVideos.class));
        assertEquals("Physics for poets", texts(mine, R.id.tvTitle).get(1));
        View tile = row(found(mine, R.id.tvTitle).get(1));
        tile.performClick();
        Activity player = program.run(1000);
        assertTrue(player instanceof SsvideoPlayerActivity);
        assertEquals("Physics for poets", text(player, R.id.video_tv_video_name));

        // The long press, the tap on the tile and btnRight2 together remove the tile, as the title
        // count dropping back to one checks.
        tile.performLongClick();
        tile.performClick();
        mine.findViewById(R.id.btnRight2).performClick();
        program.run(500);
        assertEquals(1, texts(mine, R.id.tvTitle).size());
        // A new launch reads the stored list again, so this checks that the removal was saved.
        mine = program.start(new Intent(RuntimeEnvironment.getApplication(), MyVideos.class));
        assertEquals(1, texts(mine, R.id.tvTitle).size()); // and stays removed
    }

    @Test
    public void aSeriesWithoutEpisodesSaysItIsUnavailable() throws Exception {
        Activity videos = openVideos(program);
        click(videos, R.id.tvRssCataItemName, "Science lectures");
        program.run(2000);
        // A series with no episodes still opens the player, which shows the expected toast instead
        // of playing.
        click(videos, R.id.tvRssChannelName, "Stars coming soon");
        Activity player = program.run(2000);
        assertTrue(player instanceof SsvideoPlayerActivity);
        assertEquals("当前资源不可用", ShadowToast.getTextOfLatestToast());
    }
}
