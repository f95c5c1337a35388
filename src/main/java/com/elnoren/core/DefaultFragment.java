/*
 * Base fragment whose view lookups search the hosting activity, plus back-press hooks that a
 * container can query.
 */
package com.elnoren.core;

import android.view.View;

import com.elnoren.core.util.Util;

import roboguice.fragment.RoboFragment;

/**
 * Fragment module:<br>
 * 默认Fragment<br>
 */
public class DefaultFragment extends RoboFragment {
    public <T extends View> T view(int id) {
        return Util.v(getActivity(), id);
    }

    public <T extends View> T view(View parent, int id) {
        return Util.v(parent, id);
    }

    /**
     * 根据资源ID在所属Activity中获取View
     */
    public <T extends View> T findViewById(int viewId) {
        // Searches the whole activity, not only this fragment's own view.
        return this.view(viewId);
    }

    /**
     * 监听返回事件回调
     */
    public void onBackPressed() {
    }

    /**
     * 能否接收后退事件
     */
    public boolean canGoBack() {
        // By default this fragment does not consume back presses.
        return false;
    }
}
