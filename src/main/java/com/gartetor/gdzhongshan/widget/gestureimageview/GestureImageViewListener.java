/*
 * Callbacks that report a change of scale, a change of screen position and a touch point.
 */
package com.gartetor.gdzhongshan.widget.gestureimageview;

public interface GestureImageViewListener {
    public void onScale(float dScale);
    public void onPosition(float dxScrn, float dyScrn);
    public void onTouch(float touchX, float touchY);
}
