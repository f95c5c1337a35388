package com.elnoren.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether the app is in front or in the background, from the activities'
 * onStart/onStop: when the first activity starts it broadcasts
 * AppGlobalConfig.STARTACTIVITY, when the last one stops AppGlobalConfig.STOPACTIVITY.
 */
public class AppRunningInBackground {

    private static AppRunningInBackground instance;

    private final Context context;
    private int startedCount = 0;
    private boolean inBackground = true;

    private AppRunningInBackground(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppRunningInBackground getInstance(Context context) {
        if (instance == null) {
            instance = new AppRunningInBackground(context);
        }
        return instance;
    }

    /** An activity of the app is being created: the app is running in front. */
    public synchronized void onCreate() {
        if (startedCount == 0) {
            inBackground = false;
        }
    }

    public synchronized void onStart() {
        startedCount++;
        if (startedCount == 1) {
            inBackground = false;
            send(AppGlobalConfig.STARTACTIVITY);
        }
    }

    public synchronized void onStop() {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            inBackground = true;
            send(AppGlobalConfig.STOPACTIVITY);
        }
    }

    public synchronized boolean isRunningInBackground() {
        return inBackground;
    }

    private void send(String action) {
        if (action != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
