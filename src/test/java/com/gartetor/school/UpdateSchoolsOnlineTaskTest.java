/*
 * Calls UpdateSchoolsOnlineTask.getSchoolsFromServer directly with a known version code, then
 * checks the version stored by SaveLoginInfo and the SQLite school and area DAOs. An empty version
 * fetches the whole list. A school inserted by hand is gone after a fetch from version "2", and a
 * fetch from the current version "3" leaves the count alone. The second test points
 * URL_UPDATE_SCHOOL at a list the server does not hold, and expects the earlier schools and
 * version to stay.
 */
package com.gartetor.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gartetor.WebInterfaces;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateSchoolsOnlineTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, since each test needs the server only to answer fetches.
        ContentServer.start();
    }

    @Test
    public void schoolListIsFetchedWholeThenByChanges() {
        Application app = RuntimeEnvironment.getApplication();
        SqliteSchoolsDao schools = SqliteSchoolsDao.getInstance(app);

        // An empty version fetches the whole list, leaving version "3", three schools and two
        // areas.
        new UpdateSchoolsOnlineTask(app).getSchoolsFromServer("");
        assertEquals("3", SaveLoginInfo.getVersionCode(app));
        assertEquals(3, schools.getCount());
        assertEquals("Card number", schools.get(2921).getUsernameNote());
        assertEquals(2, SqliteAreaDao.getInstance(app).getAll().size());

        SchoolInfo removed = new SchoolInfo();
        removed.setId(5001);
        removed.setUuid(103);
        removed.setName("Closed branch");
        // A school with uuid 103 is added by hand, making four rows before the change fetch.
        assertTrue(schools.insert(removed));
        new UpdateSchoolsOnlineTask(app).getSchoolsFromServer("2");
        // After fetching the changes since version "2", uuid 103 is gone and the count is back to
        // 3.
        assertFalse(schools.existByUuid(103));
        assertEquals(3, schools.getCount());

        // Fetching from the version already held leaves the count at 3.
        new UpdateSchoolsOnlineTask(app).getSchoolsFromServer("3");
        assertEquals(3, schools.getCount());
    }

    @Test
    public void aFailedFetchKeepsTheSchoolsAndTheirVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The full list is fetched first so that there is data to keep.
        new UpdateSchoolsOnlineTask(app).getSchoolsFromServer("");
        String url = WebInterfaces.URL_UPDATE_SCHOOL;
        // URL_UPDATE_SCHOOL is a mutable static, and finally restores it even if the call throws,
        // so later tests in the same JVM reach the real list.
        WebInterfaces.URL_UPDATE_SCHOOL = url.replace("schools4Mobile", "noSuchList");
        try {
            new UpdateSchoolsOnlineTask(app).getSchoolsFromServer("3");
        } finally {
            WebInterfaces.URL_UPDATE_SCHOOL = url;
        }
        assertEquals("3", SaveLoginInfo.getVersionCode(app));
        assertEquals(3, SqliteSchoolsDao.getInstance(app).getCount());
    }
}
