/*
 * Base activity that shows a web page through a WebClient and routes URL loads and script calls
 * through a handler. onCreate fixes the order: layout, views, web client, the setWebClient hook,
 * gesture detector, then the first load from the url extra unless cancelLoad4Create is set. Back
 * presses step back through web history before finishing, and touches reach the gesture detector
 * before normal dispatch.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;

public class WebViewer extends DefaultActivity {

	protected static final int LOAD_URL = 1;
	protected static final int EXECUTE_JS = 2;
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	
	public static final int FILECHOOSER_RESULTCODE = 12;

	protected WebClient webClient;

	protected String url;
	
	//第一次创建界面不用加载网页
	protected boolean cancelLoad4Create;

    protected GestureDetector gestureDetector;
	
	private final String TAG = WebViewer.class.getSimpleName();

	/**
	 * Bound to the thread that builds the activity, so loads and scripts queued from other threads
	 * run there in the order they were posted.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_URL:
				webClient.loadUrl((String)msg.obj);
				break;
			case EXECUTE_JS:
				webClient.executeJavaScript((String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		
		webClient = new WebClient(this);
		setWebClient();
        setGestureDetector();
		if(!cancelLoad4Create){
			getUrl();
		}
	}

    public void setWebClient(){

    }

    public void setGestureDetector(){
        gestureDetector = new GestureDetector(this, new MyGestureListener(this){
            @Override
            public void onFling2RightDetected() {
                AnimationHelper.finishWithAnimation(WebViewer.this);
            }
        });
    }

    protected void setContentLayout() {
		setContentView(Res.getResourceId(this, "layout", "webviewer"));
	}
	
	protected void getUrl() {
		url = getIntent().getStringExtra("url");
		loadUrl(url);
	}
	
	/**
	 * Queued rather than run directly, so it can be called from any thread and runs after the
	 * current callback returns.
	 */
	protected void loadUrl(String url) {
		handler.obtainMessage(LOAD_URL, url).sendToTarget();
	}
	
	protected void executeJavaScript(String jsCode) {
		handler.obtainMessage(EXECUTE_JS, jsCode).sendToTarget();
	}
	
	protected void injectViews() {
	}
	
	protected void onBackBtnPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
		}	
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume");
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture the detector consumes stops normal dispatch, so views never receive that
        // event.
        return gestureDetector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
	public void onBackPressed() {
		onBackBtnPressed();
	}
	
	@Override
	protected void onDestroy() {
		L.i(TAG, "onDestroy");
		super.onDestroy();
		webClient.destroy();
	}
}
