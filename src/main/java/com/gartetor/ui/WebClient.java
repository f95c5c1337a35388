/*
 * Wraps one WebView and its optional wait bar and reload notice, all found by id under a parent
 * view. The constructor turns on JavaScript and DOM storage and installs this object as the
 * WebViewClient, plus an inner WebChromeClient. Page events switch the wait bar, and on errors
 * they show the reload notice when no WebClientCallback is set. A page's file-chooser request
 * opens a chooser for files or the camera through the activity, which must answer through
 * getUploadMessage.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.superlib.R;

import java.io.File;

/**
 * Drives the WebView of a web screen (layout web_client: WebView wvContent, progress
 * pbWebClientWait, reload notice tvReload): loads pages and scripts, shows the wait bar and
 * the reload notice, lets the page pick a file to upload, and hands the page events to a
 * {@link WebClientCallback}.
 */
public class WebClient extends WebViewClient {

	/**
	 * When set, this takes over the reload notice's tap; without one the WebView simply reloads.
	 */
	public interface OnReloadListener {
		void reload();
	}

	/** request code of the file chooser: the same as WebViewer and WebAppViewerFragment test for */
	private static final int FILECHOOSER_RESULTCODE = 12;

	private Activity activity;
	private WebView webView;
	private View pbWait;
	private View vReload;
	private WebClientCallback webClientCallback;
	private OnReloadListener onReloadListener;
	private ValueCallback<Uri> uploadMessage;
	private String cameraFilePath;

	public WebClient(Activity activity) {
		// The decor view covers the whole window, so the ids are searched in the activity's full
		// layout.
		this(activity, activity.getWindow().getDecorView());
	}

	public WebClient(Activity activity, View parentView) {
		this.activity = activity;
		// wvContent must exist; pbWait and vReload may be missing and are null-checked at each
		// use.
		webView = (WebView) parentView.findViewById(R.id.wvContent);
		pbWait = parentView.findViewById(R.id.pbWebClientWait);
		vReload = parentView.findViewById(R.id.tvReload);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(this);
		webView.setWebChromeClient(new FileChooserChromeClient());

		if (vReload != null) {
			vReload.setVisibility(View.GONE);
			vReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vReload.setVisibility(View.GONE);
					// A reload listener replaces the default; otherwise the current page is
					// reloaded with the wait bar shown.
					if (onReloadListener != null) {
						onReloadListener.reload();
					} else {
						showPbWait();
						webView.reload();
					}
				}
			});
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebClientCallback(WebClientCallback webClientCallback) {
		this.webClientCallback = webClientCallback;
	}

	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.onReloadListener = onReloadListener;
	}

	public void loadUrl(String url) {
		// The notice from an earlier failure is hidden before the new page loads.
		if (vReload != null) {
			vReload.setVisibility(View.GONE);
		}
		webView.loadUrl(url);
	}

	public void executeJavaScript(String jsCode) {
		webView.evaluateJavascript(jsCode, null);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void setScaleable(boolean scaleable) {
		// The one flag switches zoom, the zoom controls and the wide viewport together.
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(scaleable);
		settings.setBuiltInZoomControls(scaleable);
		settings.setUseWideViewPort(scaleable);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/** Goes back to the first page of the history. */
	public void goBackToHome() {
		WebBackForwardList history = webView.copyBackForwardList();
		// This counts back by the current index: at index 3, steps is -3, which lands on entry 0.
		// At index 0, steps is 0 and nothing moves.
		int steps = -history.getCurrentIndex();
		if (steps < 0 && webView.canGoBackOrForward(steps)) {
			webView.goBackOrForward(steps);
		}
	}

	public void destroy() {
		// Loading is stopped first, then the WebView is destroyed; it must not be used afterwards.
		webView.stopLoading();
		webView.destroy();
	}

	public void showPbWait() {
		if (pbWait != null) {
			pbWait.setVisibility(View.VISIBLE);
		}
	}

	public void hidePbWait() {
		if (pbWait != null) {
			pbWait.setVisibility(View.GONE);
		}
	}

	public void showReloadView() {
		// The wait bar is hidden so it never shows together with the reload notice.
		hidePbWait();
		if (vReload != null) {
			vReload.setVisibility(View.VISIBLE);
		}
	}

	/** The pending answer to the page's file chooser (answered in onActivityResult for FILECHOOSER_RESULTCODE). */
	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	/** Where the camera writes a photo taken for the file chooser. */
	public String getCameraFilePath() {
		// This is set anew on each chooser request in onShowFileChooser and is null before the
		// first one.
		return cameraFilePath;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (webClientCallback != null) {
			webClientCallback.onOverridUrlLoading(view, url);
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		showPbWait();
		if (webClientCallback != null) {
			webClientCallback.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		hidePbWait();
		if (webClientCallback != null) {
			webClientCallback.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		hidePbWait();
		// A callback takes over error display completely; the reload notice appears only when none
		// is set.
		if (webClientCallback != null) {
			webClientCallback.onReceivedError(view, errorCode, description, failingUrl);
		} else {
			showReloadView();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The load is cancelled before the callback is told, so the handler it receives is already
		// answered.
		handler.cancel();
		hidePbWait();
		if (webClientCallback != null) {
			webClientCallback.onReceivedSslError(view, handler, error);
		} else {
			showReloadView();
		}
	}

	private class FileChooserChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// This is a second place to hide the bar, at 100% progress, besides onPageFinished.
			if (newProgress >= 100) {
				hidePbWait();
			}
		}

		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// An earlier pending request is answered with null first, so the page is not left
			// waiting when a new request replaces it.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
			}
			// This adapts the single-Uri answer from the activity to the array the WebView
			// expects: null stays null, and a Uri becomes a one-element array.
			uploadMessage = new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				}
			};

			File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// getExternalFilesDir gives null when external storage is unavailable; the internal
			// files directory is used then.
			if (dir == null) {
				dir = activity.getFilesDir();
			}
			// The file is named after the current time in milliseconds plus .jpg, and the path is
			// kept so the activity can read the photo afterwards.
			cameraFilePath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));

			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.setType("*/*");
			Intent chooser = Intent.createChooser(pick, null);
			// The chooser offers any openable file and adds the camera capture as an extra choice.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
			try {
				activity.startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
			} catch (ActivityNotFoundException e) {
				// With no app to start, the pending answer is dropped, and false tells the WebView
				// the request was not handled.
				uploadMessage = null;
				return false;
			}
			return true;
		}
	}
}
