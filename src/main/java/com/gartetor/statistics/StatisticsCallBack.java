/*
 * Lets the host app supply the user name and school id that each statistics record is tagged with.
 */
package com.gartetor.statistics;

import android.content.Context;

/**
 * 由应用提供统计记录所属的当前用户。
 */
public interface StatisticsCallBack {

	String getUsername(Context context);

	int getSchoolId(Context context);
}
