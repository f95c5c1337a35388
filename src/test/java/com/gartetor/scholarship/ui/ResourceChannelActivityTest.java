/*
 * Robolectric tests of the resource channel screen and the screens it opens, all fed by the
 * content server. rows counts only a list's data rows by leaving out header and footer views, and
 * waitMore finds the loading row in a list's footer. click taps a list row and returns the screen
 * in front 1.5 s later. The tests walk the book, newspaper and video tabs down to a paper's reader
 * and a series list, and check that a single-page newspaper list shows no loading row.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.ui.SubscriptionFragmentTest;
import com.superlib.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceChannelActivityTest {

    private final Program program = new Program();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /**
     * Data rows only: a list with 3 items and one footer has getCount 4 and gives 4 - 0 - 1 = 3.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The footer's loading row of a list whose last row is that footer. */
    private static View waitMore(ListView list) {
        // Builds the last position's view afresh (no view to reuse) and finds the loading row in
        // it; only meaningful when that last position is the footer.
        return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.rlWaitMore);
    }

    private Activity click(ListView list, int position) throws Exception {
        // Hands over the child view at the same index and the row's id; getChildAt counts from the
        // first visible row, so this matches only while the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return program.run(1500);
    }

    @Test
    public void channelsShowBookCategoriesAndANewspapersIssues() throws Exception {
        Activity channels = SubscriptionFragmentTest.openFromHome(program, "Resources");
        assertTrue(channels instanceof ResourceChannelActivity);
        // The current tab's list sits inside the flContent container, so it is found there again
        // after each tab switch.
        ListView categories = (ListView) channels.findViewById(R.id.flContent).findViewById(R.id.lvContent);
        assertEquals(3, rows(categories));
        // The second category opens a category search whose only result is "Tea and Trade".
        Activity economics = click(categories, 1);
        assertTrue(economics instanceof SearchCategoryActivity);
        assertEquals("[Tea and Trade]", SearchResourceTest.titles((SearchCategoryActivity) economics).toString());
        channels.findViewById(R.id.rbNewspaper).performClick();
        program.run(1500);
        // The newspaper tab puts a new list into the container, so the list is looked up again.
        ListView papers = (ListView) channels.findViewById(R.id.flContent).findViewById(R.id.lvContent);
        assertEquals(2, rows(papers));
        Activity issues = click(papers, 0);
        assertTrue(issues instanceof NewspaperOneCategoryInfoActivity);
        ListView list = (ListView) issues.findViewById(R.id.lvContent);
        assertEquals(6, rows(list));
        Activity paper = click(list, 1);
        assertTrue(paper instanceof NewsPaperWebViewer);
        // The reader is opened with the issue's paper id and date at the end of its url.
        assertTrue(paper.getIntent().getStringExtra("url").endsWith("npid=np0760&date=2012-03-05"));

        channels.findViewById(R.id.rbVideo).performClick();
        program.run(1500);
        Activity series = click((ListView) channels.findViewById(R.id.flContent).findViewById(R.id.lvContent), 0);
        assertTrue(series instanceof SearchVideoActivity);
        assertEquals(2, rows((ListView) series.findViewById(R.id.lvContent))); // the science lectures' two series
    }

    @Test
    public void theNewspaperTabShowsNoLoadingBelowItsOnlyPage() throws Exception {
        Activity channels = SubscriptionFragmentTest.openFromHome(program, "Resources");
        channels.findViewById(R.id.rbNewspaper).performClick();
        program.run(1500);
        ListView papers = (ListView) channels.findViewById(R.id.flContent).findViewById(R.id.lvContent);
        assertEquals(2, rows(papers));
        // With every paper on one page the footer's loading row stays GONE.
        assertEquals(View.GONE, waitMore(papers).getVisibility());
    }

    @Test
    public void theNewspaperCategoriesScreenShowsNoLoadingBelowItsOnlyPage() throws Exception {
        // Opened directly with the title, channel and category url extras instead of from the
        // channel screen.
        Activity papers = program.start(new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("title", "报纸分类").putExtra("channel", "newspaper")
                .putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE));
        ListView list = (ListView) papers.findViewById(R.id.lvContent);
        assertEquals(2, rows(list));
        assertEquals(View.GONE, waitMore(list).getVisibility());
    }
}
