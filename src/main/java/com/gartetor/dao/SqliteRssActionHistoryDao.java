/*
 * Answers one question against rss_action_history in the shared RssDbAdapter database: does any
 * row match the given action, action type and owner, optionally narrowed by uuid and dxid? The
 * WHERE clause is built up piece by piece with bound arguments. When the database is closed or the
 * query throws, the result is false, so a failure reads the same as "no record".
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅操作历史（rss_action_history表）：云同步时据此判断本地的增删是否由用户操作过。
 */
public class SqliteRssActionHistoryDao {
	private static SqliteRssActionHistoryDao mInstance;
	private RssDbAdapter mDbAdapter;

	private SqliteRssActionHistoryDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
	}

	public static synchronized SqliteRssActionHistoryDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteRssActionHistoryDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 是否有这条操作记录，uuid或dxid为null时不作为条件
	 */
	public boolean exist(String uuid, String dxid, String owner, int action, int actionType) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		// Example: exist("u1", null, "bob", 1, 2) builds "action = ? and actionType = ? and uuid =
		// ? and owner = ?" with the arguments 1, 2, u1, bob.
		StringBuilder where = new StringBuilder("action = ? and actionType = ?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(action));
		args.add(String.valueOf(actionType));
		if (uuid != null) {
			where.append(" and uuid = ?");
			args.add(uuid);
		}
		if (dxid != null) {
			where.append(" and dxid = ?");
			args.add(dxid);
		}
		// Unlike uuid and dxid, a null owner is still a condition: it matches only rows whose
		// owner IS NULL, because "= ?" never matches NULL.
		if (owner == null) {
			where.append(" and owner is null");
		} else {
			where.append(" and owner = ?");
			args.add(owner);
		}
		Cursor cursor = null;
		try {
			cursor = db.query("rss_action_history", null, where.toString(),
					args.toArray(new String[args.size()]), null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return false;
		}
		// Only the number of matching rows is used; the rows themselves are never read.
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
}
