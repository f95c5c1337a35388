/*
 * Activity group that hands back presses to whichever child activity is shown, lets subclasses
 * decide whether a finishing child also closes the group, and reapplies any saved screen
 * brightness on start.
 */
package com.elnoren.core;

import android.app.Activity;
import android.view.View;

import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.elnoren.core.util.Util;

import roboguice.activity.RoboActivityGroup;

/**
 * ActivityGroup
 * <p/>
 * <p>
 * 支持把返回事件转交子Activity<br>
 */
public class DefaultActivityGroup extends RoboActivityGroup {
    @Override
    public void onBackPressed() {
        Activity currActivity = getLocalActivityManager()
                .getCurrentActivity();
        // With no current child the press is dropped, so the group itself does not close.
        if (null != currActivity)
            currActivity.onBackPressed();
    }

    protected void onStart() {
        super.onStart();
        //如果自己设置的全局屏幕亮度>=0则调用改变亮度方法
        float brightness = AppGlobalConfig.getScreenBrightness(this);
        if (brightness >= 0) {
            ScreenBrightnessTool.brightnessPreviewFromPercent(this, brightness);
        }
    }

    /**
     * 结束子Activity
     */
    public void finishFromChild(Activity activity) {
        // Returning false from onFinishActivityGroup keeps the group open when a child calls
        // finish().
        boolean doOnFinish = onFinishActivityGroup();
        if (doOnFinish) {
            super.finishFromChild(activity);
        }
    }

    /**
     * 重写此方法以改变关闭子Activity的方式
     */
    protected boolean onFinishActivityGroup() {
        // Default: a finishing child finishes the group too.
        return true;
    }

    /**
     * 根据资源ID获取View
     */
    public <T extends View> T view(int id) {
        return Util.v(this, id);
    }
}
