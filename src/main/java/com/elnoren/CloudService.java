package com.elnoren;

import android.app.IntentService;
import android.content.Intent;

import com.elnoren.reader.util.UsersUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reader's note sharing: a user's shared notes of a book are the files ssid_user.ann (and ssid_user_txt.ann) in
 * the share folder of the users' root. Operation 5 shares (share=1) or unshares the current user's notes, 4 lists the
 * users who shared notes of the book; the reader hears back through android.intent.action.CLOUD_NOTIFY
 * (cloud_notify_type 5 share_status, 2 share_list). Other operations (cloud sync) have no server here and do nothing.
 */
public class CloudService extends IntentService {
	public static final String ACTION_NOTIFY = "android.intent.action.CLOUD_NOTIFY";

	public CloudService() {
		super("CloudService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String ssid = intent.getStringExtra("ssid");
		if (ssid == null || ssid.length() == 0)
			return;
		File shareDir = new File(UsersUtil.getUsersRootDir(), "share");
		switch (intent.getIntExtra("operation", 0)) {
		case 4: {
			StringBuilder users = new StringBuilder();
			String[] names = shareDir.list();
			if (names != null) {
				for (String n : names) {
					if (n.startsWith(ssid + "_") && n.endsWith(".ann") && !n.endsWith("_txt.ann")) {
						users.append(users.length() == 0 ? "" : ",").append(n.substring(ssid.length() + 1, n.length() - 4));
					}
				}
			}
			Intent notify = new Intent(ACTION_NOTIFY);
			notify.putExtra("cloud_notify_type", 2);
			notify.putExtra("share_list", users.toString());
			sendBroadcast(notify);
			break;
		}
		case 5: {
			String user = intent.getStringExtra("user_name");
			int share = intent.getIntExtra("share", 0);
			File noteDir = new File(UsersUtil.getCurUserRootDir(), "note");
			shareDir.mkdirs();
			boolean ok = true;
			for (String suffix : new String[] { ".ann", "_txt.ann" }) {
				File mine = new File(noteDir, ssid + suffix);
				File shared = new File(shareDir, ssid + "_" + user + suffix);
				if (share == 1 && mine.exists())
					ok &= copy(mine, shared);
				else if (share != 1)
					shared.delete();
			}
			Intent notify = new Intent(ACTION_NOTIFY);
			notify.putExtra("cloud_notify_type", 5);
			notify.putExtra("share_status", ok ? share : 1 - share);
			sendBroadcast(notify);
			break;
		}
		default:
			break;
		}
	}

	private static boolean copy(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
