/*
 * Robolectric tests of the audio-book player reached through the content centre's audio catalogue.
 * The @Before step starts the content server and makes ShadowMediaPlayer report every source as
 * 300000 ms long with a 200 ms preparation delay. poetry opens the catalogue screen and its Poetry
 * category; until lets the program run until a condition holds; playing reads the highlighted
 * episode. The tests check that tracks list and play in turn and that pausing freezes the progress
 * bar. They also check that seeking to the end moves on, that a subscribed book plays from its
 * tile in My audios, and that a track the player cannot open leaves it stopped.
 */
package com.elnoren.video.player;

import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.click;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.found;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.text;
import static com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartetor.document.RssCataInfo;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.gartetor.ui.contentcenter.ContentCenterAudioActivity;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivity3Test {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
        // the device: every track lasts 5 minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 200));
    }

    /**
     * Polls up to 40 times with 250 ms of running between checks, so about 10 s at most; it
     * returns silently when time runs out, so each caller asserts the condition again afterwards.
     */
    void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            program.run(250);
        }
    }

    static String playing(Activity player) {
        // The selected episode row is the track being played; null when no row is selected.
        for (View v : found(player, R.id.tvEpisode)) {
            if (v.isSelected()) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    /** The audio books of the content centre's Poetry category. */
    Activity poetry() throws Exception {
        // The audio screen is opened with a hand-built catalogue in its "cata" extra instead of
        // through the content centre's menus.
        RssCataInfo cata = new RssCataInfo();
        cata.setCataName("有声读物");
        cata.setResourceType(4);
        cata.setCataId("-4");
        Activity audios = program.start(new Intent(RuntimeEnvironment.getApplication(), ContentCenterAudioActivity.class)
                .putExtra("cata", cata));
        // Picks the category row by its shown text, then waits for its channels to load.
        click(audios, R.id.tvRssCataItemName, "Poetry");
        program.run(2000);
        return audios;
    }

    @Test
    public void anAudioBookPlaysItsTracksInTurn() throws Exception {
        Activity audios = poetry();
        click(audios, R.id.tvRssChannelName, "Tang poems");
        Activity player = program.run(1000);
        assertTrue(player instanceof AudioPlayerActivity3);
        // Waits for the length to be known: 300000 ms is 5 min 0 s, shown as "05:00".
        until(() -> text(player, R.id.tvTotalTime).equals("05:00"));
        assertEquals("Tang poems", text(player, R.id.tvTitle));
        assertEquals(List.of("1. Quiet night thoughts", "2. Spring dawn", "3. Climbing the stork tower"), texts(player, R.id.tvEpisode));
        assertEquals("1. Quiet night thoughts", playing(player));

        SeekBar progress = (SeekBar) player.findViewById(R.id.sbProgress);
        player.findViewById(R.id.ibtnPlayPause).performClick();
        // With playback paused, the progress bar must read the same value after another second of
        // running.
        int paused = progress.getProgress();
        program.run(1000);
        assertEquals(paused, progress.getProgress());
        player.findViewById(R.id.ibtnPlayPause).performClick();

        // 299000 ms is 1 s before the 300000 ms end; the start and stop touch calls replay a
        // user's drag so the listener seeks there, and the track then ends and the next one
        // starts.
        progress.setProgress(299000);
        shadowOf(progress).getOnSeekBarChangeListener().onStartTrackingTouch(progress);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        until(() -> "2. Spring dawn".equals(playing(player)));
        assertEquals("2. Spring dawn", playing(player));
    }

    /** The play state icon of the first tile. */
    static int state(Activity mine) {
        // Returns the resource id the first tile's icon was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) found(mine, R.id.ivState).get(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mySubscribedAudioBookPlaysFromItsTile() throws Exception {
        Activity audios = poetry();
        // Taps the add button of the first channel row and lets the subscription save before My
        // audios is opened.
        found(audios, R.id.ibtnRssChannelAdd).get(0).performClick();
        program.run(500);

        Activity mine = SubscriptionFragmentTest.openFromHome(program, "My audios");
        assertTrue(mine instanceof MyAudios);
        // The tile is taken before playback starts so the same row view can be tapped afterwards
        // to open the player.
        View tile = ContentCenterVideoActivityTest.row(found(mine, R.id.ivState).get(0));
        assertTrue(texts(mine, R.id.tvTitle).contains("Tang poems"));
        found(mine, R.id.ivState).get(0).performClick();
        // Waits until the tile's icon turns to the pause image, which shows playback has begun.
        until(() -> state(mine) == R.drawable.audio_pause);
        assertEquals(R.drawable.audio_pause, state(mine));
        assertTrue(texts(mine, R.id.tvTitle).contains("Tang poems"));

        tile.performClick();
        Activity player = program.run(1000);
        assertTrue(player instanceof AudioPlayerActivity3);
        assertEquals("1. Quiet night thoughts", playing(player));
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsInsteadOfStartingOverAndOver() throws Exception {
        // Every source gets no media info, so the player fails on each track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the device can open none of the tracks
        Activity audios = poetry();
        click(audios, R.id.tvRssChannelName, "Tang poems");
        Activity player = program.run(1000);
        assertTrue(player instanceof AudioPlayerActivity3);
        until(() -> "1. Quiet night thoughts".equals(playing(player)));
        assertEquals("1. Quiet night thoughts", playing(player));
        // The play/pause button ends on its play image, showing playback stopped after the failure
        // instead of reopening the track again and again.
        assertEquals(R.drawable.video_view_play,
                shadowOf(((ImageView) player.findViewById(R.id.ibtnPlayPause)).getDrawable()).getCreatedFromResId());
    }
}
