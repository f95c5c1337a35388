package com.gartetor.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the reader's library: first an area, then one of its libraries, from those stored on this
 * device (the school list is brought up to date online, by UpdateSchoolManager, each time this screen
 * opens, and shown again when that finishes). The library chosen becomes the guest's and is handed to
 * the login screen; when the reader logs in there, this screen ends with RESULT_OK.
 */
public class SchoolDistrictActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_LOGIN = 1;

	private final List<AreaInfo> areas = new ArrayList<AreaInfo>();
	private final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	/** The area whose libraries are shown, or null while the areas are shown. */
	private AreaInfo area;
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_district);
		ListView lvSchools = (ListView) findViewById(R.id.lvSchools);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lvSchools.setAdapter(adapter);
		lvSchools.setOnItemClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadSchools();

		UpdateSchoolManager updateSchoolManager = UpdateSchoolManager.getInstance(this);
		updateSchoolManager.update();
		if (updateSchoolManager.isLoadingOnline()) {
			updateSchoolManager.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
				@Override
				public void onUpdateComplete() {
					if (!destroyed) {
						loadSchools();
					}
				}
			});
		}
	}

	private void loadSchools() {
		names.clear();
		areas.clear();
		schools.clear();
		if (area == null) {
			List<AreaInfo> all = SqliteAreaDao.getInstance(getApplicationContext()).getAll();
			if (all != null) {
				areas.addAll(all);
			}
			for (AreaInfo a : areas) {
				names.add(a.getName());
			}
			((TextView) findViewById(R.id.tvTitle)).setText(R.string.select_school);
		} else {
			List<SchoolInfo> all = SqliteSchoolsDao.getInstance(getApplicationContext()).getByAreaId(area.getId());
			if (all != null) {
				schools.addAll(all);
			}
			for (SchoolInfo school : schools) {
				names.add(school.getName());
			}
			((TextView) findViewById(R.id.tvTitle)).setText(area.getName());
		}
		adapter.notifyDataSetChanged();
		findViewById(R.id.tvEmpty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (area == null) {
			area = areas.get(position);
			loadSchools();
			return;
		}
		SchoolInfo school = schools.get(position);
		AreaInfo areaInfo = area;
		// the chosen library becomes the guest's; the login screen reads it from SaveLoginInfo
		SaveLoginInfo.saveUserInfo(this, "guest", "", school.getAreaId(), school.getId(), 0, "");
		SaveLoginInfo.saveMode(this, SaveLoginInfo.UNLOGIN);
		WebInterfaces.resetInterfaces(areaInfo);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("schoolInfo", school);
		intent.putExtra("areaInfo", areaInfo);
		intent.putExtra("isFromSelectSchoolActivity", true);
		startActivityForResult(intent, REQUEST_LOGIN);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (area != null) {
			area = null;
			loadSchools();
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
