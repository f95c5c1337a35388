package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * What a screen does on the page events of its {@link WebClient}. A link the page follows is
 * handed to {@link #onOverridUrlLoading}, which loads it (view.loadUrl) or handles it itself.
 */
public abstract class WebClientCallback {

	public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

	public abstract void onPageFinished(WebView view, String url);

	public abstract void onOverridUrlLoading(WebView view, String url);

	public abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	public abstract void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
