/*
 * Manages on-disk account data and app preferences for the reader. Per-user JSON records live in a
 * file named after the user id inside a same-named folder under ConstantModule.USER_ROOT_DIR. The
 * active login is a single user_c file in that root. Getters parse these records with org.json and
 * pass some fields to Security. getCurUserRootDir and getCurUserName resolve the active identity
 * from the extra-read name set by the two setters, or else from user_c, and cache the result in
 * static fields; the remaining methods wrap SharedPreferences.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.StringParser;
import com.elnoren.util.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersUtil {

	private static final String TAG = UsersUtil.class.getSimpleName();
	/**
	 * Name of the active-login file in the users root; recordCurUserInfo writes it, getCurUserInfo
	 * reads it, and logoutCurUser and deleteCurUserInfo remove it.
	 */
	public final static String USER_FILE_NAME = "user_c";

	// 用户读取书籍的方式
	private static boolean extraRead = false;
	// 用户读取书籍的方式的用户名
	private static String extraUserName = null;
	/**
	 * Last resolved directory and name. Every call to getCurUserRootDir or getCurUserName rewrites
	 * them, and recordCurUserInfo and logoutCurUser set them to null, so in extra-read mode with
	 * no extra name the getters return whatever is left here, possibly null.
	 */
	private static String curUserRootDir = null;
	private static String curUserName = null;

	/**
	 * Replaces the record for userId at root/userId/userId_c, so userId "42" gives root/42/42_c.
	 * Returns -1 for a null argument and otherwise 0, even when saveFile reports failure.
	 */
	public static int saveJson(String userId, String strJson) {
		if (userId == null || strJson == null) {
			return -1;
		}

		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			file.delete();
		}

		saveFile(file, strJson);
		return 0;
	}

	public static void setExtraRead(boolean extra) {
		UsersUtil.extraRead = extra;
	}

	public static void setExtraUserName(String userName) {
		UsersUtil.extraUserName = userName;
	}

	/**
	 * Stores the login JSON as the active user in root/user_c and clears the cached directory and
	 * name so the next getter call resolves them again. Uses the same return codes as saveJson.
	 */
	public static int recordCurUserInfo(String userId, String strJson) {
		if (userId == null || strJson == null) {
			return -1;
		}

		curUserRootDir = null;
		curUserName = null;
		String usersDir = getUsersRootDir();
		File file = new File(usersDir + "/" + USER_FILE_NAME);
		if (!file.exists()) {
		} else {
			file.delete();
		}

		saveFile(file, strJson);
		return 0;
	}

	/**
	 * Returns the raw text of user_c, or null when the file is missing or reading throws.
	 */
	public static String getCurUserInfo() {
		String data = null;
		String usersDir = getUsersRootDir();
		File file = new File(usersDir + "/" + USER_FILE_NAME);
		if (file.exists()) {
			try {
				data = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}
	/**
	 * Ensures root/public exists and returns its absolute path; the same folder is the fallback in
	 * getCurUserRootDir.
	 */
	public static String getPublicDir(){
		
		//public
		String docsDir = getUsersRootDir();
		File fPublicUserDir = new File(docsDir + "/" + "public");
		if (!fPublicUserDir.exists()) {
			fPublicUserDir.mkdirs();
		}
		
		return fPublicUserDir.getAbsolutePath();
	}
	/**
	 * Resolves the active user's working directory and creates each chosen folder on demand. In
	 * extra-read mode it uses root/extraUserName when that name is non-empty. Otherwise it starts
	 * from root/public and switches to root/<username> only if user_c parses and has a non-empty
	 * "username".
	 */
	public static String getCurUserRootDir() {
		String docsDir = getUsersRootDir();
		if (extraRead) {
			if (UsersUtil.extraUserName != null && UsersUtil.extraUserName.length() > 0) {
				File fCurUserDir = new File(docsDir + "/" + UsersUtil.extraUserName);
				if (!fCurUserDir.exists()) {
					fCurUserDir.mkdirs();
				}
				UsersUtil.curUserRootDir = fCurUserDir.getAbsolutePath();
			}
		} else {
			String curDetailRes = getCurUserInfo();

			// 获取路径时先创建公共文件夹，登录用户再覆盖为其自己的目录
			File fPublicUserDir = new File(docsDir + "/" + "public");
			if (!fPublicUserDir.exists()) {
				fPublicUserDir.mkdirs();
			}
			UsersUtil.curUserRootDir =fPublicUserDir.getAbsolutePath(); 
			
			// If user_c is not valid JSON, getValueFromJson returns null, and a missing key gives
			// an empty string; either way the public folder is kept.
			if (curDetailRes != null && curDetailRes.length() > 0) {
				String userName = getValueFromJson(curDetailRes, "username");
				if (userName != null && userName.length() > 0) {
					File fCurUserDir = new File(docsDir + "/" + userName);
					if (!fCurUserDir.exists()) {
						fCurUserDir.mkdirs();
					}
					UsersUtil.curUserRootDir = fCurUserDir.getAbsolutePath();
				}
			}
		}
		return UsersUtil.curUserRootDir;
	}

	/**
	 * Resolves the name the same way getCurUserRootDir resolves the folder. It gives "unRegister"
	 * unless user_c holds a non-empty "username"; in extra-read mode an empty extra name leaves
	 * the previous cached value.
	 */
	public static String getCurUserName() {
		if (extraRead) {
			if (UsersUtil.extraUserName != null && UsersUtil.extraUserName.length() > 0) {
				UsersUtil.curUserName = UsersUtil.extraUserName;
			}
		} else {
			UsersUtil.curUserName = "unRegister";
			String curDetailRes = getCurUserInfo();

			if (curDetailRes != null && curDetailRes.length() > 0) {
				String userName = getValueFromJson(curDetailRes, "username");
				if (userName != null && userName.length() > 0) {
					UsersUtil.curUserName = userName;
				}
			}
		}

		return UsersUtil.curUserName;
	}

	/**
	 * Deletes user_c and clears both caches, so afterwards the getters fall back to the public
	 * folder and "unRegister". Always returns 0.
	 */
	public static int logoutCurUser() {
		String usersDir = getUsersRootDir();
		File file = new File(usersDir + "/" + USER_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
		curUserRootDir = null;
		curUserName = null;
		return 0;
	}

	/**
	 * Reads the record saved by saveJson and passes its "regcode", with did parsed as an int, to
	 * Security.BindingInfo. It then extracts the "uid" parameter from the result with
	 * StringParser. Returns null if the record is absent or unreadable; a non-numeric did makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static String getUserId(String userId, String did) {
		String strJson = null;
		String uid = null;
		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			try {
				strJson = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (strJson != null) {
				String regcode = getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid = Integer.parseInt(did);
				String strUserInfo = se.BindingInfo(regcode, nDid);

				StringParser sp = new StringParser();
				sp.parser(strUserInfo);
				uid = sp.getParameter("uid");
			}
		}
		return uid;
	}

	/**
	 * Returns the "username" field of the record saved by saveJson, ignoring did. Gives null when
	 * there is no record and an empty string when the key is missing.
	 */
	public static String getUserNameAll(String userId, String did) {
		String strJson = null;
		String uid = null;
		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			try {
				strJson = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (strJson != null) {
				uid = getValueFromJson(strJson, "username");
			}
		}
		return uid;
	}

	/**
	 * Passes the record's "libinfo" and "username", with did as a string, to Security.UlibInfo;
	 * the BindingInfo callers instead parse did to an int.
	 */
	public static String getUserLibInfo(String userId, String did) {
		String strJson = null;
		String uid = null;
		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			try {
				strJson = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (strJson != null) {
				String libInfo = getValueFromJson(strJson, "libinfo");
				String userName = getValueFromJson(strJson, "username");
				Security se = new Security();
				uid = se.UlibInfo(libInfo, userName, did);
			}
		}
		return uid;
	}

	/**
	 * Returns the stored "regcode" unchanged; did is ignored.
	 */
	public static String getRegCode(String userId, String did) {
		String strJson = null;
		String regcode = null;
		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			try {
				strJson = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (strJson != null) {
				regcode = getValueFromJson(strJson, "regcode");
			}
		}
		return regcode;
	}

	/**
	 * Takes the same steps as getUserId up to the BindingInfo call, but returns the whole string
	 * instead of its uid parameter.
	 */
	public static String getBindingInfo(String userId, String did) {
		String strJson = null;
		String strUserInfo = null;
		String usersDir = getUsersDir(userId);
		File file = new File(usersDir + "/" + userId + "_c");
		if (!file.exists()) {
		} else {
			try {
				strJson = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (strJson != null) {
				String regcode = getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid = Integer.parseInt(did);
				strUserInfo = se.BindingInfo(regcode, nDid);
			}
		}
		return strUserInfo;
	}

	/**
	 * Creates the root with mkdirs first, because mkdir creates only the last level and would not
	 * create the per-user folder without its parent.
	 */
	private static String getUsersDir(String userId) {
		String usersRootDir = getUsersRootDir();
		File userRootDir = new File(usersRootDir);
		if (!userRootDir.exists()) {
			userRootDir.mkdirs();
		}
		File userDir = new File(usersRootDir + "/" + userId + "/");
		if (!userDir.exists()) {
			userDir.mkdir();
		}

		return userDir.getAbsolutePath();
	}

	/**
	 * Every path in this class starts here; the root is created on each call if absent.
	 */
	public static String getUsersRootDir() {
		File userRootDir = new File(ConstantModule.USER_ROOT_DIR);
		if (!userRootDir.exists()) {
			userRootDir.mkdirs();
		}
		return userRootDir.getAbsolutePath();

	}

	/**
	 * Writes content in the platform default charset, overwriting the file. Returns -1 for a null
	 * file, -2 if opening or writing throws, and 0 otherwise.
	 */
	private static int saveFile(File file, String content) {
		if (file == null) {
			return -1;
		}
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			outStream.write(content.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}

	/**
	 * Decodes with the default charset, matching saveFile. Exceptions propagate, and each getter
	 * above catches them.
	 */
	public static String readFile(String filename) throws Exception {
		FileInputStream inStream = new FileInputStream(filename);
		byte[] data = readData(inStream);
		return new String(data);

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams; the input stream
	 * is closed here rather than in readFile.
	 */
	private static byte[] readData(FileInputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Returns null when the text is not a JSON object, and optString gives an empty string when
	 * the key is absent, so callers check both null and length.
	 */
	private static String getValueFromJson(String strJson, String key) {
		JSONObject loginObject = null;
		try {
			loginObject = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return loginObject.optString(key);
	}

	/**
	 * Removes user_c from disk as logoutCurUser does, but leaves the cached directory and name in
	 * place.
	 */
	public static void deleteCurUserInfo() {
		String usersDir = getUsersRootDir();
		if (usersDir == null) {
			Log.e(TAG, "deleteCurUserInfo failed! ConstantModule.USER_ROOT_DIR is null");
			return;
		}
		File file = new File(usersDir + "/" + USER_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * The six setting methods share the private "settings" preferences file. Reads default to "",
	 * -1 and false when the key is absent, and writes use commit, which saves synchronously.
	 */
	public static String getSettingField(Context context, String key) {
		String result = "";
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		result = share.getString(key, "");
		return result;
	}

	public static int getSettingIntField(Context context, String key) {
		int result = -1;
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		result = share.getInt(key, -1);
		return result;
	}

	public static boolean getSettingBoolField(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean result = share.getBoolean(key, false);
		return result;
	}

	public static void setSettingField(Context context, String key, String value) {
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setSettingIntField(Context context, String key, int value) {
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setSettingBoolField(Context context, String key, boolean value) {
		SharedPreferences share = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Chooses the put method from the lowercased runtime class name, so only Integer, Boolean,
	 * String, Float and Long are stored. Any other type is skipped, though commit still runs, and
	 * a null o throws NullPointerException at getClass.
	 */
	public static void SaveConfig(Context context, String filename, String key, Object o) {
		String type = o.getClass().getName().toLowerCase(Locale.ROOT);
		SharedPreferences share = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if ("java.lang.integer".equals(type))
			editor.putInt(key, (Integer) o);
		else if ("java.lang.boolean".equals(type))
			editor.putBoolean(key, (Boolean) o);
		else if ("java.lang.string".equals(type))
			editor.putString(key, (String) o);
		else if ("java.lang.float".equals(type))
			editor.putFloat(key, (Float) o);
		else if ("java.lang.long".equals(type))
			editor.putLong(key, (Long) o);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is missing; if a non-int value is stored under the key, getInt throws
	 * ClassCastException.
	 */
	public static int GetIntConfig(Context context, String filename, String key) {
		int value = 0;
		SharedPreferences share = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		if (share.contains(key)) {
			value = share.getInt(key, 0);
		}
		return value;
	}

	/**
	 * Returns an empty string when the key is absent from the named file.
	 */
	public static String GetStringConfig(Context context, String filename, String key) {
		String result = "";
		SharedPreferences share = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		result = share.getString(key, "");
		return result;
	}

	public static boolean GetBooleanConfig(Context context, String filename, String key) {
		SharedPreferences share = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		boolean result = share.getBoolean(key, false);
		return result;
	}

}
