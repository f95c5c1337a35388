/*
 * Loads the first page of micro videos from the media server on a background task and lists their
 * names; tapping a row hands the matching URL to the device's video player. names and urls are
 * parallel lists: entry i of one belongs to entry i of the other, and the adapter shows names
 * directly. The background run fills its own local lists, and onPostExecute copies them into the
 * shown lists and refreshes the adapter.
 */
package com.gartetor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The micro videos channel: lists the micro videos of the media server
 * (WebInterfaces.MICROVIDEO_BYCATA: {"result":1,"msg":{"list":[{"videoname":..,"videourl":..}]}})
 * and plays the one chosen with the device's video player.
 */
public class TittleVideoActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	/**
	 * This size is formatted into the request together with page number 1, so at most the first 20
	 * videos are asked for.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * This is the adapter's backing list; it changes only in onPostExecute, which then calls
	 * notifyDataSetChanged.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> urls = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private View pbLoading;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tittle_video);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pbLoading = findViewById(R.id.pbLoading);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ListView lvVideos = (ListView) findViewById(R.id.lvVideos);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lvVideos.setAdapter(adapter);
		lvVideos.setOnItemClickListener(this);
		loadVideos();
	}

	private void loadVideos() {
		// The local lists keep the background thread away from the adapter's list while it is on
		// screen.
		final List<String> loadedNames = new ArrayList<String>();
		final List<String> loadedUrls = new ArrayList<String>();
		// The wait indicator shows during the load, and the empty notice stays hidden until the
		// result is known.
		pbLoading.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				String json = NetUtil.getString(String.format(WebInterfaces.MICROVIDEO_BYCATA, 1, PAGE_SIZE));
				// No answer, a result other than 1, or a parse exception all leave the local lists
				// empty.
				if (json == null) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(json);
					if (jobj.optInt("result") != 1) {
						return;
					}
					JSONArray list = jobj.getJSONObject("msg").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						// Entries that are not objects are skipped for both lists at once, so
						// names and urls stay aligned.
						JSONObject video = list.optJSONObject(i);
						if (video != null) {
							loadedNames.add(video.optString("videoname"));
							loadedUrls.add(video.optString("videourl"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				pbLoading.setVisibility(View.GONE);
				names.clear();
				names.addAll(loadedNames);
				urls.clear();
				urls.addAll(loadedUrls);
				adapter.notifyDataSetChanged();
				// For example, a list of 0 entries or a failed request leaves names empty and
				// shows tvEmpty instead of rows.
				if (names.isEmpty()) {
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(urls.get(position)), "video/*");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no app can take the intent, a toast is shown and the exception goes no further.
			ToastManager.showTextToast(this, R.string.no_video_player);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
