package com.elnoren.core;

import android.content.Context;

/**
 * Looks up resource ids by type and name in the application's package.
 */
public final class Res {

    private Res() {
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
