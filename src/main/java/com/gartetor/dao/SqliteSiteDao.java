/*
 * Caches one channel's articles in a table of its own inside the shared RssDbAdapter database,
 * with one DAO instance per channel uuid. The constructor URL-encodes the uuid, builds the quoted
 * table name and creates the table, and every statement then concatenates that name into its SQL.
 * Reads order rows by insertTime, newest first, and map them through getSiteFromCursor. Writes go
 * through initValues, which omits null text fields, so an update keeps what the row already holds.
 * When the database is closed or a statement throws inside a try block, methods return 0, null, an
 * empty list or false instead of throwing.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssSiteInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个频道的文章缓存，每个频道一张表 "site" + 频道uuid，新的文章排在前面。
 */
public class SqliteSiteDao {

	/**
	 * Instances keyed by the raw uuid and created lazily inside the synchronized getInstance, so
	 * each channel has exactly one DAO and one lock.
	 */
	private static Map<String, SqliteSiteDao> mInstances;

	private RssDbAdapter mDbAdapter;
	/**
	 * Already quoted; for example, uuid "a/b" becomes site followed by a%2Fb, wrapped in double
	 * quotes, and is used as-is in every statement.
	 */
	private String tableName;

	private SqliteSiteDao(Context context, String uuid) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		// Encoding escapes characters such as '/' and spaces, so the uuid fits inside the quoted
		// table name.
		String encodeUuid = URLEncoder.encode(uuid);
		tableName = "\"site" + encodeUuid + "\"";
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		try {
			// A failure here is only logged; later statements on the missing table throw, and
			// their catch blocks return empty results.
			mDbAdapter.createSiteTable(db, encodeUuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static SqliteSiteDao getInstance(Context context, String uuid) {
		if (mInstances == null) {
			mInstances = new HashMap<String, SqliteSiteDao>();
		}
		SqliteSiteDao instance = mInstances.get(uuid);
		if (instance == null) {
			instance = new SqliteSiteDao(context.getApplicationContext(), uuid);
			mInstances.put(uuid, instance);
		}
		return instance;
	}

	public int getCount() {
		int count = 0;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return count;
		}
		Cursor cursor = null;
		try {
			// The table name is concatenated rather than bound, because SQL parameters cannot
			// stand for table names.
			cursor = db.rawQuery("select count(*) from " + tableName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return count;
		}
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 第pageNo页（从0开始）的文章
	 */
	public List<RssSiteInfo> getPage(int pageNo, int pageSize) {
		// Example: pageNo 2 and pageSize 20 give "limit 20 offset 40", which is rows 41 to 60 in
		// newest-first order.
		return query(" limit " + pageSize + " offset " + pageNo * pageSize);
	}

	/**
	 * 最新的count篇文章
	 */
	public List<RssSiteInfo> getSitesInfo(int count) {
		// Uses the same order as getPage, so getSitesInfo(n) returns the same rows as getPage(0,
		// n).
		return query(" limit " + count);
	}

	private List<RssSiteInfo> query(String limit) {
		List<RssSiteInfo> sites = new ArrayList<RssSiteInfo>();
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return sites;
		}
		Cursor cursor = null;
		try {
			// The limit text is appended straight after "rowid", so it must start with a space;
			// rowid breaks ties between equal insertTimes in insertion order.
			cursor = db.rawQuery("select * from " + tableName + " order by insertTime desc, rowid" + limit, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return sites;
		}
		while (cursor.moveToNext()) {
			sites.add(getSiteFromCursor(cursor));
		}
		cursor.close();
		return sites;
	}

	public RssSiteInfo getSiteInfo(String id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// exist and updateReadUsers rely on this check, so a null id counts as absent.
		if (!db.isOpen() || id == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// id is the primary key, so at most one row can match.
			cursor = db.query(tableName, null, "id = ?", new String[] { id }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}
		RssSiteInfo siteInfo = null;
		if (cursor.moveToFirst()) {
			siteInfo = getSiteFromCursor(cursor);
		}
		cursor.close();
		return siteInfo;
	}

	private RssSiteInfo getSiteFromCursor(Cursor cursor) {
		RssSiteInfo siteInfo = new RssSiteInfo();
		// getColumnIndex returns -1 for a missing column, so these reads assume the columns
		// created by RssDbAdapter.createSiteTable.
		siteInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
		siteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		siteInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		siteInfo.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
		siteInfo.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
		siteInfo.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
		siteInfo.setArticle(cursor.getString(cursor.getColumnIndex("article")));
		siteInfo.setArticleLink(cursor.getString(cursor.getColumnIndex("articleLink")));
		siteInfo.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
		siteInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
		siteInfo.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
		siteInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		siteInfo.setReversion(cursor.getString(cursor.getColumnIndex("reversion")));
		siteInfo.setAlreadyReadedUsers(cursor.getString(cursor.getColumnIndex("alreadyReadedUsers")));
		return siteInfo;
	}

	public boolean exist(String id) {
		return getSiteInfo(id) != null;
	}

	/**
	 * 只写入不为null的字段，更新时保留已有的正文和已读用户
	 */
	private ContentValues initValues(RssSiteInfo siteInfo) {
		ContentValues values = new ContentValues();
		putIfNotNull(values, "id", siteInfo.getId());
		putIfNotNull(values, "title", siteInfo.getTitle());
		putIfNotNull(values, "cover", siteInfo.getCover());
		// Primitive fields are always written, so an update whose insertTime, resourceType or
		// version is 0 overwrites the stored value with 0.
		values.put("insertTime", siteInfo.getInsertTime());
		putIfNotNull(values, "pubData", siteInfo.getPubData());
		putIfNotNull(values, "abstract", siteInfo.getAbstracts());
		putIfNotNull(values, "article", siteInfo.getArticle());
		putIfNotNull(values, "articleLink", siteInfo.getArticleLink());
		values.put("resourceType", siteInfo.getResourceType());
		putIfNotNull(values, "source", siteInfo.getSource());
		putIfNotNull(values, "sourceUrl", siteInfo.getSourceUrl());
		values.put("version", siteInfo.getVersion());
		// alreadyReadedUsers is never put here, so a new row starts with the column default '' and
		// only updateReadUsers changes it.
		putIfNotNull(values, "reversion", siteInfo.getReversion());
		return values;
	}

	private void putIfNotNull(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	/**
	 * A duplicate id breaks the primary key; insert then returns -1, which gives false here.
	 */
	public synchronized boolean insert(RssSiteInfo siteInfo) {
		if (siteInfo == null || siteInfo.getId() == null) {
			return false;
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean ret = false;
		try {
			ret = db.insert(tableName, null, initValues(siteInfo)) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public synchronized boolean insertOrUpdate(RssSiteInfo siteInfo) {
		if (siteInfo == null || siteInfo.getId() == null) {
			return false;
		}
		// exist runs a separate read before the write, and both happen under this instance's lock,
		// which is the only DAO for this uuid.
		if (!exist(siteInfo.getId())) {
			return insert(siteInfo);
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean ret = false;
		try {
			// Text fields that are null in siteInfo are absent from the values, so their stored
			// text survives the update.
			ret = db.update(tableName, initValues(siteInfo), "id = ?", new String[] { siteInfo.getId() }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 把用户加入文章的已读用户列表（以","分隔）
	 */
	public synchronized boolean updateReadUsers(String id, String username) {
		RssSiteInfo siteInfo = getSiteInfo(id);
		if (siteInfo == null || username == null) {
			return false;
		}
		String users = siteInfo.getAlreadyReadedUsers();
		if (users == null || users.length() == 0) {
			users = username;
		} else {
			// Example: stored "ann,bob" with username "bob" returns true without writing; username
			// "cy" stores "ann,bob,cy".
			for (String user : users.split(",")) {
				if (user.equals(username)) {
					return true;
				}
			}
			users = users + "," + username;
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("alreadyReadedUsers", users);
		boolean ret = false;
		try {
			ret = db.update(tableName, values, "id = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean ret = false;
		try {
			// The result says whether any row was deleted, so an already empty table also gives
			// false; the table itself stays and the cached DAO remains usable.
			ret = db.delete(tableName, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
