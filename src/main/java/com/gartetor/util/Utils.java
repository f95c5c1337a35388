/*
 * Provides small Android helpers. Two of them scan the running tasks for the first one whose top
 * activity belongs to a given package, and one reads a whole stream into a single string.
 */
package com.gartetor.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Utils {

	public static ActivityManager.RunningTaskInfo getAppTaskInfo(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);      
		// getRunningTasks returns at most 100 tasks, so a package whose task lies beyond that is
		// reported as absent. Newer platform versions also limit which tasks this call reveals.
		List<ActivityManager.RunningTaskInfo>taskList = am.getRunningTasks(100);      
		for (ActivityManager.RunningTaskInfo task : taskList) {   
			if (task.topActivity.getPackageName().equals(packageName)) {  
				return task;
			}      
		}
		// Returns null when no listed task's top activity matches, so callers must check for it.
		return null;
	}
	
	public static ComponentName getAppTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);      
		List<ActivityManager.RunningTaskInfo>taskList = am.getRunningTasks(100);      
		for (ActivityManager.RunningTaskInfo task : taskList) {   
			if (task.topActivity.getPackageName().equals(packageName)) {  
				// Runs the same scan as getAppTaskInfo but returns only the top component of the
				// first match.
				return task.topActivity;
			}      
		}
		return null;
	}

	public static String getStringFromInputStream(InputStream inStream){
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		String temp = null;
		try {
			// readLine drops line terminators, so "a\nb" comes back as "ab". Decoding uses the
			// platform default charset.
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				// Both the reader and inStream are closed even after a read error, and in that
				// case the text read so far is returned. The caller must not use inStream
				// afterwards.
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

}
