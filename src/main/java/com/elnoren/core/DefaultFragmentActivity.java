/*
 * Fragment-hosting base activity with the same lifecycle wiring as the plain base activity: it
 * joins the application's activity pool from create to destroy, reapplies any saved screen
 * brightness on every start, and drives the shared background tracker. The tracker is fetched in
 * onCreate, then told of each start and stop.
 */
package com.elnoren.core;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.AppRunningInBackground;
import com.elnoren.core.util.ScreenBrightnessTool;

import roboguice.activity.RoboFragmentActivity;

/**
 * 默认的Activity<br>
 */
public class DefaultFragmentActivity extends RoboFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DroidApplication) this.getApplication()).addActivity(this);
        // The field stays null until here; onStart and onStop dereference it, so they rely on
        // onCreate having run.
        appRunningInBackground = AppRunningInBackground
                .getInstance(getApplicationContext());
        appRunningInBackground.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((DroidApplication) this.getApplication()).removeActivity(this);
    }

    private AppRunningInBackground appRunningInBackground = null;

    protected void onStart() {
        super.onStart();
        //如果自己设置的全局屏幕亮度>=0则调用改变亮度方法
        float brightness = AppGlobalConfig.getScreenBrightness(this);
        // A negative saved value means no custom brightness was set, so the system level is left
        // alone.
        if (brightness >= 0) {
            ScreenBrightnessTool.brightnessPreviewFromPercent(this, brightness);
        }
        appRunningInBackground.onStart();
    }

    protected void onStop() {
        super.onStop();

        new Intent(AppGlobalConfig.STOPACTIVITY);
        appRunningInBackground.onStop();
    }

}
