/*
 * Application subclass that prepares global state at startup. It fills ConstantModule with paths,
 * action names and content URIs, and computes a persisted random number and a hashed device id. It
 * then creates the home folder with a .nomedia marker, unpacks bundled resources on a background
 * thread when the stored version is older, and records the app version in Global. onCreate's order
 * matters: initGlobalVariables must run before initHomeFolder and unZipFontFile, because both use
 * ConstantModule.homeFolder.
 */
package com.gartetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.elnoren.ReaderApplication;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.logic.DeleteDatedIconTask;
import com.gartetor.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class BaseRoboApplication extends ReaderApplication {
	/**
	 * Built when the class loads and includes the device model, SDK level and release string.
	 */
	public final static String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2(" + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ")";

	private static final String TAG = BaseRoboApplication.class.getSimpleName();

	public static String UNIQUE_ID;
	public static int HDD_INFO;
	
	/**
	 * Set in onCreate and cleared in exit, so getContext returns null before startup and after
	 * exit.
	 */
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that the static getContext already works during the rest of
		// initialization.
		context = this;
		// CookieSyncManager needs createInstance before its shared instance can be used for
		// WebView cookie syncing.
		CookieSyncManager.createInstance(getApplicationContext());
		initGlobalVariables();
		initModulesGlobalVariables();
		// 模块首次打开检查homefolder的存在，创建
		initHomeFolder();
		unZipFontFile();
		initGlobal();
	}

	private void initHomeFolder() {
		if (!ConstantModule.homeFolder.exists()) {
			// mkdirs also creates missing parent folders; its result is not checked.
			ConstantModule.homeFolder.mkdirs();
		}

		// A .nomedia file makes the Android media scanner skip this folder, so unpacked images
		// stay out of gallery apps.
		File nomedia = new File(ConstantModule.homeFolder, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initModulesGlobalVariables() {
		HDD_INFO = getHDDInfo();
		UNIQUE_ID = getDeviceUniqueId();
		L.i(TAG, "HDDINFO:" + HDD_INFO + ", Integer.toString(uniqueId.hashCode()):" + UNIQUE_ID);
	}

	/**
	 * Prefers the Wi-Fi MAC, then the telephony device id, then an empty string. It returns the
	 * decimal text of the chosen string's hashCode, so every device lacking both sources gets the
	 * same id.
	 */
	public String getDeviceUniqueId() {
		String uniqueId = "";
		String mac = getLocalMacAddress();
		if (mac != null && mac.length() > 0)
			uniqueId = mac;
		else {
			String devId = getDeviceId_2();
			if (devId != null && devId.length() > 0)
				uniqueId = devId;
			else
				uniqueId = "";
		}
		return Integer.toString(uniqueId.hashCode());
	}

	/**
	 * @return 从sharedpreferences里提取出来HDDINFO
	 */
	private int getHDDInfo() {
		// 从sharedpreferences里提取出来HDDINFO
		SharedPreferences preferences = getSharedPreferences("ssreader", 0);
		// A result of 0 means nothing is stored yet, because 0 is the default for a missing key.
		int HDDINFO = preferences.getInt("HDDINFO", 0);
		int i = HDDINFO;
		if (i == 0) {
			Random r = new Random(System.nanoTime());
			i = r.nextInt();

			// Rerolls 0 so the stored value can never be mistaken for "missing". Once committed,
			// the same number is reused on every later launch.
			while (i == 0) {
				i = r.nextInt();
			}
			preferences.edit().putInt("HDDINFO", i).commit();
			return i;
		} else {
			return i;
		}
	}

	/**
	 * 初始化模块的全局变量，各平台各模块注意此处
	 */
	protected void initGlobalVariables() {
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/iLibrary");
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";// 标志版本，在SS平台可能会有功能限制，不同平台返回的结果可能不一样
		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";// 阅读器Action名
		ConstantModule.packageName = "com.superlib";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";

		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";// 异步线程服务名
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";// 下载管理器名
		ConstantModule.HostActivityAction = "com.gartetor.ui.LocalResourceHostActivity";// 打开主函数名

		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.gartetor.dao/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.gartetor.dao/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/shelf/book/");
	}

	/**
	 * 获取MAC地址
	 * 
	 * @return
	 */
	private String getLocalMacAddress() {
		// Returns an empty string when the Wi-Fi service or its connection info is unavailable.
		// getMacAddress may itself return null, which getDeviceUniqueId checks for.
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		String s;
		if (wifi == null) {
			s = "";
		} else {
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				s = "";
			} else {
				s = info.getMacAddress();
			}
		}
		return s;
	}

	/**
	 * 获取device id
	 * 
	 * @return
	 */
	private String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** 解压字体文件 */
	private void unZipFontFile() {
		// Nothing is unpacked unless external storage is mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			final File configFileDir = new File(ConstantModule.homeFolder, "resources");
			final File skinFileDir = new File(ConstantModule.homeFolder, "skin_res");
			// The bundled version number comes from a string resource; Integer.valueOf throws if
			// that text is not numeric.
			final int newVersion = Integer.valueOf(getResources().getString(R.string.resources_version));

			int localVer = 0;
			if (configFileDir.exists() && configFileDir.isDirectory()) {
				// Reading creates an empty version file when none exists, and an empty file reads
				// as version 0.
				localVer = getLocalResVersion(configFileDir.getAbsolutePath());
			}
			// Unpacks when either folder is missing or the local version is lower. For example,
			// local 3 against bundled 4 unpacks, while equal versions skip.
			if (!configFileDir.exists() || !configFileDir.isDirectory() || !skinFileDir.exists() || !skinFileDir.isDirectory() || localVer < newVersion) {
				// Runs on a new thread so onCreate is not blocked. onCreate does not wait for it,
				// so other code may start before unpacking ends.
				Thread thread = new Thread() {
					@Override
					public void run() {
						InputStream dataSource = getResources().openRawResource(R.raw.resources);
						if (dataSource != null) {
							float startTime = (float) SystemClock.currentThreadTimeMillis();
							unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
							float endTime = (float) SystemClock.currentThreadTimeMillis();
							// The version is recorded only after unzip returns. A run stopped
							// before this point therefore unpacks again on the next launch.
							setLocalResVersion(configFileDir.getAbsolutePath(), newVersion);
						}
						// The skin archive is unpacked whenever this thread runs, alongside the
						// resources archive.
						copyDefaultReadBk();
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * 拷贝默认的背景图片
	 */
	private void copyDefaultReadBk() {
		InputStream dataSource = getResources().openRawResource(R.raw.skin_res);
		if (dataSource != null) {
			unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
		}
	}

	/**
	 * Returns 0 on success and -1 on any exception. getBytes uses the platform default charset.
	 */
	public int writeFileSdcard(String fileName, String msg) {
		int i = 0;

		try {
			// FileOutputStream对象
			FileOutputStream fout = new FileOutputStream(fileName);

			// byte类型对象数组
			byte[] bytes = msg.getBytes();

			// 把要保存的信息存储在对象数组中
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			i = -1;
		}

		return i;
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any exception
	 * leaves the result as an empty string.
	 */
	public String readFileSdcard(String fileName) {
		String res = "";

		try {
			// FileInputStream对象
			FileInputStream fin = new FileInputStream(fileName);

			// 获取SD卡文件长度
			int length = fin.available();

			// byte类型对象数组
			byte[] buffer = new byte[length];

			// 读取信息
			fin.read(buffer);

			// 对读取到的信息进行编码
			res = EncodingUtils.getString(buffer, "UTF-8");

			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 更新本地资源版本号
	 * 
	 * @param resDir
	 * @return
	 */
	private int setLocalResVersion(String resDir, int newVer) {
		// Returns writeFileSdcard's result, 0 or -1. It also returns 0 when the version file could
		// not be created, because rtVer keeps its initial value.
		int rtVer = 0;
		String conDir = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			rtVer = writeFileSdcard(conDir, String.valueOf(newVer));
		}
		return rtVer;
	}

	/**
	 * 读取本地资源版本号
	 * 
	 * @param resDir
	 * @return
	 */
	private int getLocalResVersion(String resDir) {
		int rtVer = 0;
		String conDir = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			String sVer = readFileSdcard(conDir);
			// Integer.valueOf parses the whole file text, so non-numeric content throws; an empty
			// file reads as 0.
			if (!sVer.equals(""))
				rtVer = Integer.valueOf(sVer);
			else
				rtVer = 0;
		}
		return rtVer;
	}

	/**
	 * zip格式文件解压
	 * 
	 * @param zipFileName
	 *            需要解压的zip文件地址
	 * @param outputDirectory
	 *            解压后的文件存放地址
	 */
	private void unzip(InputStream zipFileName, String outputDirectory) {
		try {
			ZipInputStream in = new ZipInputStream(zipFileName);
			ZipEntry entry;
			// Only the top output folder is created here with mkdir. Nested folders depend on
			// their directory entries coming before the files inside them.
			File file = new File(outputDirectory);
			if (!file.exists()) {
				file.mkdir();
			}
			entry = in.getNextEntry();
			while (entry != null) {
				if (!entry.isDirectory()) {
					file = new File(outputDirectory + File.separator + entry.getName());
					// createNewFile needs the entry's parent folder to exist already.
					file.createNewFile();

					FileOutputStream out = new FileOutputStream(file);
					int len = 0;
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the current entry, not at the end of the
					// archive, so each file gets only its own bytes.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
				} else {// 处理文件夹的问题
					String name = entry.getName();
					// Directory entry names end in a slash, which is stripped before the folder is
					// created.
					name = name.substring(0, name.length() - 1);
					file = new File(outputDirectory + File.separator + name);
					file.mkdir();
				}
				entry = in.getNextEntry();
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void checkUpdate() {
		Thread thread = new Thread() {
			@Override
			public void run() {
			}
		};
		thread.start();
	}

	/***
	 * 初始化全局变量
	 * 
	 */
	private void initGlobal() {
		try {
			// versionCode and versionName come from the package manager, and serverVersion is
			// fixed at 1. A failure skips the remaining assignments.
			Global.localVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Global.localVerName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Global.serverVersion = 1;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exit() {
		super.exit();

		// serviceNamePool comes from the superclass. Each service is stopped by class name, and
		// names that do not resolve to a class are skipped with a stack trace.
		for (String serviceName : serviceNamePool) {
			try {
				stopService(new Intent(this, Class.forName(serviceName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		DeleteDatedIconTask task = new DeleteDatedIconTask();
		task.execute();
		// Cleared last, so getContext returns null once exit has run.
		context = null;
	}
	
	public static Context getContext(){
		return context;
	}
}
