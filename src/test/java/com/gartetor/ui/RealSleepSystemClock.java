package com.gartetor.ui;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on, so a view's animation thread that sleeps between frames
 * floods the main looper; off the main thread this one really sleeps, as on a device.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // On the main looper the paused clock's own sleep is kept, so time there only moves on and
        // nothing blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching the exception cleared the interrupt flag; setting it again lets the caller
            // still see it and stop.
            Thread.currentThread().interrupt();
        }
    }
}
