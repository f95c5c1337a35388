/*
 * Builds and shows a message dialog at once. The OK button has a null listener, so pressing it
 * only dismisses the dialog.
 */
package com.elnoren.core.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a plain message dialog with an OK button.
 */
public final class AlertDialogUtil {

    private AlertDialogUtil() {
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Both arguments are string resource ids, not text.
     */
    public static void alert(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
