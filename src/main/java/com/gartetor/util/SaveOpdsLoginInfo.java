/*
 * Persists a single username and password pair in a private SharedPreferences file; each save
 * overwrites the previous pair.
 */
package com.gartetor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveOpdsLoginInfo {
	public static String OPDS_SHUCANG_SOURCE = "书仓";
	private static String SHUCANGFILENAME = "opds_shucang_login_info";
	private static String USERNAME = "username";
	private static String PASSWORD = "passwd";

	public static void saveOpdsShucangLoginInfo(Context context,String username,String passwd){
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		sp.edit().putString(USERNAME, username)
						.putString(PASSWORD, passwd)
						.commit();
	}
	
	public static String[] getOpdsShucangLoginInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		// A missing or empty username yields null instead of an array, so callers must check for
		// it. Otherwise the result is {username, password}, with the password defaulting to an
		// empty string.
		if(sp != null && !sp.getString(USERNAME, "").equals("")){
			return new String[]{sp.getString(USERNAME, ""),sp.getString(PASSWORD, "")};
		}
		return null;
	}
}
