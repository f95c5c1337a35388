/*
 * Tests offline download for one subscribed channel. Before each test, the current user is
 * subscribed to the "rss-campus" channel through SqliteCollectionsDao. The test then picks that
 * channel in RssDownloadSettingsActivity, runs RssDownloadActivity, and checks the articles stored
 * in SqliteSiteDao. Last, with no active network, it opens the channel and expects the list to be
 * filled from the stored copy.
 */
package com.gartetor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.superlib.Program;
import com.superlib.R;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RssDownloadTest {

    private final Program program = new Program();

    @Before
    public void subscribed() throws Exception {
        ContentServer.start();
        // resolve the host once before the app's threads do it at the same time (the JDK's hosts-file lookup can fail then)
        InetAddress.getByName("mc.m.mediasvc.example");
        Context app = RuntimeEnvironment.getApplication();
        RssCollectionsInfo channel = new RssCollectionsInfo();
        channel.setSiteId("rss-campus");
        channel.setSiteName("Campus news");
        channel.setResourceType(5);
        // The subscription carries the current school id and user name as owner, so it counts as
        // the current user's subscription.
        channel.setSchoolId(SaveLoginInfo.getSchoolId(app));
        channel.setOwner(SaveLoginInfo.getUsername(app));
        SqliteCollectionsDao.getInstance(app).insert(channel);
    }

    @Test
    public void aChosenChannelIsDownloadedAndReadOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity settings = program.start(new Intent(app, RssDownloadSettingsActivity.class));
        ListView channels = (ListView) settings.findViewById(R.id.lvChannels);
        // The subscribed channel must be the first row of the settings list.
        assertEquals("Campus news", ((TextView) channels.getChildAt(0)).getText().toString());
        // Clicking the row selects the channel for download.
        channels.performItemClick(channels.getChildAt(0), 0, 0);

        program.start(new Intent(app, RssDownloadActivity.class));
        // Gives the download five seconds to fetch and store the channel's articles.
        program.run(5000);
        SqliteSiteDao site = SqliteSiteDao.getInstance(app, "rss-campus");
        assertTrue(site.getCount() >= 5);
        // The stored body of article "cn-5" must hold the downloaded text, so the bodies are
        // stored as well as the titles.
        assertTrue(site.getSiteInfo("cn-5").getArticle().contains("collect your items"));

        // With no active network info the app has no connection, so the articles shown next must
        // come from local storage.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid("rss-campus");
        info.setChannel("Campus news");
        info.setResourceType(5);
        info.setAddState(2);
        Activity read = program.start(new Intent(app, RssChannelContentActivity.class).putExtra("channelInfo", info));
        ListView list = (ListView) read.findViewById(R.id.lvRssChannelContent);
        // The wrapped adapter counts only articles, leaving out header and footer rows; at least
        // the 5 stored ones must be listed.
        assertTrue(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 5);
    }
}
