/*
 * A single callback that receives the new position of a moving animation.
 */
package com.gartetor.gdzhongshan.widget.gestureimageview;

public interface MoveAnimationListener {
    public void onMove(float newX, float newY);
}
