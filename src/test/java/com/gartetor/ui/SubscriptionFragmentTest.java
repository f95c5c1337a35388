/*
 * Drives the app's home subscription grid in Robolectric as a user would, against a local content
 * server started once for the class. Each test launches the app from Logo and finds grid cells by
 * their label text, swiping the paged grid until a name appears. It then sends synthetic touches
 * at the cell's centre. The static helpers waitFor, touch, logIn, open, openFromHome and
 * contentCentre take the Program as an argument, so other test classes can call them. The tests
 * cover reordering by drag and its persistence across a restart, opening web apps and feeds, login
 * gating, adding and removing feeds locally and in the reader's cloud, and removal of the grid's
 * login listener when the main activity is destroyed.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.gdzhongshan.ui.AddRssActivity;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.gdzhongshan.ui.MainActivity;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivityTest;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivityTest;
import com.gartetor.ui.rss.RssChannelContentActivityTest;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListenerManager;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.widget.ScrollPager;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import server.ContentServer;
import server.SubscriptionEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    /**
     * Each test instance gets its own Program. Both start and run return an activity, and open and
     * logIn treat run's result as the activity now in front.
     */
    private final Program program = new Program();
    /**
     * The main activity from the latest launch. leaveTheProgram destroys it, and the first test
     * then replaces it with a fresh launch.
     */
    private Activity main;

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start(); // before the first test's Application starts fetching
    }

    /**
     * Static, so the second launch in start happens once for the class's tests while the field
     * keeps its value. Later tests launch only once.
     */
    private static boolean warm;

    @Before
    public void start() throws Exception {
        main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        if (!warm) {
            // In a cold JVM the library's apps may come before the grid's first load and are then shown only at
            // the next launch (a race of LoginHelper's thread with SubscribedChannelsLoadTask): launch again.
            warm = true;
            main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        }
    }

    /**
     * Appends the text of every TextView under view, depth first in child order, each followed by
     * '|'. A view that is both a TextView and a ViewGroup is handled both ways. grid and the
     * failure messages compare these joined strings, such as "My loans|Catalogue|".
     */
    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type whose text equals text, or
     * the first of that type when text is null. It returns null when nothing matches. A non-null
     * text requires type to be TextView or a subclass, because the matched view is cast to read
     * its text.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the program run until the home grid shows this name (the server's apps come in the background),
     * swiping through the grid's pages as a user looks for an item.
     */
    static void waitFor(Program program, Activity activity, String name) throws Exception {
        ScrollPager pager = (ScrollPager) activity.findViewById(R.id.vpSubscriptions);
        // Makes at most 30 rounds of 500 ms, about 15 s. If the name never shows, it returns
        // without failing and leaves the callers' assertNotNull to report it.
        for (int i = 0; i < 30 && find(pager, TextView.class, name) == null; i++) {
            // Ceiling of items over cells per page. For example, 10 items at 8 per page give (10 +
            // 7) / 8 = 2 pages, so the snaps alternate between screens 1 and 0. Math.max keeps the
            // modulo away from zero while the adapter is still empty.
            int pages = (pager.getAdapter().getCount() + pager.getChildrenPerPage() - 1) / pager.getChildrenPerPage();
            pager.snapToScreen((pager.getCurScreen() + 1) % Math.max(1, pages));
            program.run(500);
        }
    }

    /** The home grid's item that shows this name. */
    View item(Activity activity, String name) throws Exception {
        waitFor(program, activity, name);
        ScrollPager pager = (ScrollPager) activity.findViewById(R.id.vpSubscriptions);
        View label = find(pager, TextView.class, name);
        assertNotNull(name + " not shown", label);
        View item = label;
        // Climbs from the label toward the pager and returns the first view that carries a tag,
        // the label itself included. If no view on the way has a tag, it stops at the view whose
        // parent is the pager.
        while (item.getParent() != pager && item.getParent() instanceof View) {
            if (item.getTag() != null) {
                return item;
            }
            item = (View) item.getParent();
        }
        return item;
    }

    /** Touches the home grid's item that shows this name, as a finger would, holding it for holdMs. */
    static void touch(Program program, Activity activity, String name, long holdMs) throws Exception {
        waitFor(program, activity, name);
        ScrollPager pager = (ScrollPager) activity.findViewById(R.id.vpSubscriptions);
        pager.computeScroll(); // the two frames that a device draws as a scroll ends bind its page to the adapter's
        pager.computeScroll(); // items (a reload during the scroll waits for them); Robolectric draws none
        View label = find(pager, TextView.class, name);
        StringBuilder shown = new StringBuilder();
        // The joined texts go into the failure message, so a missing name shows what the grid held
        // instead.
        texts(pager, shown);
        assertNotNull(name + " not shown: " + shown, label);
        touch(program, pager, label, holdMs);
    }

    /**
     * Taps label at its centre in the pager's coordinates. Both locations are window-relative, so
     * their difference is the label's offset inside the pager.
     */
    static void touch(Program program, ScrollPager pager, View label, long holdMs) throws Exception {
        int[] at = new int[2];
        int[] origin = new int[2];
        pager.computeScroll(); // Robolectric draws no frame, which would end the pager's last scroll
        label.getLocationInWindow(at);
        pager.getLocationInWindow(origin);
        // Counts whole pager widths between the pager's left edge and the label. At an offset of
        // 1100 px in a 480 px pager, floor(2.29) gives 2, two pages right; at -100 px,
        // floor(-0.21) gives -1, one page left. Floor keeps that left case from truncating to 0.
        int pages = (int) Math.floor((at[0] - origin[0]) / (float) pager.getWidth());
        if (pages != 0) { // a user swipes to the item's page first
            pager.snapToScreen(pager.getCurScreen() + pages);
            program.run(1000);
            pager.computeScroll();
            // The locations are read again after the 1 s snap, because the label has moved by the
            // scrolled width.
            label.getLocationInWindow(at);
            pager.getLocationInWindow(origin);
        }
        float x = at[0] - origin[0] + label.getWidth() / 2f;
        float y = at[1] - origin[1] + label.getHeight() / 2f;
        // Both events share the down time, and the up's event time is 50 ms plus holdMs later. A
        // holdMs of 1500 therefore shows the pager a 1.55 s press, and the scheduler has run 1500
        // ms in between.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            program.run(holdMs);
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 + holdMs, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The reader reader1 logs in from the personal centre. */
    public static void logIn(Program program, Activity main) throws Exception {
        // Selects the personal centre tab, then taps its avatar. The activity that run returns
        // next is taken to be the login screen.
        main.findViewById(R.id.rbPersonalCenter).performClick();
        program.run(500);
        main.findViewById(R.id.civAvatar).performClick();
        Activity login = program.run(500);
        ((EditText) login.findViewById(R.id.etAccount)).setText("reader1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Polls up to 50 times at 200 ms, about 10 s, until the login screen finishes. It does not
        // fail if the screen never finishes.
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            program.run(200);
        }
    }

    /** Starts the program and opens the home grid's item with this name, as a user does. */
    public static Activity openFromHome(Program program, String name) throws Exception {
        return open(program, program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class)), name);
    }

    /** Touches the home grid's item until its screen is in front (a touch while the grid settles scrolls it). */
    public static Activity open(Program program, Activity main, String name) throws Exception {
        Activity front = main;
        // Makes up to three touches and stops as soon as run returns an activity other than main.
        // If nothing opens, main itself is returned, and the callers' class assertions catch that.
        for (int i = 0; i < 3 && front == main; i++) {
            touch(program, main, name, 0);
            front = program.run(1500);
        }
        return front;
    }

    /** Touches the home grid's "+" until the main activity shows the content centre; returns its catalogue. */
    public static ListView contentCentre(Program program, Activity main) throws Exception {
        // Makes up to three tries until the content centre's view exists. Waiting for a fixed name
        // first lets the grid load before the "+" cell is looked up.
        for (int i = 0; i < 3 && main.findViewById(R.id.subscriptionContentConter) == null; i++) {
            waitFor(program, main, "Library search");
            // found returns only shown views with that id. The first one is the "+" cell, and it
            // is tapped through the view-based touch because it is not found by label text.
            View plus = ContentCenterVideoActivityTest.found(main, R.id.llSubscriptionAddNotice).get(0);
            touch(program, (ScrollPager) main.findViewById(R.id.vpSubscriptions), plus, 0);
            program.run(3000);
        }
        return (ListView) main.findViewById(R.id.subscriptionContentConter).findViewById(R.id.lvContent);
    }

    /** The names that the home grid shows, in its order. */
    String grid() {
        StringBuilder shown = new StringBuilder();
        texts(main.findViewById(R.id.vpSubscriptions), shown);
        // Drops each "Add|" segment from the joined labels, so the result lists only the other
        // cells.
        return shown.toString().replace("Add|", "");
    }

    /** Holds the home grid's item with one name until editing starts, then moves it onto the item with another. */
    void drag(String name, String onto) throws Exception {
        ScrollPager pager = (ScrollPager) main.findViewById(R.id.vpSubscriptions);
        View from = item(main, name);
        View to = item(main, onto);
        // getLeft and getTop are positions inside each cell's parent, and these coordinates are
        // sent to the pager as they are.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft();
        float dy = to.getTop() - from.getTop();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 1 s makes the press a long press, which starts editing before any
        // move.
        program.run(1000); // a long press
        // Four moves of a quarter each. At step 2 the finger is at x + dx / 2, and step 4 reaches
        // the target cell.
        for (int step = 1; step <= 4; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y + dy * step / 4, 0));
            program.run(200);
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        program.run(500);
    }

    /** The user leaves the program, which destroys the main activity. */
    void leaveTheProgram() throws Exception {
        // Back on the main activity asks for confirmation. The latest dialog is taken as that
        // AlertDialog, and its positive button confirms leaving.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        program.run(500);
        // The activity is then driven through pause, stop and destroy explicitly, so its teardown
        // code runs. The listener test depends on that.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
    }

    @Test
    public void aCellDraggedOntoAnotherMovesThereAndTheGridComesBackSoAfterARestart() throws Exception {
        drag("Catalogue", "Reader's guide"); // editing hides the bottom tool bar: the grid keeps its place and height
        // The grid string is also the failure message. The expected start puts Reader's guide
        // ahead of Catalogue.
        assertTrue(grid(), grid().startsWith("My loans|Reader's guide|Catalogue|Library news|"));

        // vDone ends editing. The order seen afterwards is what the restarted program must show
        // again.
        main.findViewById(R.id.vDone).performClick();
        String left = grid();
        leaveTheProgram();
        // A fresh launch after the destroy. Waiting for the last fixed cell lets the grid's
        // background load finish before the comparison.
        main = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        waitFor(program, main, "Library search");
        assertEquals(left, grid());
    }

    @Test
    public void homeGridShowsTheLibrarysAppsWithTheirIconsAndTheFixedChannels() throws Exception {
        // item waits and swipes until the name is shown and fails its assertNotNull otherwise.
        // Each later item call is therefore an assertion by itself.
        ImageView icon = (ImageView) item(main, "Catalogue").findViewById(R.id.ivSubscriptionItemCover);
        assertNotNull(icon.getDrawable());
        item(main, "My loans");
        item(main, "Floor guide");
        item(main, "Scan");
    }

    @Test
    public void tappingAWebAppOpensItsPage() throws Exception {
        // open retries until some activity replaces main, and the class check then confirms that
        // it is the web viewer.
        Activity viewer = open(program, main, "Catalogue");
        assertEquals(WebAppViewerActivity.class, viewer.getClass());
        WebView web = find(viewer.getWindow().getDecorView(), WebView.class, null);
        assertEquals("http://opac.zslib.example:8080/sms/opac/search/showiphoneSearch.action",
                shadowOf(web).getLastLoadedUrl());
        assertNotNull(find(viewer.getWindow().getDecorView(), TextView.class, "Catalogue"));
        viewer.finish();
        // A second web app, opened after the first is finished. It loads the same address and must
        // show ibtnWebHome.
        Activity search = open(program, main, "Library search"); // the catalogue search, with a home button
        assertEquals("http://opac.zslib.example:8080/sms/opac/search/showiphoneSearch.action",
                shadowOf(find(search.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        assertTrue(search.findViewById(R.id.ibtnWebHome).isShown());
    }

    @Test
    public void anAppThatNeedsALoginAsksAGuestToLogInFirst() throws Exception {
        // Without a login, the touch leaves main in front and shows a dialog instead of opening
        // the app.
        touch(program, main, "My loans", 0);
        assertEquals(main, program.run(1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void aFeedAddedByItsAddressJoinsTheHomeGridAndCanBeRemovedFromIt() throws Exception {
        ListView catalogue = contentCentre(program, main);
        View own = ContentCenterResourceActivityTest.row(catalogue, "Your own feeds");
        // performItemClick needs the row's adapter position, which is taken from the view itself.
        catalogue.performItemClick(own, catalogue.getPositionForView(own), 0);
        Activity add = program.run(1000);
        assertEquals(AddRssActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.etRssUrl)).setText("feeds.zslib.example/campus.xml");
        add.findViewById(R.id.btnAdd).performClick();
        program.run(1500);
        assertEquals(add.getString(R.string.msg_add_rss_success), ShadowToast.getTextOfLatestToast());
        SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(main);
        // The feed is stored locally under the current school id and user name. The removal check
        // later in this test uses the same key.
        assertTrue(dao.exist("rss-campus", SaveLoginInfo.getSchoolId(main), SaveLoginInfo.getUsername(main)));
        add.finish();
        main.onBackPressed(); // from the content centre to the home tab
        program.run(1000);
        Activity feed = open(program, main, "Campus news"); // the feed's address lists its articles
        assertTrue(RssChannelContentActivityTest.titles(feed).contains("Library opens a new reading room"));
        ContentCenterVideoActivityTest.found(feed, R.id.llcontent).get(0).performClick(); // its first article
        program.run(3000);
        assertTrue(RssChannelContentActivityTest.articles(feed).toString(),
                RssChannelContentActivityTest.articles(feed).get(0).contains("120 seats"));
        feed.finish();
        ContentCenterResourceActivityTest.back(main);

        // A 1.5 s hold on the cell enters editing, which shows the delete button tapped next.
        touch(program, main, "Campus news", 1500);
        program.run(500);
        item(main, "Campus news").findViewById(R.id.ibtnSubscriptionDelete).performClick();
        program.run(500);
        // Removal must drop both the local record and the cell's label from the grid.
        assertTrue(!dao.exist("rss-campus", SaveLoginInfo.getSchoolId(main), SaveLoginInfo.getUsername(main)));
        StringBuilder shown = new StringBuilder();
        texts(main.findViewById(R.id.vpSubscriptions), shown);
        assertTrue(shown.toString(), !shown.toString().contains("Campus news"));
    }

    @Test
    public void aReadersCloudSubscriptionsComeToTheHomeGridAtLoginAndARemovedOneLeavesTheCloud() throws Exception {
        logIn(program, main);
        ContentCenterResourceActivityTest.back(main); // the login screen is gone: the main activity is in front again
        SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(main);
        // Polls up to 40 times at 500 ms, about 20 s, until the cloud's lectures feed is saved
        // locally for reader1.
        for (int i = 0; i < 40 && !dao.exist("rss-lectures", SaveLoginInfo.getSchoolId(main), "reader1"); i++) {
            program.run(500); // the cloud's subscriptions come in the background
        }
        // Back to the home tab, because logIn left the personal centre selected.
        main.findViewById(R.id.rbHome).performClick();

        touch(program, main, "Lectures", 1500);
        program.run(500);
        item(main, "Lectures").findViewById(R.id.ibtnSubscriptionDelete).performClick();
        program.run(1000);
        // After the one removal, the server's record of this reader's cloud subscriptions must be
        // empty.
        assertEquals(List.of(), SubscriptionEndpoints.cloudOf("reader1"));
    }

    @Test
    public void anEmptyOrUnknownFeedAddressIsRefused() throws Exception {
        // Starts the add screen directly with a category extra instead of going through the
        // content centre.
        Activity add = program.start(new Intent(main, AddRssActivity.class).putExtra("cataId", "zs-news"));
        add.findViewById(R.id.btnAdd).performClick();
        // The empty-address check answers at once, so no run is needed before reading the toast.
        assertEquals(add.getString(R.string.msg_rss_url_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etRssUrl)).setText("http://feeds.zslib.example/none.xml");
        add.findViewById(R.id.btnAdd).performClick();
        program.run(1500);
        assertEquals("No RSS feed at http://feeds.zslib.example/none.xml", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may leave a stored feed behind.
        assertTrue(!SqliteCollectionsDao.getInstance(add).exist("rss-campus", SaveLoginInfo.getSchoolId(add), SaveLoginInfo.getUsername(add)));
    }

    @Test
    public void theHomeGridNoLongerHearsLoginsAfterTheUserLeavesTheProgram() throws Exception {
        // Reads private fields by reflection: the home fragment's login listener and the login
        // helper's listener set. The Set is captured once, so the check after leaving reads that
        // same collection.
        Object home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME);
        Field field = SubscriptionFragment.class.getDeclaredField("loginStateListener");
        field.setAccessible(true);
        Object listener = field.get(home);
        field = LoginHelper.class.getDeclaredField("stateListenerManager");
        field.setAccessible(true);
        Object manager = field.get(LoginHelper.getInstance());
        field = LoginStateListenerManager.class.getDeclaredField("stateListeners");
        field.setAccessible(true);
        Set<?> listeners = (Set<?>) field.get(manager);
        assertTrue(listeners.contains(listener));

        leaveTheProgram();
        assertFalse(listeners.contains(listener));
    }
}
