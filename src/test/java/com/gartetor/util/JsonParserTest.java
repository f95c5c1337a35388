/*
 * Checks JsonParser on one reply whose msg array holds three groups marked by apptype. The
 * loginList entry of group 0 becomes the one account. The entries of group 1's list and group 2's
 * applist become the two apps, in that order.
 */
package com.gartetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartetor.document.WebAppInfo;
import com.gartetor.school.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void appsAndAccountsAreReadFromEveryGroup() {
        String json = "{\"result\":1,\"msg\":["
                + "{\"apptype\":0,\"loginList\":[{\"loginId\":3,\"url\":\"http://opac.example/login\"}]},"
                + "{\"apptype\":1,\"list\":[{\"appid\":\"a1\",\"appname\":\"Catalogue\",\"appurl\":\"http://opac.example/\","
                + "\"needLogin\":1,\"isWebapp\":1,\"otherConfig\":{\"appmsg\":\"new\"}}]},"
                + "{\"apptype\":2,\"applist\":[{\"appid\":\"a2\",\"appname\":\"Guide\"}]}]}";
        List<WebAppInfo> apps = new ArrayList<WebAppInfo>();
        List<AccountInfo> accounts = new ArrayList<AccountInfo>();

        // Both lists start empty, so the sizes checked next count only what this reply adds.
        assertEquals(1, JsonParser.getWebAppsAndAccounts(json, apps, accounts));
        assertEquals(2, apps.size());
        assertEquals("Catalogue", apps.get(0).getName());
        assertEquals(1, apps.get(0).getNeedLogin());
        assertTrue(apps.get(0).isWebApp());
        assertEquals("new", apps.get(0).getMsg());
        assertEquals("a2", apps.get(1).getId());
        assertEquals(1, accounts.size());

        assertEquals(2, JsonParser.getWebApps(json).size());
        // A reply with result 0 and no groups gives null rather than an empty list.
        assertNull(JsonParser.getWebApps("{\"result\":0,\"msg\":[]}"));
    }
}
