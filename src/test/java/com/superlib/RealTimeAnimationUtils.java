package com.superlib;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's clock stands still while the main looper idles, so a view that scrolls by posting itself again at
 * once (a gallery's fling, a cover flow's turn) would never end: animation time here also moves with real time.
 */
@Implements(AnimationUtils.class)
public class RealTimeAnimationUtils {

    private static final long START = System.nanoTime();

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // Uptime plus elapsed real time: for example, 2.5 s of real time adds 2500 ms even while
        // the looper clock stands still.
        return SystemClock.uptimeMillis() + (System.nanoTime() - START) / 1000000;
    }
}
