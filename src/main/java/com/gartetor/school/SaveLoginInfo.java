/*
 * Keeps the login mode, the current user's account and profile fields, avatar paths and a few
 * counters in one private SharedPreferences file. Static getters and savers open that file on
 * every call. Each save commits synchronously, and each getter supplies its own default when the
 * key is missing, so callers can read before anything was stored. The four mode constants stand
 * for guest, online, saved-but-offline and offline-with-cookie states.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.imagecache.util.PathUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录状态与当前用户信息，保存在SharedPreferences中。
 */
public class SaveLoginInfo {

	/** 未登录（游客） */
	public static final int UNLOGIN = 0;
	/** 已在线登录 */
	public static final int LOGIN_ONLINE = 1;
	/** 保存了账号，尚未在线登录 */
	public static final int LOGIN_OFFLINE = 2;
	/** 已登录过、有cookie，但当前没有网络 */
	public static final int LOGIN_OFFLINE_HASCOOKIE = 3;

	/**
	 * All keys below live in this one file; renaming the file or a key leaves stored values
	 * unreadable, and the getters fall back to their defaults.
	 */
	private static final String FILE_NAME = "login_info";
	/**
	 * This is the default user name, so an unset name and a guest saved by name read the same and
	 * share avatar file names.
	 */
	private static final String GUEST = "guest";

	private static final String MODE = "mode";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String AREA_ID = "areaId";
	private static final String SCHOOL_ID = "schoolId";
	private static final String PHONE_NUMBER = "phoneNumber";
	private static final String EMAIL = "email";
	private static final String NAME = "name";
	private static final String DEPARTMENT = "department";
	private static final String NAME_EDITABLE = "nameEditable";
	private static final String EMAIL_EDITABLE = "emailEditable";
	private static final String PHONE_EDITABLE = "phoneEditable";
	private static final String DEPARTMENT_EDITABLE = "departmentEditable";
	private static final String AVATAR_URL = "avatarUrl";
	private static final String MINI_AVATAR_URL = "miniAvatarUrl";
	private static final String UID = "uid";
	private static final String LOGIN_RESULT = "loginResult";
	private static final String VERSION_CODE = "schoolsVersionCode";
	private static final String FEEDBACK_LAST_LOAD_ID = "feedbackLastLoadId";
	private static final String FEEDBACK_UNREAD_COUNT = "feedbackUnReadCount";
	private static final String FEEDBACK_MARK_FAILED_ID = "feedbackMsgMarkFailedId";
	private static final String MESSAGE_CENTER_UNREAD_COUNT = "messageCenterUnReadCount";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit() writes to disk before returning, and its result is ignored. Each helper call is a
	 * separate commit, so two saves are not applied together.
	 */
	private static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Returns UNLOGIN when nothing has been saved.
	 */
	public static int getMode(Context context) {
		return getPreferences(context).getInt(MODE, UNLOGIN);
	}

	/**
	 * Stores one of the four mode constants; any other int is stored as given.
	 */
	public static void saveMode(Context context, int mode) {
		putInt(context, MODE, mode);
	}

	/**
	 * 游客或注销时保存账号：用户名、密码、学校ID、邮箱，电话清零
	 */
	public static void saveUserInfo(Context context, String username, String password, long schoolId, String email) {
		// All five keys go in one commit, with the long school id narrowed to int. The area id is
		// not written, so any earlier area id stays.
		getPreferences(context).edit()
			.putString(USERNAME, username)
			.putString(PASSWORD, password)
			.putInt(SCHOOL_ID, (int) schoolId)
			.putLong(PHONE_NUMBER, 0)
			.putString(EMAIL, email)
			.commit();
	}

	public static void saveUserInfo(Context context, String username, String password, int areaId, int schoolId,
			long phoneNumber, String email) {
		// Writes the whole account in one commit: every key the shorter overload writes, plus the
		// area id.
		getPreferences(context).edit()
			.putString(USERNAME, username)
			.putString(PASSWORD, password)
			.putInt(AREA_ID, areaId)
			.putInt(SCHOOL_ID, schoolId)
			.putLong(PHONE_NUMBER, phoneNumber)
			.putString(EMAIL, email)
			.commit();
	}

	public static String getUsername(Context context) {
		return getPreferences(context).getString(USERNAME, GUEST);
	}

	public static String getPassword(Context context) {
		return getPreferences(context).getString(PASSWORD, "");
	}

	public static int getAreaId(Context context) {
		// Returns -1 when no area has been saved; getSchoolId does the same for the school.
		return getPreferences(context).getInt(AREA_ID, -1);
	}

	public static int getSchoolId(Context context) {
		return getPreferences(context).getInt(SCHOOL_ID, -1);
	}

	public static long getPhoneNumber(Context context) {
		// 0 means no number, the same value saveUserInfo writes to clear it.
		return getPreferences(context).getLong(PHONE_NUMBER, 0);
	}

	public static void savePhoneNum(Context context, long phoneNumber) {
		// Writes only the phone number and leaves the rest of the account as it is.
		getPreferences(context).edit().putLong(PHONE_NUMBER, phoneNumber).commit();
	}

	public static String getEmail(Context context) {
		return getPreferences(context).getString(EMAIL, "");
	}

	public static void saveEmail(Context context, String email) {
		putString(context, EMAIL, email);
	}

	public static String getName(Context context) {
		return getPreferences(context).getString(NAME, "");
	}

	public static void saveName(Context context, String name) {
		putString(context, NAME, name);
	}

	public static String getDepartment(Context context) {
		return getPreferences(context).getString(DEPARTMENT, "");
	}

	public static void saveDepartment(Context context, String department) {
		putString(context, DEPARTMENT, department);
	}

	public static boolean getNameEditable(Context context) {
		// Each editable flag defaults to true, so a field counts as editable until a false is
		// saved.
		return getPreferences(context).getBoolean(NAME_EDITABLE, true);
	}

	public static void saveNameEditable(Context context, boolean editable) {
		putBoolean(context, NAME_EDITABLE, editable);
	}

	public static boolean getEmailEditable(Context context) {
		return getPreferences(context).getBoolean(EMAIL_EDITABLE, true);
	}

	public static void saveEmailEditable(Context context, boolean editable) {
		putBoolean(context, EMAIL_EDITABLE, editable);
	}

	public static boolean getPhoneNumberEditable(Context context) {
		return getPreferences(context).getBoolean(PHONE_EDITABLE, true);
	}

	public static void savePhoneEditable(Context context, boolean editable) {
		putBoolean(context, PHONE_EDITABLE, editable);
	}

	public static boolean getDepartmentEditable(Context context) {
		return getPreferences(context).getBoolean(DEPARTMENT_EDITABLE, true);
	}

	public static void saveDepartmentEditable(Context context, boolean editable) {
		putBoolean(context, DEPARTMENT_EDITABLE, editable);
	}

	public static String getAvatarUrl(Context context) {
		return getPreferences(context).getString(AVATAR_URL, "");
	}

	public static void saveAvatarUrl(Context context, String url) {
		putString(context, AVATAR_URL, url);
	}

	public static String getMiniAvatarUrl(Context context) {
		return getPreferences(context).getString(MINI_AVATAR_URL, "");
	}

	public static void saveMiniAvatarUrl(Context context, String url) {
		putString(context, MINI_AVATAR_URL, url);
	}

	/**
	 * 当前用户大头像的本地路径，文件名由UTF-8编码的用户名组成
	 */
	public static String getAvatarPathUTF8Encode(Context context) {
		return getAvatarPath(context, "avatar_");
	}

	/**
	 * 当前用户头像缩略图的本地路径
	 */
	public static String getMiniAvatarPathUTF8Encode(Context context) {
		return getAvatarPath(context, "mini_avatar_");
	}

	private static String getAvatarPath(Context context, String prefix) {
		// The name is URL-encoded so characters unusable in file names become escapes, e.g. "a
		// b/c" becomes "a+b%2Fc"; if encoding throws, the raw name is used.
		String username = getUsername(context);
		try {
			username = URLEncoder.encode(username, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Creates the image folder if it is missing, before the path is built.
		File folder = new File(PathUtil.getImgFolderPath());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The school id keeps the same user name at two schools apart: prefix "avatar_", school 12
		// and user guest give avatar_12_guest.jpg. With no school saved, the id part is -1.
		return new File(folder, prefix + getSchoolId(context) + "_" + username + ".jpg").getAbsolutePath();
	}

	public static String getUid(Context context) {
		// Unlike the other strings, the uid defaults to null, so a missing uid can be told apart
		// from an empty one.
		return getPreferences(context).getString(UID, null);
	}

	public static void saveUid(Context context, String uid) {
		putString(context, UID, uid);
	}

	public static void saveLoginResultStr(Context context, String loginResult) {
		// Saves the login response text as given.
		putString(context, LOGIN_RESULT, loginResult);
	}

	/**
	 * 学校列表的版本号（增量更新用）
	 */
	public static String getVersionCode(Context context) {
		// Empty when no version has been saved; UpdateSchoolManager sends it only when local
		// schools exist, and otherwise asks with an empty code.
		return getPreferences(context).getString(VERSION_CODE, "");
	}

	public static void saveVersionCode(Context context, String versionCode) {
		putString(context, VERSION_CODE, versionCode);
	}

	public static String getFeedbackLastLoadId(Context context) {
		return getPreferences(context).getString(FEEDBACK_LAST_LOAD_ID, "");
	}

	public static void saveFeedbackLastLoadId(Context context, String id) {
		putString(context, FEEDBACK_LAST_LOAD_ID, id);
	}

	public static int getFeedbackUnReadCount(Context context) {
		// This and the counters and ids below default to 0 when never saved.
		return getPreferences(context).getInt(FEEDBACK_UNREAD_COUNT, 0);
	}

	public static void saveFeedbackUnReadCount(Context context, int count) {
		putInt(context, FEEDBACK_UNREAD_COUNT, count);
	}

	public static int getFeedbackMsgMarkFailedId(Context context) {
		return getPreferences(context).getInt(FEEDBACK_MARK_FAILED_ID, 0);
	}

	public static void saveFeedbackMsgMarkFailedId(Context context, int id) {
		putInt(context, FEEDBACK_MARK_FAILED_ID, id);
	}

	public static int getMessageCenterUnReadCount(Context context) {
		return getPreferences(context).getInt(MESSAGE_CENTER_UNREAD_COUNT, 0);
	}

	public static void saveMessageCenterUnReadCount(Context context, int count) {
		putInt(context, MESSAGE_CENTER_UNREAD_COUNT, count);
	}
}
