/*
 * Base activity that starts at most one background thread per instance, runs process on it, and
 * posts the returned code back through a main-looper handler. A RuntimeException thrown in process
 * counts as result 0.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.DefaultActivity;
import com.superlib.R;

/**
 * 显示“正在加载”的过渡页面：子类在 onCreate 中调用 loading()，process() 在后台线程上运行，
 * 结束后页面关闭；process() 的返回值不为 0 时作为本页面的结果码交给调用者。
 */
public abstract class LoadingActivity extends DefaultActivity {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Thread loadingThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_path);
	}

	/** 在后台开始处理 */
	protected void loading() {
		// Repeat calls do nothing once the thread exists.
		if (loadingThread != null) {
			return;
		}
		final Intent intent = getIntent();
		loadingThread = new Thread("LoadingActivity") {
			@Override
			public void run() {
				int result = 0;
				try {
					result = process(intent);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// The result is copied into a final local so that the posted Runnable can capture
				// it.
				final int resultCode = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onProcessFinished(resultCode);
					}
				});
			}
		};
		loadingThread.start();
	}

	/** 后台处理：返回 0 表示没有要交给调用者的结果 */
	protected abstract int process(Intent intent);

	private void onProcessFinished(int result) {
		// If the activity is already finishing, the late result is dropped.
		if (isFinishing()) {
			return;
		}
		// A result of 0 leaves the caller's default result code untouched.
		if (result != 0) {
			setResult(result);
		}
		finish();
	}
}
