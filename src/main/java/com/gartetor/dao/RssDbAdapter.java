/*
 * Opens one process-wide SQLite helper over rss.sqlite3, and the subscription DAOs share it
 * through getInstance. onCreate creates the fixed tables. onUpgrade only reruns those CREATE TABLE
 * IF NOT EXISTS statements, so a version bump adds missing tables and leaves existing tables and
 * rows untouched. Per-user favorite tables and per-channel site tables are made by
 * createFavoriteTable and createSiteTable. These take an already open database and an already
 * encoded name, and wrap the name in double quotes so characters from URL encoding stay valid in
 * an identifier.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订阅相关的数据库：订阅列表(collections)、每个用户的收藏表(favorite+用户名)、
 * 每个频道的文章表(site+频道uuid)、云同步的操作历史、图书下载辅助信息。
 */
public class RssDbAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "rss.sqlite3";
	private static final int VERSION = 1;

	/**
	 * Lazily created singleton; the synchronized getInstance guards its creation.
	 */
	private static RssDbAdapter instance;

	private RssDbAdapter(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized RssDbAdapter getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that this long-lived singleton does not hold on
			// to a short-lived Activity passed in by a caller.
			instance = new RssDbAdapter(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only collections, rss_action_history and book_download_assist are created here;
		// usersetting, favorite and site tables are created by other calls.
		db.execSQL("CREATE TABLE IF NOT EXISTS collections ("
				+ "cataID text, siteID text, siteName text, cover text, data text, lastUpdate integer, "
				+ "abstract text, readOffline integer default 0, owner text, siteOrder integer default 0, "
				+ "resourceType integer default 0, available integer default 0, url text, schoolID integer default 0, "
				+ "needLogin integer default 0, needRegist integer default 0, accountID integer default 0, "
				+ "canDelete integer default 0, useClientTool integer default 0, audioepisode integer default 0, msg text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rss_action_history ("
				+ "uuid text, dxid text, owner text, action integer, actionType integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS book_download_assist ("
				+ "ssid text primary key, dxNumber text, d text, unitid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning the IF NOT EXISTS statements keeps existing tables and their rows as they are
		// and only adds tables that are absent.
		onCreate(db);
	}

	/**
	 * 建立某用户的收藏表 "favorite" + owner（owner已URL编码）
	 */
	public void createFavoriteTable(SQLiteDatabase db, String owner) {
		// The owner is concatenated into the SQL, so it must already be encoded; for example,
		// owner "a b" encoded as "a+b" gives the quoted table "favoritea+b".
		db.execSQL("CREATE TABLE IF NOT EXISTS \"favorite" + owner + "\" ("
				+ "cataID text, newsID text, title text, cover text, pubData text, article text, "
				+ "abstract text, insertTime integer, resourceType integer, owner text, author text, "
				+ "isbn text, detailUrl text, source text, sourceUrl text, siteId text, version integer default 0)");
	}

	/**
	 * 建立某频道的文章表 "site" + uuid（uuid已URL编码）
	 */
	public void createSiteTable(SQLiteDatabase db, String uuid) {
		// id is the primary key, so a second plain insert with the same id fails;
		// alreadyReadedUsers starts as an empty string rather than NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"site" + uuid + "\" ("
				+ "id text primary key, title text, cover text, insertTime integer, pubData text, "
				+ "abstract text, article text, articleLink text, resourceType integer, source text, "
				+ "sourceUrl text, version integer default 0, reversion text, alreadyReadedUsers text default '')");
	}
}
