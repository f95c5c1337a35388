/*
 * Callbacks for a fling: a displacement for each frame, then a completion notice.
 */
package com.gartetor.gdzhongshan.widget.gestureimageview;

public interface FlingAnimationListener {
    public void onMove(float dx, float dy);
    public void onComplete();
}
