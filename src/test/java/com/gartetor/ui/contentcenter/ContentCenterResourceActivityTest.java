/*
 * Drives the content centre as a user would: the catalogue's categories open into resource lists
 * that slide in, channels and apps are added to the home grid, and an empty or failed load leaves
 * an empty list with no spinner. The static helpers texts, row, onHomeGrid and back are also used
 * by other test classes. texts flattens the shown text of a view tree into one '|'-joined string,
 * which row, onHomeGrid and the assertions all match against. open relies on each opened category
 * adding a new level as the last child of subscriptionContentConter. ContentServer is started once
 * before any test, so Program.start finds its data.
 */
package com.gartetor.ui.contentcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.gdzhongshan.ui.Logo;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.gartetor.ui.rss.RssChannelContentActivityTest;
import com.gartetor.widget.ScrollPager;
import com.superlib.Program;
import com.superlib.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentCenterResourceActivityTest {

    private final Program program = new Program();

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    /**
     * The walk is depth-first, parent before children, and only shown TextViews count; a catalogue
     * row showing a name and a subtitle yields "News feeds|Feeds of the press and the campus|".
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        // The instanceof test is part of the loop condition, so a leaf view skips the loop
        // entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The row of the list in front that shows this name. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the start together with the trailing '|' requires the row's first shown
            // text to equal the name exactly, so a name that is only a prefix of another row's
            // name does not match.
            if (texts(list.getChildAt(i)).startsWith(name + "|")) {
                return list.getChildAt(i);
            }
        }
        // Only the list's current child views are searched, so a row scrolled out of view fails
        // here, and the message lists what is shown.
        throw new AssertionError(name + " not in " + texts(list));
    }

    /** Whether the home grid shows this name, looking through its pages as a user does. */
    static boolean onHomeGrid(Program program, Activity main, String name) throws Exception {
        ScrollPager pager = (ScrollPager) main.findViewById(R.id.vpSubscriptions);
        // This takes at most 12 swipes of 500 ms each. The page count is items divided by items
        // per page, rounded up: 13 items at 8 a page give 2 pages. The modulo wraps from the last
        // page to the first, and Math.max avoids a modulo by zero when the adapter is empty.
        for (int i = 0; i < 12 && !texts(pager).contains(name + "|"); i++) {
            int pages = (pager.getAdapter().getCount() + pager.getChildrenPerPage() - 1) / pager.getChildrenPerPage();
            pager.snapToScreen((pager.getCurScreen() + 1) % Math.max(1, pages));
            program.run(500);
        }
        // Checked again because the loop may also end by running out of tries.
        return texts(pager).contains(name + "|");
    }

    /** Opens a category of the list in front; returns the list of its resources that slides in. */
    private ListView open(Activity centre, ListView list, String name) throws Exception {
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        program.run(2000);
        ViewGroup levels = (ViewGroup) centre.findViewById(R.id.subscriptionContentConter);
        // The newest level is the last child of the container, so this finds the list that just
        // slid in, not the one it was opened from.
        return (ListView) levels.getChildAt(levels.getChildCount() - 1).findViewById(R.id.lvContent);
    }

    /** The front activity has finished: Android pauses the one below while it was in front and resumes it now. */
    public static void back(Activity below) {
        new Instrumentation().callActivityOnPause(below);
        new Instrumentation().callActivityOnResume(below);
    }

    @Test
    public void aUserBrowsesTheCatalogueAndAddsAChannelAndAnAppToTheHomeGrid() throws Exception {
        Activity centre = program.start(new Intent(RuntimeEnvironment.getApplication(), Logo.class));
        ListView catalogue = SubscriptionFragmentTest.contentCentre(program, centre); // the main activity shows it
        assertEquals("News feeds|Feeds of the press and the campus|Library apps|Services of the library|"
                + "Coming soon|Resources on the way|Your own feeds|Add a feed by its address|", texts(catalogue));

        ListView news = open(centre, catalogue, "News feeds");
        // three a page: the second page (Book reviews) comes when the list's end shows
        assertEquals("World news|Science daily|Library notices|Book reviews|", texts(news));
        // The row's add button subscribes the item, and the back press returns to the catalogue
        // level.
        row(news, "World news").findViewById(R.id.ibtnAdd).performClick();
        centre.onBackPressed();
        program.run(1000);
        ListView apps = open(centre, catalogue, "Library apps");
        row(apps, "Study rooms").findViewById(R.id.ibtnAdd).performClick();
        centre.onBackPressed();
        program.run(1000);
        centre.onBackPressed(); // back to the home tab
        program.run(1000);

        // New items may land on a later page of the grid, so onHomeGrid swipes through the pages
        // instead of reading only the current one.
        assertTrue(onHomeGrid(program, centre, "World news"));
        assertTrue(onHomeGrid(program, centre, "Study rooms"));
        Activity channel = SubscriptionFragmentTest.open(program, centre, "World news");
        assertTrue(RssChannelContentActivityTest.titles(channel).contains("Climate talks close with an agreement"));
    }

    @Test
    public void anEmptyCategoryListsNothingAndAFailedCatalogueLeavesAnEmptyList() throws Exception {
        Activity centre = program.start(new Intent(RuntimeEnvironment.getApplication(), ContentCenterResourceActivity.class));
        ListView soon = open(centre, (ListView) centre.findViewById(R.id.lvContent), "Coming soon");
        assertEquals("", texts(soon));
        // The spinner beside the list must also be hidden when a category has no items.
        assertTrue(!((View) soon.getParent()).findViewById(R.id.pbSubContentWait).isShown());

        String catalogue = WebInterfaces.RESOURCE_CATALOG_APP_RSS;
        // Renaming the path makes the catalogue request fail. The finally block restores the
        // address even if start throws, so later tests see the real one.
        WebInterfaces.RESOURCE_CATALOG_APP_RSS = catalogue.replace("resouceCatas", "noSuchList");
        try {
            centre = program.start(new Intent(centre, ContentCenterResourceActivity.class));
        } finally {
            WebInterfaces.RESOURCE_CATALOG_APP_RSS = catalogue;
        }
        assertEquals("", texts(centre.findViewById(R.id.lvContent)));
        assertTrue(!centre.findViewById(R.id.pbContentWait).isShown());
    }

    @Test
    public void theOlderContentCentreOpensACategorysChannelsWithTheirPictures() throws Exception {
        Activity centre = program.start(new Intent(RuntimeEnvironment.getApplication(), ContentCenterMainActivity.class));
        ListView news = open(centre, (ListView) centre.findViewById(R.id.lvContent), "News feeds");
        assertEquals("World news|Science daily|Library notices|Book reviews|", texts(news));
        ImageView picture = (ImageView) row(news, "World news").findViewById(R.id.ivRssChannelLogo);
        // A loaded logo shows as a BitmapDrawable that holds a bitmap.
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
    }
}
