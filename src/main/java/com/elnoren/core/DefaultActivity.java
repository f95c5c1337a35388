/*
 * Base activity that joins the application's activity pool from onCreate to onDestroy, drives the
 * shared background tracker through create, start and stop, and reapplies any saved screen
 * brightness on every start. It also offers typed helpers for finding views and inflating layouts.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.AppRunningInBackground;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.elnoren.core.util.StrictModeUtil;
import com.elnoren.core.util.Util;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * Activity module:<br>
 * 默认页面<br>
 */
public class DefaultActivity extends RoboActivity {
    public <T extends View> T view(int id) {
        return Util.v(this, id);
    }

    public <T extends View> T view(View parent, int id) {
        return Util.v(parent, id);
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller assigns the result. With no
     * parent, the root's layout_* attributes are not applied.
     */
    public <T extends View> T create(int id) {
        return (T) layoutInflater.inflate(id, null, false);
    }

    @Inject
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StrictMode is turned on before super.onCreate so that work done during injection is also
        // checked.
        StrictModeUtil.enableStrictMode();
        super.onCreate(savedInstanceState);
        ((DroidApplication) this.getApplication()).addActivity(this);
        // onStart and onStop use this field, so they rely on onCreate having run first.
        appRunningInBackground = AppRunningInBackground
                .getInstance(getApplicationContext());
        appRunningInBackground.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((DroidApplication) this.getApplication()).removeActivity(this);
    }

    private AppRunningInBackground appRunningInBackground;

    protected void onStart() {
        super.onStart();
        appRunningInBackground.onStart();
        //如果自己设置的全局屏幕亮度>=0则调用改变亮度方法
        float brightness = AppGlobalConfig.getScreenBrightness(this);
        // A negative saved value means no custom brightness, and the system setting is kept.
        if (brightness >= 0) {
            ScreenBrightnessTool.brightnessPreviewFromPercent(this, brightness);
        }
    }

    protected void onStop() {
        super.onStop();
        appRunningInBackground.onStop();
    }
}
