/*
 * Opens the settings screen, follows its account-bind item to WeiboManagerActivity, and checks the
 * first account row through a cancelled sign-in, a bind and an unbind. After each tap, Program
 * runs the main looper for a while before the row is read.
 */
package com.gartetor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.ui.settings.SettingsActivity;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboManagerActivityTest {

    private final Program program = new Program();

    @Before
    public void start() throws Exception {
        ContentServer.start();
    }

    /**
     * Taps the first row, runs the looper for half a second, and returns that row's text as it
     * then reads.
     */
    private String tapSina(ListView accounts) throws Exception {
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        program.run(500);
        return ((TextView) accounts.getChildAt(0)).getText().toString();
    }

    @Test
    public void theSettingsBindAndUnbindASinaWeiboAccount() throws Exception {
        Activity settings = program.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.sivAccountBind).performClick();
        Activity manager = program.run(2000);
        assertTrue(String.valueOf(manager), manager instanceof WeiboManagerActivity);
        ListView accounts = (ListView) manager.findViewById(R.id.lvAccounts);
        // a sign-in that the reader cancels binds nothing
        assertEquals("Sina Weibo: not bound", tapSina(accounts));
        // With an account set on WeiboAuth, the next tap binds it and the row shows its name.
        WeiboAuth.setAccount("lin.qiu");
        assertEquals("Sina Weibo: lin.qiu", tapSina(accounts));
        // Tapping a bound row opens a dialog whose positive button unbinds the account.
        tapSina(accounts);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.run(500);
        assertEquals("Sina Weibo: not bound", ((TextView) accounts.getChildAt(0)).getText().toString());
    }
}
