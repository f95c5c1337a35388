/*
 * Seeds and prunes the app's list of OPDS catalogs, using a SharedPreferences file to record
 * one-time steps. Each flag check reads its flag, sets it to 1 and returns false on the first
 * call, then returns true on later calls. As a result, initOpdsLibraryData adds each default
 * catalog, and removes the feedbooks entry, only once. Catalog rows are addressed by the MD5 of
 * their feed URL, which deleteDefaultLib also uses.
 */
package com.gartetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.util.Md5Util;
import com.gartetor.ApplicationConfig;
import com.gartetor.dao.SqliteLibraryDao;
import com.gartetor.document.OpdsLibraryInfo;

public class OpdsLibrariesManager {
	
	public static final String OPDS_SHUCANG_URL = "http://www.shucang.org/s";
	public static final String OPDS_SHUKU_URL = "http://epub.bookstore.example/lucicat.php";
	public static final String OPDS_SHUKU2_URL = "http://epubrss.catalog.example/lucicat.php";
	
	public static String OPDS_LIBRARIES = "书仓";
	private static String SHUCANGFILENAME = "opds_libraries_info";
	public static String TITLE = "title";
	public static String SUMMARY = "summary";
	public static String LINKHERF = "linkherf";
	public static String INDEX = "index";
	public static String COUNT = "count";
	public static String ISREADED = "isreaded";
	public static String IS_SUPERLIB_ADDED = "isSuperlibAdded";
	public static String IS_SUPERLIB_RSS_ADDED = "isSuperlibRssAdded";

	public static String IS_FEEDBOOKS_DELETED = "isFeedBooksDeleted";
	/**
	 * Stores one entry under keys suffixed with index, so index 2 writes title2, summary2 and
	 * linkherf2. COUNT is bumped on every call, so saving the same index twice counts it twice.
	 */
	public static void saveOpdsLibrary(Context context, int index, String title,String summary,String linkherf){
		
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		
		sp.edit().putInt(INDEX + index, index)
						.putString(TITLE + index, title)
						.putString(SUMMARY + index, summary)
						.putString(LINKHERF + index, linkherf)
						.putInt(COUNT, sp.getInt(COUNT, 0) + 1)
						.commit();
	}

	public static boolean isOpdsLibraryiesLoaded(Context context){
		boolean isReaded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		// A missing flag reads as 0, so the first call writes 1 and reports false. A stored value
		// other than 0 or 1 also reports false and is left unchanged.
		if(sp.getInt(ISREADED, 0) == 0){
			sp.edit().putInt(ISREADED, 1)
							.commit();
		}else if(sp.getInt(ISREADED, 0) == 1){
			isReaded = true;
		}
		return isReaded;
	}
	
	public static boolean isSuperLibraryLoaded(Context context){
		boolean isAdded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		if(sp.getInt(IS_SUPERLIB_ADDED, 0) == 0){
			sp.edit().putInt(IS_SUPERLIB_ADDED, 1)
							.commit();
		}else if(sp.getInt(IS_SUPERLIB_ADDED, 0) == 1){
			isAdded = true;
		}
		return isAdded;
	}

	public static boolean isSuperLibraryRssLoaded(Context context){
		boolean isAdded = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		if(sp.getInt(IS_SUPERLIB_RSS_ADDED, 0) == 0){
			sp.edit().putInt(IS_SUPERLIB_RSS_ADDED, 1)
							.commit();
		}else if(sp.getInt(IS_SUPERLIB_RSS_ADDED, 0) == 1){
			isAdded = true;
		}
		return isAdded;
	}

	public static boolean isFeedBooksDeleted(Context context){
		boolean isDeleted = false;
		SharedPreferences sp = context.getSharedPreferences(SHUCANGFILENAME, 0);
		if(sp.getInt(IS_FEEDBOOKS_DELETED, 0) == 0){
			sp.edit().putInt(IS_FEEDBOOKS_DELETED, 1)
							.commit();
		}else if(sp.getInt(IS_FEEDBOOKS_DELETED, 0) == 1){
			isDeleted = true;
		}
		return isDeleted;
	}

    public static void initOpdsLibraryData(Context context, SqliteLibraryDao libraryDao){

        // Because && short-circuits, the flag is only consumed when the table is empty. It is
        // consumed even when isVisibleBookStore is false, so in that case this catalog is never
        // seeded on a later run.
        if(libraryDao.getAll().size() == 0 && !isOpdsLibraryiesLoaded(context) && ApplicationConfig.isVisibleBookStore){
            OpdsLibraryInfo bookInfo = new OpdsLibraryInfo("书仓", "书仓在线书房，移动阅读，分享互助.", "http://www.shucang.org/s",Md5Util.strToMd5("http://www.shucang.org/s"), "http://www.shucang.org/s/search.php?query={searchTerms}");
            libraryDao.insertOrUpdate(bookInfo);
        }
		// Runs whether or not the table was empty, so these two catalogs are added on first run
		// even when the user already has libraries.
		if (!isSuperLibraryLoaded(context)) {
			OpdsLibraryInfo bookInfo = new OpdsLibraryInfo("书库","海量图书，您的随身书房", "http://epub.bookstore.example/lucicat.php",Md5Util.strToMd5("http://epub.bookstore.example/lucicat.php"), "http://epub.bookstore.example/lucicat.php?query={searchTerms}", 0);
			libraryDao.insertOrUpdate(bookInfo);
			}
		if (!isSuperLibraryRssLoaded(context)) {
			OpdsLibraryInfo bookInfo = new OpdsLibraryInfo("爱看书苑", "最新热门图书","http://epubrss.catalog.example/lucicat.php",
					Md5Util.strToMd5("http://epubrss.catalog.example/lucicat.php"), "http://epubrss.catalog.example/lucicat.php?query={searchTerms}",0);
			libraryDao.insertOrUpdate(bookInfo);
			}
		
		// The flag is set on the first call, so this removal happens once, even if that catalog is
		// added again later.
		if (!isFeedBooksDeleted(context)) {
			libraryDao.delete(Md5Util.strToMd5("http://www.feedbooks.com/catalog.atom"));
		}
    }

	public static void deleteDefaultLib(SqliteLibraryDao libraryDao){
		// Uses the same MD5 keys as seeding. The one-time flags stay at 1, so initOpdsLibraryData
		// will not add these catalogs back.
		if(libraryDao.exist(Md5Util.strToMd5("http://epubrss.catalog.example/lucicat.php"))) {
			libraryDao.delete(Md5Util.strToMd5("http://epubrss.catalog.example/lucicat.php"));
		}

		if(libraryDao.exist(Md5Util.strToMd5("http://epub.bookstore.example/lucicat.php"))){
			libraryDao.delete(Md5Util.strToMd5("http://epub.bookstore.example/lucicat.php"));
		}
	}
}
