/*
 * Runs a paged slideshow of images whose addresses arrive in the "imgList" intent extra, then
 * opens MainActivity. Each address becomes a GeneralSplashHandler whose fragment the pager shows.
 * A Roller posted every five seconds advances the page, and each page change, by timer or by
 * swipe, cancels the pending Roller and posts a new one. Paging past the last image, a launch
 * broadcast or an empty list each go through launch, which stops the timer, starts MainActivity
 * and finishes with a fade. A page's pause callback toggles the timer through the shared mPause
 * flag.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.gdzhongshan.GarteTorGDZhongShanApplication;
import com.gartetor.gdzhongshan.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends DefaultFragmentActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Broadcast action that makes this activity launch; SplashListener.pageDown sends it.
     */
    public static final String ACTION_BR_LAUNCH_GARTETOR = "action_br_launch_gartetor";

    String im0 = "http://a.hiphotos.baidu.com/image/w%3D2048/sign=bddfc004e7dde711e7d244f693d7cf1b/18d8bc3eb13533faea36e32faad3fd1f41345b2a.jpg";
    String im1 = "http://f.hiphotos.baidu.com/image/w%3D2048/sign=ad1aebdc56e736d158138b08af684fc2/9358d109b3de9c82c44c5c8f6e81800a19d84380.jpg";
    String im2 = "http://a.hiphotos.baidu.com/image/w%3D2048/sign=e906ec21b251f819f125044aee8c4aed/908fa0ec08fa513df68306d43f6d55fbb2fbd98b.jpg";
    String im3 = "http://c.hiphotos.baidu.com/image/w%3D2048/sign=f9f539e88f1001e94e3c130f8c367aec/8cb1cb1349540923876d137f9058d109b3de49ae.jpg";

    private ArrayList<String> mImgList;
    private Handler mHandler;
    private ViewPager mVpContainer;
    private Roller mRoller;
    /**
     * Index of the page shown; onPageSelected keeps it in step with the pager and Roller advances
     * it.
     */
    private int mCurrentItemIndex = 0;
    /**
     * While true, Roller runs do nothing; back press sets it and pause() toggles it.
     */
    private boolean mPause = false;
    /**
     * Time each page stays before the next advance, in milliseconds.
     */
    private long mDelayMillis = 5 * 1000;
    private List<AbsSplashHandler> mSplashHandlerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before any launch path, so the unregister in onDestroy has a receiver to
        // remove even when the activity finishes at once.
        registerLauncnBoradcastReceiver();
        mImgList = getIntent().getStringArrayListExtra("imgList");
        mHandler = new Handler();
        mVpContainer = (ViewPager) findViewById(R.id.vpContainer);
        mSplashHandlerList = new ArrayList<>();
        // A missing or empty extra skips the slideshow entirely.
        if (mImgList == null || mImgList.isEmpty()) {
            launch();
        } else {
            for (int i = 0; i < mImgList.size(); i++) {
                // One handler per address, in list order, each with its own listener.
                mSplashHandlerList.add(new GeneralSplashHandler(0, mImgList.get(i), "", "", new SplashListener()));
            }
            SplashAdapter adapter = new SplashAdapter(getSupportFragmentManager(), mSplashHandlerList);
            mVpContainer.setAdapter(adapter);
            // Schedules the first advance away from page 0.
            startRoll();
            mVpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Any page change restarts the five-second wait from the new page, so a swipe
                    // gives that page its full time.
                    mCurrentItemIndex = position;
                    mHandler.removeCallbacks(mRoller);
                    startRoll();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void startRoll() {
        // A new Roller is made each time; mRoller always holds the latest one, so removeCallbacks
        // can cancel it.
        mRoller = new Roller();
        mHandler.postDelayed(mRoller, mDelayMillis);
    }

    private void launch() {
        // Null when the list was empty, because then no Roller was ever posted.
        if (mRoller != null) {
            mHandler.removeCallbacks(mRoller);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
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
        // Stops the slideshow and quits through the application's exit instead of opening
        // MainActivity; mPause also makes any Roller posted later do nothing.
        mHandler.removeCallbacks(mRoller);
        mPause = true;
        ((GarteTorGDZhongShanApplication) getApplication()).exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so the exit uses a fade instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A Roller does not post itself again: setCurrentItem fires onPageSelected, which schedules
     * the next one. For example, with 3 pages, an index of 2 becomes 3, which is not below 3, so
     * it calls launch.
     */
    private class Roller implements Runnable {
        @Override
        public void run() {
            if (!mPause) {
                mCurrentItemIndex++;
                if (mCurrentItemIndex < mVpContainer.getAdapter().getCount()) {
                    mVpContainer.setCurrentItem(mCurrentItemIndex);
                } else {
                    launch();
                }
            }
        }
    }

    /**
     * Builds each page's fragment by asking that page's handler with the page index; pages out of
     * range are destroyed and only their state is kept.
     */
    private class SplashAdapter extends FragmentStatePagerAdapter {
        private List<AbsSplashHandler> mSplashHandlerList;

        public SplashAdapter(FragmentManager fm, List<AbsSplashHandler> splashHandlerList) {
            super(fm);
            mSplashHandlerList = splashHandlerList;
        }

        @Override
        public Fragment getItem(int position) {
            return mSplashHandlerList.get(position).getFragment(position);
        }

        @Override
        public int getCount() {
            return mSplashHandlerList.size();
        }
    }

    private class SplashListener implements GeneralSplashFragment.GeneralSplashListener {
        @Override
        public void pageDown() {
            // Goes through the broadcast rather than calling launch directly, so the receiver
            // registered in onCreate does the launching.
            Intent intent = new Intent(ACTION_BR_LAUNCH_GARTETOR);
            sendBroadcast(intent);
        }

        @Override
        public void pause() {
            // Each call flips the state: the first cancels the pending advance, and the next one
            // resumes with a full five-second delay rather than the time that was left.
            if (mPause) {
                mPause = false;
                startRoll();
            } else {
                mHandler.removeCallbacks(mRoller);
                mPause = true;
            }
        }
    }
}
