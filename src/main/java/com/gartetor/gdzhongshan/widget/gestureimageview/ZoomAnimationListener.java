/*
 * Callbacks for zoom steps, giving the new scale and screen offset, and for completion.
 */
package com.gartetor.gdzhongshan.widget.gestureimageview;

public interface ZoomAnimationListener {
    public void onZoom(float newScale, float dScreenX, float dScreenY);
    public void onComplete();
}
