package com.gartetor.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
 * Choosing the reader's library: lists the libraries stored on this device (refreshed when the
 * online update of the school list, UpdateSchoolManager, finishes). The one chosen becomes the
 * guest's library and is handed to the login screen; when the reader logs in there, this screen
 * ends with RESULT_OK.
 */
public class SchoolDistrictActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_LOGIN = 1;

	private final List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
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
		if (!updateSchoolManager.isLoadingOnline() && schools.isEmpty()) {
			updateSchoolManager.update();
		}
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
		List<SchoolInfo> all = SqliteSchoolsDao.getInstance(getApplicationContext()).getAll();
		schools.clear();
		names.clear();
		if (all != null) {
			schools.addAll(all);
		}
		for (SchoolInfo school : schools) {
			names.add(school.getName());
		}
		adapter.notifyDataSetChanged();
		findViewById(R.id.tvEmpty).setVisibility(schools.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolInfo school = schools.get(position);
		AreaInfo areaInfo = SqliteAreaDao.getInstance(getApplicationContext()).get(school.getAreaId());
		// the chosen library becomes the guest's; the login screen reads it from SaveLoginInfo
		SaveLoginInfo.saveUserInfo(this, "guest", "", school.getAreaId(), school.getId(), 0, "");
		SaveLoginInfo.saveMode(this, SaveLoginInfo.UNLOGIN);
		if (areaInfo != null) {
			WebInterfaces.resetInterfaces(areaInfo);
		}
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
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
