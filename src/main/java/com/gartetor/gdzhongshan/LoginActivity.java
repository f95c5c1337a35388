package com.gartetor.gdzhongshan;

import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;

/**
 * The Zhongshan Library's login screen: the general one, signing in to the app's own library
 * (school_id, area_id) when the reader has chosen no other.
 */
public class LoginActivity extends com.gartetor.ui.LoginActivity {

	@Override
	protected SchoolInfo getSchoolInfo() {
		SchoolInfo school = super.getSchoolInfo();
		return school != null ? school
				: SqliteSchoolsDao.getInstance(this).get(Integer.parseInt(getString(R.string.school_id)));
	}

	@Override
	protected AreaInfo getAreaInfo() {
		AreaInfo area = super.getAreaInfo();
		return area != null ? area
				: SqliteAreaDao.getInstance(this).get(Integer.parseInt(getString(R.string.area_id)));
	}
}
