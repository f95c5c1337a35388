package com.gartetor;

import android.content.Context;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.statistics.StatisticsCallBack;

/**
 * Statistics records belong to the user and school that are logged in.
 */
public class StatisticsCallBackImpl implements StatisticsCallBack {

	/**
	 * Both values come from SaveLoginInfo on every call; this class caches nothing, so a new login
	 * shows in the next record.
	 */
	@Override
	public String getUsername(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}
}
