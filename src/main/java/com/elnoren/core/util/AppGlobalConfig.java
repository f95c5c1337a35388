package com.elnoren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: broadcast actions and the screen brightness the user chose.
 */
public final class AppGlobalConfig {

    private static final String PREFS_NAME = "app_global_config";
    private static final String KEY_SCREEN_BRIGHTNESS = "screen_brightness";

    /** Broadcast action sent when an activity starts; set by the application. */
    public static String STARTACTIVITY;
    /** Broadcast action sent when an activity stops; set by the application. */
    public static String STOPACTIVITY;

    private AppGlobalConfig() {
    }

    /**
     * @return the saved brightness (0..1), or -1 when the user has set none
     */
    public static float getScreenBrightness(Context context) {
        return prefs(context).getFloat(KEY_SCREEN_BRIGHTNESS, -1f);
    }

    public static void saveScreenBrightness(Context context, float brightness) {
        prefs(context).edit().putFloat(KEY_SCREEN_BRIGHTNESS, brightness).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
