package com.gartetor.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.ui.MainActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivityTest;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
    }

    /**
     * Collects the views with this id that are shown, depth first. isShown also checks the
     * ancestors, so views inside hidden parents are reached by the walk but not added.
     */
    static void views(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /**
     * Every match must be a TextView, or the cast throws.
     */
    static List<String> texts(Activity activity, int id) {
        List<View> found = new ArrayList<View>();
        views(activity.getWindow().getDecorView(), id, found);
        List<String> out = new ArrayList<String>();
        for (View v : found) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The row of the message with this title, in whichever category's list shows it. */
    private static View item(Activity activity, String title) {
        List<View> titles = new ArrayList<View>();
        views(activity.getWindow().getDecorView(), R.id.tvTitle, titles);
        for (View v : titles) {
            if (((TextView) v).getText().toString().equals(title)) {
                // Climbs to the child of the ListView, the row that performItemClick and
                // getPositionForView expect. The title must sit inside a ListView for this to end.
                while (!(v.getParent() instanceof ListView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        // Null when no shown title matches; callers use the result directly.
        return null;
    }

    private Activity main;

    /** The number of unread messages on the main activity's personal centre tab. */
    private String hint() {
        return ((TextView) main.findViewById(R.id.rbPersonalCenter).findViewById(R.id.btnHint)).getText().toString();
    }

    /** The personal centre's message icon, as a user opens it from the main activity. */
    private Activity openFromPersonalCentre() throws Exception {
        // Kept in the field so hint() and the later steps reach the same main activity.
        main = program.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(1000);
        main.findViewById(R.id.ivMessageCenter).performClick();
        return program.run(4000);
    }

    @Test
    public void theMessagesOfEachCategoryAreListedOpenedAndDeleted() throws Exception {
        openFromPersonalCentre().finish(); // the guest's copies of the messages stay on the phone
        SaveLoginInfo.saveUserInfo(RuntimeEnvironment.getApplication(), "reader1", "secret1", 1, 2921, 0, "");
        SaveLoginInfo.saveUid(RuntimeEnvironment.getApplication(), "70001");
        SaveLoginInfo.saveMode(RuntimeEnvironment.getApplication(), SaveLoginInfo.LOGIN_ONLINE);
        Activity centre = openFromPersonalCentre();
        assertTrue(centre.toString(), centre instanceof MessageCenterActivity);
        // Four unread once logged in, before anything is opened.
        assertEquals("4", hint());
        assertEquals(List.of("Library notices", "My loans"), texts(centre, R.id.tvIndicator));
        assertTrue(texts(centre, R.id.tvTitle).containsAll(List.of("[Notice]  Opening hours over the holiday",
                "[News]  New reading room", "[Notice]  Lecture on local history")));

        // opening a message loads its body and shows it; back in the list it reads as read
        View row = item(centre, "[Notice]  Opening hours over the holiday");
        ListView list = (ListView) row.getParent();
        // The row's adapter position comes from the list itself; the id argument is not used by
        // the test.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity viewer = program.run(3000);
        assertTrue(viewer.toString(), viewer instanceof WebAppViewerActivity);
        WebViewerParams params = viewer.getIntent().getParcelableExtra("webViewerParams");
        assertEquals("Library notices", params.getTitle());
        assertTrue(params.getHtml(), params.getHtml().contains("open 9:00 to 17:00"));
        viewer.finish();
        program.run(500);
        // A read message's title turns normal_gray.
        assertEquals(centre.getResources().getColor(R.color.normal_gray), ((TextView) item(centre,
                "[Notice]  Opening hours over the holiday").findViewById(R.id.tvTitle)).getCurrentTextColor());

        // deleting one
        centre.findViewById(R.id.btnEdit).performClick();
        program.run(300);
        ((CheckBox) item(centre, "[News]  New reading room").findViewById(R.id.cbSelector)).setChecked(true);
        centre.findViewById(R.id.btnDel).performClick();
        program.run(2000);
        assertFalse(texts(centre, R.id.tvTitle).contains("[News]  New reading room"));
        assertTrue(texts(centre, R.id.tvTitle).contains("[Notice]  Lecture on local history"));

        // back in the main activity the hint counts what is left unread
        centre.finish();
        ContentCenterResourceActivityTest.back(main);
        program.run(1500);
        // Four unread at the start, less the message opened and the message deleted, leaves 2.
        assertEquals("2", hint());

        // opened again, the centre lists the opened message once (the guest's copy stays the guest's)
        main.findViewById(R.id.ivMessageCenter).performClick();
        centre = program.run(4000);
        // Exactly once, so the guest's copy kept from the first opening is not listed as well.
        assertEquals(1, Collections.frequency(texts(centre, R.id.tvTitle), "[Notice]  Opening hours over the holiday"));
    }

    @Test
    public void aGuestWhoLogsInFromACategoryThatNeedsItOpensItsMessages() throws Exception {
        Activity centre = openFromPersonalCentre();
        List<View> unlogged = new ArrayList<View>();
        views(centre.getWindow().getDecorView(), R.id.unloginView, unlogged);
        // The first, and as the last test shows the only, category that asks the guest to log in.
        unlogged.get(0).findViewById(R.id.btnLogin).performClick();
        program.run(1000);
        // The login is saved while the login screen is up; finishing that screen brings the centre
        // back to load with the new user.
        SaveLoginInfo.saveUserInfo(RuntimeEnvironment.getApplication(), "reader1", "secret1", 1, 2921, 0, "");
        SaveLoginInfo.saveUid(RuntimeEnvironment.getApplication(), "70001");
        SaveLoginInfo.saveMode(RuntimeEnvironment.getApplication(), SaveLoginInfo.LOGIN_ONLINE);
        program.front().finish();
        ContentCenterResourceActivityTest.back(centre);
        program.run(3000);

        // The loan message shows only after the login, so finding its row proves the category
        // reloaded.
        View row = item(centre, "[Loan]  A loan is due in three days");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity viewer = program.run(3000);
        assertTrue(viewer.toString(), viewer instanceof WebAppViewerActivity);
    }

    @Test
    public void aGuestIsAskedToLogInForACategoryThatNeedsIt() throws Exception {
        Activity centre = openFromPersonalCentre();
        // A guest gets no edit button.
        assertEquals(View.GONE, centre.findViewById(R.id.btnEdit).getVisibility());
        List<View> unlogged = new ArrayList<View>();
        views(centre.getWindow().getDecorView(), R.id.unloginView, unlogged);
        assertEquals(1, unlogged.size());
        assertFalse(texts(centre, R.id.tvTitle).contains("[Loan]  A loan is due in three days"));
    }
}
