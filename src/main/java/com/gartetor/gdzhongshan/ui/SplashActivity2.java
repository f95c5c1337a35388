/*
 * Shows an image splash as a ViewFlipper of SplashView pages, each with its own progress timer,
 * and closes when the sequence ends. Only the page being shown has its timer started; moving to
 * another page clears the old page's progress and restarts the new one at zero. Pages advance when
 * a view reports showNext or the user flings left, and go back when the user flings right. Passing
 * the last page, back press, a launch broadcast or an empty image list each call launch, which
 * clears the current progress and finishes without starting another activity.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.elnoren.core.DefaultActivity;
import com.gartetor.gdzhongshan.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity2 extends DefaultActivity {
    private static final String TAG = SplashActivity2.class.getSimpleName();
    /**
     * Same value as SplashActivity's constant, so a broadcast sent by either one's pages reaches
     * whichever receiver is registered.
     */
    public static final String ACTION_BR_LAUNCH_GARTETOR = "action_br_launch_gartetor";

    private ArrayList<String> mImgList;
    private ViewFlipper mVfContainer;
    private List<SplashView> mSplashViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        registerLauncnBoradcastReceiver();
        // onGestureListener is a field set up during construction, so it is ready when used here.
        mGestureDetector = new GestureDetector(this, onGestureListener);
        mImgList = getIntent().getStringArrayListExtra("imgList");
        mVfContainer = (ViewFlipper) findViewById(R.id.vfContainer);
        // Pages fade in and out as showNext and showPrevious switch between them.
        mVfContainer.setInAnimation(this, android.R.anim.fade_in);
        mVfContainer.setOutAnimation(this, android.R.anim.fade_out);
        mSplashViewList = new ArrayList<>();
        if (mImgList == null || mImgList.isEmpty()) {
            launch();
        } else {
            for (int i = 0; i < mImgList.size(); i++) {
                // Each view is told the page count and its own index.
                SplashView splashView = new SplashView(this, mImgList.get(i), "", "", new SplashListener(), mImgList.size(), i);
                mSplashViewList.add(splashView);
            }
            for (SplashView splashView : mSplashViewList) {
                mVfContainer.addView(splashView.getView());
            }
            if (!mSplashViewList.isEmpty()) {
                // Only the first page's timer starts here; the others start when they are shown.
                mSplashViewList.get(0).startTimer();
            }
        }
    }

    private void launch() {
        stopSplash();
        finish();
    }

    private void stopSplash() {
        if (mSplashViewList != null && !mSplashViewList.isEmpty()) {
            // Timers are started only for the page being shown and cleared when it is left, so
            // only the displayed page needs clearing.
            SplashView splashView = mSplashViewList.get(mVfContainer.getDisplayedChild());
            splashView.clearProgress();
        }
    }

    public void registerLauncnBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BR_LAUNCH_GARTETOR);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BR_LAUNCH_GARTETOR)) {
                launch();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the splash the same way finishing the last page does.
        launch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
    }

    private class SplashListener implements SplashView.GeneralSplashListener {

        @Override
        public void showNext(int totalPage, int currentPage) {
            // The arguments are ignored; advancing uses the flipper's own position.
            showNextSplash();
        }

        @Override
        public void pageDown() {
            // Routed through the broadcast, which mBroadcastReceiver turns into launch.
            Intent intent = new Intent(ACTION_BR_LAUNCH_GARTETOR);
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here, so flings are detected wherever
        // pages do not handle touch themselves.
        return mGestureDetector.onTouchEvent(event);
    }

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal distance counts; velocity and vertical movement are ignored.
            float x = e2.getX() - e1.getX();
            float slipping_x = x;
            // Movements under 100 px are consumed but ignored: an 80 px fling does nothing.
            if (Math.abs(slipping_x) < 100) {
                return true;
            }

            // A positive distance means the finger moved right, which shows the previous page.
            if (slipping_x > 0) {
                showPreviousSplash();
            } else if (slipping_x < 0) {
                showNextSplash();
            }
            return true;
        }
    };

    private void showNextSplash() {
        // On the last page, for example child 2 of 3, 2 + 1 equals 3, so it calls launch instead
        // of wrapping around.
        if (mVfContainer.getDisplayedChild() + 1 == mVfContainer.getChildCount()) {
            launch();
        } else {
            // Order matters here: clear the current page before showNext changes the displayed
            // child, then look up the new page by the updated index.
            SplashView splashView = mSplashViewList.get(mVfContainer.getDisplayedChild());
            splashView.clearProgress();
            mVfContainer.showNext();
            SplashView nextSplashView = mSplashViewList.get(mVfContainer.getDisplayedChild());
            nextSplashView.setSplashProgress(0);
            nextSplashView.startTimer();
            nextSplashView.checkLoadingStatus();
        }
    }

    private void showPreviousSplash() {
        // There is no first-page check; the flipper wraps around, so flinging right on page 0
        // shows the last page and starts its timer.
        SplashView splashView = mSplashViewList.get(mVfContainer.getDisplayedChild());
        splashView.clearProgress();
        mVfContainer.showPrevious();
        SplashView nextSplashView = mSplashViewList.get(mVfContainer.getDisplayedChild());
        nextSplashView.setSplashProgress(0);
        nextSplashView.startTimer();
        nextSplashView.checkLoadingStatus();
    }
}
