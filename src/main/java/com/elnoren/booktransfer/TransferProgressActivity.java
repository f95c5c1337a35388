package com.elnoren.booktransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.Res;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The books being sent and received with their progress. The notifications of FileSend and FileNotification
 * open it (action com.elnoren.booktransfer.TransferProgressActivity); it follows their broadcasts
 * "com.elnoren.showtransferprogress" (extra "pInfo"; "op" 13 progress, 12 over, 14 failed).
 */
public class TransferProgressActivity extends Activity {

	public static final String ACTION_SHOW_PROGRESS = "com.elnoren.showtransferprogress";

	/** A line for each book sent or received, by its direction and ssid, in the order they came. */
	private final Map<String, String> lines = new LinkedHashMap<String, String>();
	private ArrayAdapter<String> adapter;

	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgressInfo info = (ProgressInfo) intent.getSerializableExtra("pInfo");
			String kind = info.getTransfer_direction() == 0 ? "send" : "accept";
			int op = intent.getIntExtra("op", 13);
			String line;
			if (op == 12) {
				line = text("file_" + kind + "_over", info);
			} else if (op == 14) {
				line = text("file_" + kind + "_fail", info);
			} else {
				int percent = info.getBookSize() > 0 ? (int) (100L * info.getCurProgress() / info.getBookSize()) : 0;
				line = text("book_" + kind + "_tip", info) + " " + percent + "%";
			}
			lines.put(kind + info.getSsid(), line);
			adapter.clear();
			for (String l : lines.values()) {
				adapter.add(l);
			}
		}
	};

	private String text(String name, ProgressInfo info) {
		return getString(Res.getResourceId(this, "string", name), info.getBookTitle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		setContentView(list);
		setTitle(Res.getResourceId(this, "string", "transfer_progress_title"));
		registerReceiver(progressReceiver, new IntentFilter(ACTION_SHOW_PROGRESS));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(progressReceiver);
		super.onDestroy();
	}
}
