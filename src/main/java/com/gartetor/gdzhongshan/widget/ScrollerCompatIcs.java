/*
 * Isolates Scroller.getCurrVelocity, added in API 14, behind TargetApi so lint accepts the call.
 */
package com.gartetor.gdzhongshan.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }

}
