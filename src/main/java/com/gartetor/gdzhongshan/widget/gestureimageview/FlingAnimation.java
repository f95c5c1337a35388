/*
 * Produces a decaying fling. Each update turns the current velocity, in units per second, into a
 * displacement for the elapsed milliseconds and reports it to the listener. It then shrinks both
 * velocity components by a constant factor and reports completion once the motion falls to the
 * threshold.
 */
package com.gartetor.gdzhongshan.widget.gestureimageview;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private FlingAnimationListener listener;

    private float factor = 0.95f;
    private float threshold = 10;

    @Override
    public boolean update(GestureImageView view, long timeElapsed){
        // The displacement uses the velocity before this frame's decay: 2000 per second over 16 ms
        // gives 32.
        float dx = velocityX * (timeElapsed / 1000f);
        float dy = velocityY * (timeElapsed / 1000f);

        velocityX *= factor;
        velocityY *= factor;

        // Motion stops once either axis reaches 10 or less, so a fling with zero vertical velocity
        // ends after its first frame.
        boolean motionContinue = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold ? true : false;
        if (listener != null){
            listener.onMove(dx, dy);
            if (!motionContinue){
                listener.onComplete();
            }
        }
        return motionContinue;
    }

    public void setVelocityX(float velocityX){
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY){
        this.velocityY = velocityY;
    }

    public void setFactor(float factor){
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener){
        this.listener = listener;
    }
}
