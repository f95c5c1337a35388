/*
 * One shared instance becomes the default handler for uncaught exceptions once init has run. It
 * keeps the handler it replaced, writes a report file for each crash, and then passes the
 * exception on. init must run before any crash can be caught, because the report needs the
 * context.
 */
package com.gartetor;

import android.content.Context;
import android.os.Build;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception, with the device and app version,
 * to homeFolder/crash/, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init again does not install the handler over itself, which would lose the
		// earlier handler and hand each crash back to itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing, errors included, is only logged, so the call to the earlier
		// handler still runs.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			L.e(TAG, "saving the crash report failed: " + t);
		}
		// When there is no earlier handler, the exception stops here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		// Falls back to the app's files folder when the home folder is not set; if the folder
		// cannot be made, no report is written.
		File dir = ConstantModule.homeFolder != null ? new File(ConstantModule.homeFolder, "crash")
				: new File(context.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// File names have one-second resolution, so a second crash in the same second overwrites
		// the first report.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
		try {
			String versionName = "";
			// A failed lookup leaves the version empty rather than losing the whole report.
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
			pw.println("version=" + versionName);
			pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", release=" + Build.VERSION.RELEASE);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
