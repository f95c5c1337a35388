/*
 * Tests push messages end to end. Before each test, a logged-in reader (uid 70001, school 2921) is
 * saved and a lifecycle callback records each WebAppViewerActivity created. push broadcasts a JSON
 * message; sending the resulting notification's content intent either opens the message viewer or,
 * for an id the server lacks, shows a toast. Turning the settings switch off stops new
 * notifications, and turning it back on registers a new token for the same reader.
 */
package com.gartetor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.settings.SettingsActivity;
import com.superlib.Program;
import com.superlib.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;
import server.MessageEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushProxyTest {

    private final Program program = new Program();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the lifecycle callback in creation order; opened() reads its first entry.
     */
    private final List<Activity> viewers = new ArrayList<Activity>();

    /**
     * Only onActivityCreated does work; the other callbacks are required by the interface and left
     * empty.
     */
    private class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, android.os.Bundle b) {
            if (a instanceof WebAppViewerActivity) {
                viewers.add(a);
            }
        }
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    }

    @Before
    public void server() throws Exception {
        ContentServer.start();
        SaveLoginInfo.saveUserInfo(app, "reader1", "secret1", 1, 2921, 0, "");
        SaveLoginInfo.saveUid(app, "70001");
        SaveLoginInfo.saveMode(app, SaveLoginInfo.LOGIN_ONLINE);
        // Registered after the login is saved and before any activity starts, so no viewer created
        // during a test is missed.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter());
    }

    /** The XG service delivers a pass-through message, as the server sends one for the message centre. */
    private void push(int id, String title) throws Exception {
        String message = new JSONObject().put("id", id).put("cataid", 1).put("cataname", "Library notices")
                .put("typeid", 8).put("typename", "Notice").put("title", title).put("description", "Hall A")
                .put("unread", 1).toString();
        // setPackage limits the broadcast to this app's receivers, and the JSON rides in the
        // content extra. 500 ms of run time follow before the caller reads notifications.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", message));
        program.run(500);
    }

    /** The message viewer once it is created (Program shows the last started activity first, so it need not be in front). */
    private Activity opened() {
        return viewers.isEmpty() ? null : viewers.get(0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushedMessageBecomesANotificationThatOpensIt() throws Exception {
        program.start(new Intent(app, Logo.class));
        String token = PushSharedPreferences.getString(app, "token");
        // Starting from Logo must register a token that the server links to the saved reader1.
        assertEquals("reader1", MessageEndpoints.pushClient(token));

        push(103, "Lecture on local history");
        // The first notification is taken, since only one push has been sent in this test.
        Notification n = notifications().get(0);
        assertEquals("Lecture on local history", n.extras.getString(Notification.EXTRA_TITLE));
        n.contentIntent.send();
        program.run(6000);
        Activity viewer = opened();
        assertTrue(viewer != null);
        WebViewerParams params = viewer.getIntent().getParcelableExtra("webViewerParams");
        // The viewer gets the message's HTML through its webViewerParams extra.
        assertTrue(params.getHtml(), params.getHtml().contains("hall A"));
    }

    @Test
    public void aMessageTheServerDoesNotHoldAndPushTurnedOffInTheSettings() throws Exception {
        program.start(new Intent(app, Logo.class));
        push(999, "Withdrawn notice");
        notifications().get(0).contentIntent.send();
        program.run(6000);
        // Id 999 opens no viewer, and the toast reports the missing message instead.
        assertEquals(null, opened());
        assertEquals("No such message", ShadowToast.getTextOfLatestToast());

        // push off: the device leaves XG and gets no more messages; on again, it registers a new token
        String token = PushSharedPreferences.getString(app, "token");
        Activity settings = program.start(new Intent(app, SettingsActivity.class));
        View pushSwitch = settings.findViewById(R.id.sivOpenPush).findViewById(R.id.switcher);
        pushSwitch.performClick();
        program.run(1000);
        assertFalse(PushSharedPreferences.getBoolean(app, "accept_push_msg"));
        push(103, "Lecture on local history");
        // Still one notification, the one from message 999, so the push sent with the switch off
        // was not shown.
        assertEquals(1, notifications().size());
        pushSwitch.performClick();
        program.run(2000);
        String newToken = PushSharedPreferences.getString(app, "token");
        // Turning push back on yields a different token, still linked to reader1.
        assertNotEquals(token, newToken);
        assertEquals("reader1", MessageEndpoints.pushClient(newToken));
    }
}
