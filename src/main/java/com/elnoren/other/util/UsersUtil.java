/*
 * Login data is kept as JSON text in files under ssreader/Users on external storage.
 * recordCurUserInfo writes the active user's JSON to the shared user_c file. getCurUserName and
 * getCurUserRootDir re-read that file on each call and pick out its username, falling back to
 * "unRegister" or the public folder. When extraRead is set, extraUserName replaces the file as the
 * source. saveJson writes per-user files named <name>_c inside each user's folder, and the getters
 * below read a field back from them, some passing it through Security first.
 */
package com.elnoren.other.util;

import android.os.Environment;

import com.elnoren.util.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersUtil {
	/**
	 * These hold the last result of getCurUserRootDir and getCurUserName; only extra mode with an
	 * empty extraUserName returns them unchanged, and recordCurUserInfo and logoutCurUser reset
	 * them to null.
	 */
	private static String curUserRootDir = null;
	private static String curUserName = null;
	private static String extraUserName = null;
	private static boolean extraRead = false;
	/**
	 * The shared file for the active user sits directly in the users root, apart from the per-user
	 * <name>_c files.
	 */
	public static final String USER_FILE_NAME = "user_c";
	/**
	 * For a user folder named u1 the JSON goes to <root>/u1/u1_c. Null arguments give -1;
	 * otherwise 0 is returned, because the result of saveFile is not passed on.
	 */
	public static int saveJson(String userName, String strJson) {
		File fJson;
		if (userName == null || strJson == null) {
			return -1;
		}
		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			fJson.delete();
		}
		saveFile(fJson, strJson);

		return 0;
	}
	
	/**
	 * While true, getCurUserName and getCurUserRootDir take the name from extraUserName instead of
	 * the user_c file.
	 */
	public static void setExtraRead(boolean extra){
		extraRead = extra;
	}
	
	public static void setExtraUserName(String userName){
		extraUserName = userName;
	}
	
	public static int recordCurUserInfo(String userName, String strJson) {
		File fJson;
		if (userName == null || strJson == null) {
			return -1;
		}
		//设置当前用户为null，已便于getCurUserRootDir或者getCurUserName调用时重新进行设置		
		curUserRootDir = null;
		curUserName = null;
		String usersRootDir = getUsersRootDir();
		fJson = new File(usersRootDir + "/" + USER_FILE_NAME);
		if (fJson.exists()) {
			fJson.delete();
		}
		saveFile(fJson, strJson);

		return 0;
	}
	
	public static String getCurUserInfo(){
		File fJson;
		String strJson = null;
		String usersRootDir = getUsersRootDir();
		fJson = new File(usersRootDir + "/" + USER_FILE_NAME);
		if (fJson.exists()) {
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strJson;
		
	}
	
	public static String getPublicDir()
	{
		File fPublicUserDir;
		String usersRootDir = getUsersRootDir();
		fPublicUserDir = new File(usersRootDir + "/public");
		if (!fPublicUserDir.exists()) {
			fPublicUserDir.mkdirs();
		}
		
		return fPublicUserDir.getAbsolutePath();
	}
	
	public static String getCurUserRootDir() {
		File folerUser;
		File fPublicUserDir;
		String usersRootDir = getUsersRootDir();
		// In extra mode an empty or null extraUserName returns the cached value, which is null
		// after recordCurUserInfo or logoutCurUser.
		if (extraRead) {
			if(extraUserName == null || extraUserName.length() <= 0){
				return curUserRootDir;
			}
			folerUser = new File(usersRootDir + "/" + extraUserName);
			if (!folerUser.exists()) {
				folerUser.mkdirs();
			}
			curUserRootDir = folerUser.getAbsolutePath();
		} else {
			String json = getCurUserInfo();
			// default to the public directory when no user is logged in
			fPublicUserDir = new File(usersRootDir + "/public");
			if (!fPublicUserDir.exists()) {
				fPublicUserDir.mkdirs();
			}
			curUserRootDir = fPublicUserDir.getAbsolutePath();
			
			// A missing file, unparsable JSON or an absent username key leaves the public folder
			// as the result, since optString yields "" for a missing key.
			if (json != null && json.length() > 0) {
				String userName = getValueFromJson(json, "username");
				if(userName != null && userName.length() > 0){
					folerUser = new File(usersRootDir + "/" + userName);
					if (!folerUser.exists()) {
						folerUser.mkdirs();
					}
					curUserRootDir = folerUser.getAbsolutePath();
				}
			}
		}

		return curUserRootDir;
	}

	public static String getCurUserName() {
		if (extraRead) {
			if(extraUserName == null || extraUserName.length() <= 0){
				return curUserName;
			}else{
				curUserName = extraUserName;	
			}
		} else {
			// Starts from this fallback, so a missing file, bad JSON or a blank username all yield
			// "unRegister".
			curUserName = "unRegister";
			String json = getCurUserInfo();
			if (json != null && json.length() > 0) {
				String userName = getValueFromJson(json, "username");
				if(userName != null && userName.length() > 0){
					curUserName = userName;
				}
			}
		}

		return curUserName;
	}

	/**
	 * Removes the shared file and clears both cached values; the return is always 0.
	 */
	public static int logoutCurUser() {
		File fJson;
		String usersRootDir = getUsersRootDir();
		fJson = new File(usersRootDir + "/" + USER_FILE_NAME);
		if (fJson.exists()) {
			fJson.delete();
		}
		curUserRootDir = null;
		curUserName = null;
		return 0;
	}

	/**
	 * The regcode from the user's _c file and uniqueId, parsed as a decimal int, go to
	 * Security.BindingInfo; StringParser then pulls the uid parameter from its output. A
	 * non-numeric uniqueId throws NumberFormatException, which is raised outside the try. A
	 * missing file gives null.
	 */
	public static String getUserId(String userName, String uniqueId) {
		File fJson;
		String uid = null;

		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			String strJson = null;
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (strJson != null) {
				String regCode = getValueFromJson(strJson, "regcode");
				Security security = new Security();
				int did = Integer.parseInt(uniqueId);
				String userInfo = security.BindingInfo(regCode, did);
		        StringParser sp = new StringParser();
		        sp.parser(userInfo);
		        uid = sp.getParameter("uid");
			}
		}

		return uid;
	}

	/**
	 * Returns the username field of the per-user file: "" if the key is absent, and null if the
	 * file is missing, cannot be read or is not JSON.
	 */
	public static String getUserNameAll(String userName, String uniqueId) {
		File fJson;
		String userNameAll = null;

		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			String strJson = null;
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (strJson != null) {

				userNameAll = getValueFromJson(strJson, "username");
			}
		}

		return userNameAll;
	}

	/**
	 * Passes libinfo, the username stored in the file and uniqueId as text to Security.UlibInfo.
	 */
	public static String getUserLibInfo(String userName, String uniqueId) {
		File fJson;
		String userLibInfo = null;

		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			String strJson = null;
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (strJson != null) {
				String libInfo = getValueFromJson(strJson, "libinfo");
				String UserName = getValueFromJson(strJson, "username");
				Security security = new Security();
				userLibInfo = security.UlibInfo(libInfo, UserName, uniqueId);
			}
		}

		return userLibInfo;
	}

	public static String getRegCode(String userName, String uniqueId) {
		File fJson;
		String regCode = null;

		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			String strJson = null;
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (strJson != null) {

				regCode = getValueFromJson(strJson, "regcode");
			}
		}

		return regCode;
	}

	/**
	 * Runs the same steps as getUserId but returns the raw BindingInfo output without parsing it.
	 */
	public static String getBindingInfo(String userName, String uniqueId) {
		File fJson;
		String userInfo = null;

		String usersDir = getUsersDir(userName);
		fJson = new File(usersDir + "/" + userName + "_c");
		if (fJson.exists()) {
			String strJson = null;
			try {
				strJson = readFile(fJson.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (strJson != null) {

				String regCode = getValueFromJson(strJson, "regcode");
				Security security = new Security();
				int did = Integer.parseInt(uniqueId);
				userInfo = security.BindingInfo(regCode, did);
			}
		}

		return userInfo;
	}

	/**
	 * The users root is made with mkdirs, and then the user folder with mkdir, which works for a
	 * single level because its parent now exists.
	 */
	private static String getUsersDir(String userName) {
		File folerReader;
		File folderUsers;
		String sdPath = Environment.getExternalStorageDirectory() + "/";
		String readerPath = sdPath + "ssreader/Users/";		
		folerReader = new File(readerPath);
		if (!folerReader.exists()) {
			folerReader.mkdirs();
		}

		folderUsers = new File(readerPath + userName + "/");
		if (!folderUsers.exists()) {
			folderUsers.mkdir();
		}
		return folderUsers.getAbsolutePath();
	}

	/**
	 * Each path helper here goes through this method, so a call may create the directory as a side
	 * effect.
	 */
	public static String getUsersRootDir() {
		File folerReader;
		String sdPath = Environment.getExternalStorageDirectory() + "/";
		String readerPath = sdPath + "ssreader/Users/";
		folerReader = new File(readerPath);
		if (!folerReader.exists()) {
			folerReader.mkdirs();
		}

		return folerReader.getAbsolutePath();
	}

	/**
	 * Returns -1 for a null file, -2 on a write error and 0 on success. getBytes uses the platform
	 * default charset, and readFile decodes with the same one.
	 */
	private static int saveFile(File file, String str) {// 保存文件
		if (file == null) {
			return -1;
		}
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(str.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}

	public static String readFile(String filename) throws Exception {
		FileInputStream inStream = new FileInputStream(filename);
		byte[] data = readData(inStream);
		return new String(data);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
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
	 * Returns null if the text is not valid JSON; a missing key gives "" rather than null, which
	 * is why callers also check length.
	 */
	private static String getValueFromJson(String strJson, String key) {
		JSONObject loginObject;

		try {
			loginObject = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		String value = loginObject.optString(key);
		return value;
	}
	
	/**
	 * Deletes the same file as logoutCurUser but leaves curUserName and curUserRootDir as they
	 * are.
	 */
	public static void deleteCurUserInfo(){
		String usersRootDir = getUsersRootDir();
		final File f = new File(usersRootDir + "/" + USER_FILE_NAME);
		if (f.exists()) {
			f.delete();
		}
	}
}
