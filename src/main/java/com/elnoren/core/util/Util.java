/*
 * Casts findViewById's result to whatever type the caller assigns it to. The cast is unchecked, so
 * a wrong type fails with ClassCastException at the call site.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

/**
 * View lookup helpers; book helpers extend it.
 */
public class Util {

    @SuppressWarnings("unchecked")
    public static <T extends View> T v(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T v(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
