/*
 * Loads a web page into a panel each time the device is shaken hard. An accelerometer listener
 * registered in onResume watches for a strong reading on any axis. On a hit it unregisters itself,
 * vibrates and posts a message to the UI handler. The handler flips to the web panel, loads or
 * reloads the shake URL and schedules re-registration two seconds later. onPause cancels that
 * pending re-registration and unregisters the listener, so shakes are seen only while the activity
 * is in front. The back button and back key first step back through the web fragment's history
 * before closing.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.gdzhongshan.widget.RightFlingFinishFragmentActivity;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StringUtil;

public class ShakeActivity extends RightFlingFinishFragmentActivity {

    /**
     * The message code for a detected shake, and the only code the handler acts on.
     */
    private static final int SENSOR_SHAKE = 0xff01;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    private ViewFlipper mVfContainer;
    private FragmentManager mFragmentManager;
    private Button mBtnBack;
    private ImageView mIvHome;
    private WebAppViewerFragment mWebViewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        // Used only for the delayed re-registration; it must exist before any shake runs, because
        // the shake message handler posts to it.
        mHandler = new Handler();
        mFragmentManager = getSupportFragmentManager();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        findViews();
    }

    private void findViews() {
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.shake);
        mVfContainer = (ViewFlipper) findViewById(R.id.vfContainer);

        mBtnBack = (Button) findViewById(R.id.btnBack);
        mBtnBack.setText("");
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in web history when possible, otherwise closes the activity.
                if (mWebViewerFragment != null && mWebViewerFragment.canGoBack()) {
                    mWebViewerFragment.onBackPressed();
                } else {
                    finish();
                }
            }
        });
        mIvHome = (ImageView) findViewById(R.id.ivHome);
        mIvHome.setVisibility(View.VISIBLE);
        mIvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the two home actions fires only if it is configured, so both may fire,
                // or neither, leaving the button with no effect.
                if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
                    Intent intent = new Intent(ProductConfig.homeAction);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing home activity in the task
                    // and removes the screens above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
                    Intent intent = new Intent(ProductConfig.homeBroadcastAction);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Created on the main thread during construction, so shake messages sent from the sensor
     * callback are handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENSOR_SHAKE:
                    // Child 0 shows until the first shake; after that the flipper stays on child
                    // 1.
                    if (mVfContainer.getDisplayedChild() == 0) {
                        mVfContainer.setDisplayedChild(1);
                    }
                    loadBooks();
                    // listen for the next shake after a short pause
                    mHandler.postDelayed(mRegisterListener, 2000);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume registers again, which pairs with the unregister in onPause.
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a pending delayed re-register, so a shake just before pausing cannot re-attach
        // the listener while the activity is in the background.
        if (mHandler != null && mRegisterListener != null) {
            mHandler.removeCallbacks(mRegisterListener);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Posted two seconds after each shake, and kept in a field so onPause can remove this same
     * instance.
     */
    private Runnable mRegisterListener = new Runnable() {
        @Override
        public void run() {
            registerListener();
        }
    };

    private void registerListener() {
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Accelerometer values are in m/s², and at rest gravity alone gives about 9.8 on one
            // axis. The threshold of 19 therefore needs roughly twice gravity on some axis: a
            // reading of (2, 20.5, 3) triggers through y.
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            int medumValue = 19;
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
                // Unregistering at once means one physical shake, which spans many events, yields
                // only one load; listening resumes through mRegisterListener after 2000 ms.
                sensorManager.unregisterListener(sensorEventListener);
                Message msg = new Message();
                msg.what = SENSOR_SHAKE;
                handler.sendMessage(msg);
                // Vibrates for 300 ms as feedback.
                vibrator.vibrate(300);
            }
        }
    };

    /**
     * Assigned in onCreate and null before that, which the check in onPause allows for.
     */
    private Handler mHandler;

    /**
     * The first shake creates the fragment and attaches it; later shakes reuse it and reopen the
     * same URL with fresh params.
     */
    private void loadBooks() {
        if (mWebViewerFragment == null) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(WebInterfacesZS.SHAKE);
            mWebViewerFragment = WebAppViewerFragment.newInstance(webViewerParams);
            // commit() is asynchronous, so the fragment attaches on a later pass of the main
            // thread.
            mFragmentManager.beginTransaction().replace(R.id.webContainer, mWebViewerFragment).commit();
        } else {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(WebInterfacesZS.SHAKE);
            mWebViewerFragment.openUrl(webViewerParams);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: web history first, then the normal back handling.
        if (mWebViewerFragment != null && mWebViewerFragment.canGoBack()) {
            mWebViewerFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
