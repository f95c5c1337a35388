/*
 * Process-wide settings live here as public static fields that any code can read or assign: login
 * details, content-provider URIs, intent action names, directory paths and feature flags. Apart
 * from the few fields given initial values, each starts as null, 0 or false until other code sets
 * it. The class is abstract and leaves Guice's configure to subclasses. UtilBookFileCover reads
 * homeFolder as its default book root.
 */
package com.elnoren.other.util;

import android.net.Uri;

import com.google.inject.AbstractModule;

import java.io.File;

public abstract class ConstantModule extends AbstractModule {

	/**
	 * Starts at -1 rather than the int default of 0.
	 */
	public static int LoginSchoolId = -1;
	public static String LoginName;
	public static String LoginPw;
	public static String cloudServer;

	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri CourseProviderModel_ALL_COURSE_URI;
	public static Uri CourseProviderModel_COURSE_BY_ID_URI;
	public static Uri ClassifiesProviderModel_ALL_CLASSIFYS_URI;
	public static Uri ClassifiesProviderModel_CLASSIFY_BY_ID_URI;
	public static Uri ClassifiesProviderModel_SINGLE_DEFAULT_NAME_TYPE_URI;
	public static Uri ClassifiesProviderModel_SINGLE_UUID_URI;
	public static Uri RecentProviderModel_RECENT_BOOKS_URI;
	public static Uri RecentProviderModel_RECENT_BOOKS_URI_TOP;
	public static String ProviderPackage;

	/* Service Action */
	public static String BookUploadManagerAction;
	public static String BookDownloadManagerAction;
	public static String RSSDownloadServiceAction;
	
	/* other server */
	public static String HttpServerAction;
	public static String WidgetUpdateAction;
	public static String SSVideoPlayerAction;
	public static String LoginActivityAction;
	public static String InstallAppAction;
	public static String SettingsActivityAction;
	public static int SettingsActivityItemAccount;
	public static String HostActivityAction;
	public static String BookShelfAction;
	public static String ReaderExAction;

	/* util */
	public static String BOOK_DOWNLOADED_ACTION;
	public static String PathRequestActivityAction;
	public static String packageName;
	/**
	 * Unlike the fields above, these flags are given explicit starting values, and the two flags
	 * below it default to true.
	 */
	public static boolean oneUserDb = false;
	public static boolean isMirror = false;

	public static String updateXmlName;
	public static boolean isLibrary;
	public static String provider_package_name;
	public static String SS_VER;
	public static String syName;
	
	public static String APP_ROOT_DIR;
	public static String USER_AGENT;
	public static String USER_ROOT_DIR;
	
	public static boolean isUseBaiduModule = true;
	public static boolean isAutoRetryDownload = true;
	/**
	 * Default root for UtilBookFileCover's overloads that take no folder; while it is null, new
	 * File(null, ssid) resolves ssid against the working directory.
	 */
	public static File homeFolder;
	
	public static boolean isReisterShuCangShow = false;
	
	
}
