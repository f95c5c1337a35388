/*
 * Tests the settings reached from the home screen Logo. They switch off push, which is kept in
 * PushSharedPreferences, and choose a theme, which is kept in RssSharedData. They also check the
 * about screen's version and update check, and clearing the image cache with its size label. The
 * item helper opens the personal centre once per test and keeps that activity in main. click then
 * uses main's settings grid, so item must be called before click.
 */
package com.gartetor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.push.PushSharedPreferences;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Program program = new Program();
    private Activity main;

    @Before
    public void server() throws Exception {
        ContentServer.start();
    }

    /** Opens the personal centre (unless open) and returns the grid item of this title. */
    private android.view.View item(int title) throws Exception {
        // The first call opens the home screen and the personal centre tab. Later calls in the
        // same test reuse that screen, so they see the grid as it is after earlier clicks.
        if (main == null) {
            main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
            main.findViewById(R.id.rbPersonalCenter).performClick();
            program.run(1000);
        }
        GridView grid = (GridView) main.findViewById(R.id.gvSettings);
        // Compares the title text with the adapter item at each position and returns the child
        // view at the same index. That match holds only while the grid's first item is at the top.
        for (int i = 0; i < grid.getCount(); i++) {
            if (main.getString(title).equals(grid.getItemAtPosition(i))) {
                return grid.getChildAt(i);
            }
        }
        // Gives null when no grid item carries this title.
        return null;
    }

    private void click(android.view.View item) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.gvSettings);
        // The child's index in the grid serves as the item position, the same rule that item
        // relies on.
        grid.performItemClick(item, grid.indexOfChild(item), 0);
        program.run(2000);
    }

    @Test
    public void pushIsSwitchedOffAndStaysOffTheThemeIsKeptAndTheOfflineDownloadSettingsOpen() throws Exception {
        main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        main.findViewById(R.id.ibtnSetting).performClick(); // the home title bar's gear
        Activity settings = program.run(1000);
        assertEquals(SettingsActivity.class, settings.getClass());
        CompoundButton push = (CompoundButton) settings.findViewById(R.id.sivOpenPush).findViewById(R.id.switcher);
        // Push messages start switched on.
        assertTrue(push.isChecked());
        push.performClick();
        // The switch's new state is written to preferences as soon as it is clicked.
        assertFalse(PushSharedPreferences.getBoolean(settings, "accept_push_msg"));
        // A new settings screen reads the stored value, which shows the off state persisted.
        settings = program.start(new Intent(settings, SettingsActivity.class));
        assertFalse(((CompoundButton) settings.findViewById(R.id.sivOpenPush).findViewById(R.id.switcher)).isChecked());
        settings.findViewById(R.id.rbGreenStyle).performClick();
        // Picking the green style stores 1 as the theme.
        assertEquals(1, RssSharedData.getMyStyle(settings));

        settings.findViewById(R.id.sivOfflineDownloadSetting).performClick();
        assertTrue(program.run(2000) instanceof RssDownloadSettingsActivity);
    }

    @Test
    public void aboutShowsTheVersionAndFindsANewerOne() throws Exception {
        click(item(R.string.settings_about));
        Activity about = program.front();
        assertTrue(about instanceof AboutSuperlibActivity);
        assertEquals("Version 6.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.btnCheckUpdate).performClick();
        program.run(2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.update_title), Shadows.shadowOf(dialog).getTitle().toString());
        // The update dialog must name the newer version, 6.2, that the test server offers.
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("6.2"));
    }

    @Test
    public void clearingTheCacheDeletesTheCachedFilesAndShowsTheSizeLeft() throws Exception {
        File images = new File(PathUtil.getImgFolderPath());
        images.mkdirs();
        // Two cached files of 3000 and 2000 bytes, 5000 in all, give the size label a non-zero
        // value.
        Files.write(new File(images, "cover-1.jpg").toPath(), new byte[3000]);
        Files.write(new File(images, "cover-2.jpg").toPath(), new byte[2000]);
        android.view.View clear = item(R.string.settings_clean_cache);
        TextView size = (TextView) clear.findViewById(R.id.tvText);
        assertNotEquals("(0.00B)", size.getText().toString());
        click(clear);
        assertEquals(main.getString(R.string.message_remove_cache_complete), ShadowToast.getTextOfLatestToast());
        // Clearing must delete every file in the image folder.
        assertEquals(0, images.listFiles().length);
        // The grid item is looked up again and must then read "(0B)", which has no decimals,
        // unlike the "(0.00B)" form.
        assertEquals("(0B)", ((TextView) item(R.string.settings_clean_cache).findViewById(R.id.tvText)).getText().toString());
    }
}
