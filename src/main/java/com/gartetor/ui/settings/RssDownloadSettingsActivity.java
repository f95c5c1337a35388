/*
 * Lists the signed-in reader's downloadable collections as a multiple-choice list and writes each
 * tick or untick straight to the collections store. onCreate loads the collections for the saved
 * school id and username, keeps only the downloadable ones in channels, and fills a parallel list
 * of names, so list row i is always channels.get(i). onItemClick relies on that alignment to map a
 * clicked row back to its collection, then updates both the stored mark and the in-memory
 * readOffline value.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.school.SaveLoginInfo;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline download settings: the reader ticks the subscribed channels whose articles are
 * downloaded for reading offline (the collections' readOffline mark).
 */
public class RssDownloadSettingsActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	private SqliteCollectionsDao collectionsDao;
	/**
	 * Filtered collections in list order; each index matches the adapter's row position, which
	 * onItemClick depends on.
	 */
	private final List<RssCollectionsInfo> channels = new ArrayList<RssCollectionsInfo>();
	/**
	 * Owner key, read once in onCreate and reused by every mark update.
	 */
	private int schoolId;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_download_settings);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		schoolId = SaveLoginInfo.getSchoolId(this);
		username = SaveLoginInfo.getUsername(this);
		List<String> names = new ArrayList<String>();
		// A null result is treated as no collections, so the empty-state view is shown.
		List<RssCollectionsInfo> collections = collectionsDao.getByOwner(schoolId, username);
		if (collections != null) {
			for (RssCollectionsInfo collection : collections) {
				int type = collection.getResourceType();
				// web apps (0, 10, 15) have no articles to download
				if (type != 0 && type != 10 && type != 15
						&& !collection.getSiteId().startsWith(getString(R.string.fixed_site_id_header))) {
					channels.add(collection);
					names.add(collection.getSiteName());
				}
			}
		}
		ListView lvChannels = (ListView) findViewById(R.id.lvChannels);
		lvChannels.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvChannels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < channels.size(); i++) {
			// The starting check state comes from the stored mark: readOffline 1 is checked, any
			// other value unchecked.
			lvChannels.setItemChecked(i, channels.get(i).getReadOffline() == 1);
		}
		lvChannels.setOnItemClickListener(this);
		findViewById(R.id.tvEmpty).setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiple-choice mode the ListView toggles the row before calling this listener, so
		// the checked state read here is the new value to store.
		SparseBooleanArray checked = ((ListView) parent).getCheckedItemPositions();
		RssCollectionsInfo channel = channels.get(position);
		if (checked.get(position)) {
			collectionsDao.updateToReadOffLine(schoolId, username, channel.getSiteId());
			channel.setReadOffline(1);
		} else {
			collectionsDao.resetReadOffLine(schoolId, username, channel.getSiteId());
			channel.setReadOffline(0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
