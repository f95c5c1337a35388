/*
 * Exercises the RSS channel screens in Robolectric against the local content server. open starts
 * the channel activity with a channel object like the one the grid passes and waits for its first
 * titles. The static finders collect shown views by id, so tests can read titles, listed counts
 * and the HTML each article page loaded. The tests cover list paging, an empty channel, reading
 * and swiping articles, external links that become browser intents, and favourites, including one
 * tapped just before its page is removed. The subscription grid tests also call titles and
 * articles.
 */
package com.gartetor.ui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.superlib.Program;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RssChannelContentActivityTest {

    private final Program program = new Program();

    @Before
    public void server() throws Exception {
        ContentServer.start();
        // resolve the host once before the app's threads do it at the same time (the JDK's hosts-file lookup can fail then)
        InetAddress.getByName("mc.m.mediasvc.example");
    }

    /** Opens a channel as the subscription grid does, and waits for its first page. */
    private Activity open(String uuid, String name) throws Exception {
        // The uuid selects the server's channel. Resource type and add state are set to the values
        // shown, and the whole object travels as the channelInfo extra.
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(uuid);
        channel.setChannel(name);
        channel.setResourceType(5);
        channel.setAddState(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channel);
        Activity activity = program.start(intent);
        // Polls up to 10 times at 500 ms, about 5 s, until a title row is shown. An empty channel
        // uses the full wait and returns with no rows.
        for (int i = 0; i < 10 && found(activity, R.id.tvRssContentTitle).isEmpty(); i++) {
            program.run(500);
        }
        return activity;
    }

    /**
     * Collects views with this id under view, depth first. It keeps only views whose isShown is
     * true, which requires the view and each of its ancestors to be visible, so hidden copies with
     * the same id are skipped.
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

    static List<View> found(Activity activity, int id) {
        List<View> found = new ArrayList<View>();
        views(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    public static List<String> titles(Activity activity) {
        List<String> out = new ArrayList<String>();
        for (View v : found(activity, R.id.tvRssContentTitle)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The HTML that the article pages of the viewpager hold, in page order. */
    public static List<String> articles(Activity activity) {
        List<String> out = new ArrayList<String>();
        for (View page : found(activity, R.id.rss_read_txt)) {
            // String.valueOf turns a page that loaded no data into the text "null", so the list
            // keeps one entry for each shown page.
            out.add(String.valueOf(Shadows.shadowOf((WebView) page).getLastLoadDataWithBaseURL() == null ? null
                    : Shadows.shadowOf((WebView) page).getLastLoadDataWithBaseURL().data));
        }
        return out;
    }

    private static int listed(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvRssChannelContent);
        // Counts the wrapped adapter's items and leaves out the header and footer rows that the
        // list adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aChannelListsItsArticlesPageByPage() throws Exception {
        Activity activity = open("rss-campus", "Campus news");
        assertTrue(titles(activity).toString(), titles(activity).contains("Library opens a new reading room"));
        // The first page lists 5 articles. Selecting the last row loads more, and after 3 s the
        // count must be 7.
        assertEquals(5, listed(activity));
        ListView list = (ListView) activity.findViewById(R.id.lvRssChannelContent);
        list.setSelection(list.getCount() - 1);
        program.run(3000);
        assertEquals(7, listed(activity));
    }

    @Test
    public void anEmptyChannelSaysThereIsNothing() throws Exception {
        Activity activity = open("rss-empty", "Quiet channel");
        assertTrue(titles(activity).isEmpty());
        // An empty channel shows no rows and reports that in a toast.
        assertEquals(activity.getString(R.string.message_no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingAnArticleAndMovingToTheNext() throws Exception {
        Activity activity = open("rss-campus", "Campus news");
        found(activity, R.id.llcontent).get(0).performClick();
        program.run(3000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpReadContent);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(articles(activity).toString(), articles(activity).get(0).contains("120 seats"));
        // The next article's page must load HTML containing its own text.
        pager.setCurrentItem(1);
        program.run(3000);
        assertTrue(articles(activity).toString(), articles(activity).toString().contains("winter break"));
    }

    @Test
    public void aLinkInAnArticleToAnotherSiteOpensInTheBrowser() throws Exception {
        Activity activity = open("rss-campus", "Campus news");
        found(activity, R.id.llcontent).get(0).performClick();
        program.run(3000);
        WebView page = (WebView) found(activity, R.id.rss_read_txt).get(0);
        // Calls the page's WebViewClient directly. It must claim the link, and the next started
        // activity must be a view intent for that address.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.org/story"));
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/story", browser.getDataString());
    }

    @Test
    public void aFavouriteIsListedAndReadFromTheLocalCopyThenRemoved() throws Exception {
        Activity activity = open("rss-campus", "Campus news");
        found(activity, R.id.llcontent).get(0).performClick();
        program.run(3000);
        found(activity, R.id.rss_read_collect).get(0).performClick();
        program.run(1000);
        SqliteFavoriteDao favorites = SqliteFavoriteDao.getInstance(activity.getApplicationContext(),
                SaveLoginInfo.getUsername(activity));
        assertTrue(favorites.exist("cn-1"));

        // The favourites list shows the saved article, and tapping its row must open the reader on
        // the local copy.
        Activity list = program.start(new Intent(activity, RssFavoriteActivity.class));
        assertEquals(List.of("Library opens a new reading room"), titles(list));
        found(list, R.id.llcontent).get(0).performClick();
        Activity read = program.run(3000);
        assertTrue(read instanceof RssChannelContentReadActivity);
        assertTrue(articles(read).toString(), articles(read).get(0).contains("120 seats"));

        // Tapping collect again on the reader removes the favourite.
        found(read, R.id.rss_read_collect).get(0).performClick();
        program.run(1000);
        assertFalse(favorites.exist("cn-1"));
    }

    @Test
    public void aFavouriteTappedJustBeforeSwipingOnIsKept() throws Exception {
        Activity activity = open("rss-campus", "Campus news");
        found(activity, R.id.llcontent).get(0).performClick();
        program.run(3000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpReadContent);
        // instantiateItem gives the fragment for item 0, and finishUpdate commits the adapter's
        // pending transaction so that the fragment has a view to click.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        page.getView().findViewById(R.id.rss_read_collect).performClick();
        // two articles on, the first article's page is gone when its favourite task calls back
        pager.setCurrentItem(2, false);
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The pager must stay on item 2 after the callback, and the favourite must still be
        // stored.
        program.run(3000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(SqliteFavoriteDao.getInstance(activity.getApplicationContext(),
                SaveLoginInfo.getUsername(activity)).exist("cn-1"));
    }
}
