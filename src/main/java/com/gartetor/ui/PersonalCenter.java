/*
 * Lists the borrowing-information pages passed in the "pcInfo" extra by their show names, and
 * opens the tapped one in BorrowingInformationWebViewer with its URL and name. The names list is
 * built in the same order as pcInfoList, so a row's position is also its index in pcInfoList.
 * Back, from the button or the system key, goes through onBackPressed and plays the
 * slide-out-bottom animation.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.PersonalCenterInfo;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the library's borrowing-information pages (extra "pcInfo": PersonalCenterInfo list);
 * choosing one opens it.
 */
public class PersonalCenter extends DefaultActivity implements AdapterView.OnItemClickListener {

	private List<PersonalCenterInfo> pcInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		pcInfoList = getIntent().getParcelableArrayListExtra("pcInfo");
		// A missing extra leaves an empty list, so the screen shows no rows instead of failing on
		// null.
		if (pcInfoList == null) {
			pcInfoList = new ArrayList<PersonalCenterInfo>();
		}
		List<String> names = new ArrayList<String>();
		for (PersonalCenterInfo info : pcInfoList) {
			names.add(info.getShowName());
		}
		ListView lvLinks = (ListView) findViewById(R.id.lvLinks);
		lvLinks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvLinks.setOnItemClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes pcInfoList directly; this holds because the adapter has exactly one
		// name per info, in the same order.
		PersonalCenterInfo info = pcInfoList.get(position);
		Intent intent = new Intent(this, BorrowingInformationWebViewer.class);
		intent.putExtra("url", info.getOpaclendurl());
		intent.putExtra("title", info.getShowName());
		startActivity(intent);
		// This is called right after startActivity so the animation applies to that transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
