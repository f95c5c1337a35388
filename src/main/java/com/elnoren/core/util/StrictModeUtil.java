package com.elnoren.core.util;

import android.os.StrictMode;

/**
 * Turns on StrictMode for the calling thread and the VM when developer mode is on:
 * violations are only logged.
 */
public class StrictModeUtil {

    /** On in development builds; release builds leave it off. */
    public static boolean DEVELOPER_MODE = false;

    public static void enableStrictMode() {
        if (!DEVELOPER_MODE) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().build());
    }
}
