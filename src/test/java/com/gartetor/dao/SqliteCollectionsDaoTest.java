/*
 * Checks SqliteCollectionsDao, the singleton store of subscribed sites, against the Robolectric
 * application's database. Rows are looked up by site id, school id and owner. exchangeOrder swaps
 * the positions of two sites, and getByOwner returns them in the new order.
 */
package com.gartetor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartetor.document.RssCollectionsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteCollectionsDaoTest {

    private static RssCollectionsInfo collection(String siteId, String name) {
        RssCollectionsInfo info = new RssCollectionsInfo();
        info.setSiteId(siteId);
        info.setSiteName(name);
        info.setSchoolId(7);
        info.setOwner("reader");
        return info;
    }

    @Test
    public void subscriptionsKeepTheirOrderPerOwner() {
        SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(RuntimeEnvironment.getApplication());
        // Clears any existing rows, so the counts below see only the two rows inserted here.
        dao.deleteAll();
        assertTrue(dao.insert(collection("s1", "News")));
        assertTrue(dao.insert(collection("s2", "Library")));
        assertTrue(dao.exist("s2", 7, "reader"));

        // After s1 and s2 are swapped, s2 (Library) comes first and s1 second. School 8 has no
        // rows, because both rows were inserted with school 7.
        assertTrue(dao.exchangeOrder("s1", "s2", 7, "reader"));
        List<RssCollectionsInfo> mine = dao.getByOwner(7, "reader");
        assertEquals(2, mine.size());
        assertEquals("Library", mine.get(0).getSiteName());
        assertEquals("s1", mine.get(1).getSiteId());
        assertEquals(0, dao.getByOwner(8, "reader").size());
    }
}
