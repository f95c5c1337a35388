/*
 * Hosts a WebAppViewerFragment built from the "webViewerParams" extra, or from the "url" and
 * "title" extras when that extra is absent. With neither params nor a non-empty url, no fragment
 * is added and the container stays empty. Back presses go to the fragment while it can go back,
 * activity results are forwarded to it, and finish plays a slide-out animation.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;
import com.gartetor.document.WebViewerParams;
import com.superlib.R;

public class WebAppViewerActivity extends DefaultFragmentActivity {
    protected WebViewerParams mWebViewerParams;
    private WebAppViewerFragment mWebAppViewerFragment;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app_viewer);
        mWebViewerParams = getIntent().getParcelableExtra("webViewerParams");
        if (mWebViewerParams == null) {
        	// 没有参数对象时，用 url 和 title 构造
        	String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String title = getIntent().getStringExtra("title");
                mWebViewerParams = new WebViewerParams();
                mWebViewerParams.setUrl(url);
                mWebViewerParams.setTitle(title);
            }
        }
        
        if (mWebViewerParams != null) {
            mWebAppViewerFragment = getWebAppViewerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mWebAppViewerFragment).commit();
        }
	}
    
    /**
     * Protected, so a subclass can return a different fragment built from the same params.
     */
    protected WebAppViewerFragment getWebAppViewerFragment() {
    	return WebAppViewerFragment.newInstance(mWebViewerParams);
    }
    
    @Override
    public void onBackPressed() {
    	if (mWebAppViewerFragment != null && mWebAppViewerFragment.canGoBack()) {
    		mWebAppViewerFragment.onBackPressed();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    public void finish() {
    	super.finish();
        // Runs after super.finish so the animation applies to every close, whether from back or
        // any other finish call.
        overridePendingTransition(Res.getResourceId(this, "anim", "scale_in_left"), Res.getResourceId(this, "anim", "slide_out_right"));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (mWebAppViewerFragment != null) {
    		mWebAppViewerFragment.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
