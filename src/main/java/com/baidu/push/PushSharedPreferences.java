/*
 * Static helpers over one private preferences file that holds push bind identifiers and other
 * flags. saveData writes all three identifiers in one commit. isBound counts the app as bound only
 * when all three read back non-empty. The int and boolean helpers take any key, such as the state
 * constants declared here. A missing int reads as 0 and a missing boolean reads as true, so
 * callers must allow for these defaults.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSharedPreferences {
    public static final String FILE_NAME = "push_shared_data";

    public static final String APP_ID = "appid";
    public static final String CHANNEL_ID = "channel_id";
    public static final String USER_ID = "user_id";

    /**
     * These keys are meant for saveInt and saveBoolean rather than the identifier methods.
     */
    public static final String FIRST_ADD_CLIENT_STATE = "first_add_client_state";
    public static final String ADD_CLIENT_STATE = "add_client_state";
    public static final String CANCEL_CLIENT_STATE = "cancel_client_state";
    public static final String ACCEPT_PUSH_MSG = "accept_push_msg";

    public static void saveData(Context con, String appid, String channelid, String userid) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(APP_ID, appid);
        editor.putString(CHANNEL_ID, channelid);
        editor.putString(USER_ID, userid);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public static String getString(Context con, String key) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string, and isBound treats that the same as a stored empty
        // value.
        String str = sp.getString(key, "");
        return str;
    }

    /**
     * false 未绑定 true 已绑定
     * @param con
     * @return
     */
    public static boolean isBound(Context con) {
        String appid = getString(con, APP_ID);
        String channelid = getString(con, CHANNEL_ID);
        String userid = getString(con, USER_ID);
        // Example: appid and channel_id saved but user_id stored as "" after a partial JSON parse
        // gives false.
        if (appid.equals("") || channelid.equals("") || userid.equals("")) {
            return false;
        }
        return true;
    }

    public static void saveInt(Context con, String key, int value) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context con, String key) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A key never saved reads as 0.
        int str = sp.getInt(key, 0);
        return str;
    }

    public static void saveBoolean(Context con, String key, boolean value) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context con, String key) {
        SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A key never saved reads as true, not false.
        boolean str = sp.getBoolean(key, true);
        return str;
    }
}
