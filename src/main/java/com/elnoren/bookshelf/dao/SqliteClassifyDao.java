/*
 * Reads and writes classify records through the ContentResolver instead of opening the database,
 * using URIs from ClassifiesProviderModel and ConstantModule. Each query passes its cursor to an
 * inherited SqliteSupport helper that tests it, maps rows or reads a single string. Rows are
 * turned into Classify objects by mapper.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.document.Classify;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

/**
 * 目录表DAO
 */
public class SqliteClassifyDao extends SqliteSupport implements IClassifyDao {

	/**
	 * Reads columns by position, taking column 0 as uuid and column 1 as name. Every projection
	 * used with it must therefore list uuid and then name first.
	 */
	private static final RowMapper<Classify> mapper = new RowMapper<Classify>() {
		@Override
		public Classify mapRow(Cursor cursor) throws SQLiteException {
			Classify e = new Classify();
			e.uuid = cursor.getString(0);
			e.name = cursor.getString(1);
			return e;
		}
	};

	@Inject
	protected ContentResolver contentResolver;

	@Override
	public boolean isExist(Classify classify) {
		return false;
	}

	@Override
	public boolean isExist(String classifyName) {
		Cursor cursor = contentResolver.query(ClassifiesProviderModel.ALL_CLASSIFYS_URI,
				new String[] { "_id" }, "name=?", new String[] { classifyName }, null);
		return exist(cursor);
	}

	@Override
	public boolean insertIfNotExist(Classify classify) {
		// Existence is judged by name alone, and the uuid is assigned later inside insert.
		if (!isExist(classify.name)) {
			insert(classify);
			return true;
		}
		return false;
	}

	@Override
	public boolean insert(Classify classify) {
		ContentValues values = new ContentValues();
		// Any uuid already on the object is replaced with a fresh random one, so after the call
		// the caller's Classify carries the uuid that was stored.
		UUID uuid = UUID.randomUUID();
		classify.uuid = uuid.toString();
		values.put("name", classify.name);
		values.put("uuid", classify.uuid);
		// One timestamp is used for both columns, so a new row starts with insertTime equal to
		// updateTime.
		long _ct = System.currentTimeMillis();
		values.put("insertTime", _ct);
		values.put("updateTime", _ct);
		try {
			// An IllegalArgumentException from the resolver turns into a false result instead of
			// propagating.
			contentResolver.insert(ClassifiesProviderModel.ALL_CLASSIFYS_URI, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean delete(String uuid) {
		// The uuid becomes the last path segment of the by-id URI, and true means at least one row
		// was removed.
		return contentResolver.delete(
				Uri.withAppendedPath(ClassifiesProviderModel.CLASSIFY_BY_ID_URI, uuid), null,
				null) > 0 ? true : false;
	}

	@Override
	public Classify get(String uuid) {
		Cursor cursor = contentResolver.query(ClassifiesProviderModel.ALL_CLASSIFYS_URI,
				new String[] { "uuid", "name" }, "uuid=?", new String[] { uuid }, null);
		return get(cursor, mapper);
	}

	@Override
	public List<Classify> getCatalogs() {
		// Results are ordered by insertTime ascending, so the oldest catalogs come first.
		Cursor cursor = contentResolver.query(ClassifiesProviderModel.ALL_CLASSIFYS_URI,
				new String[] { "uuid", "name" }, null, null, "insertTime");
		return query(cursor, mapper);
	}
	
	@Override
	public List<Classify> getCatalogs(int type) {
		// The type column is fetched, but mapper reads only uuid and name. The int is bound as its
		// decimal string, so 2 becomes "2".
		Cursor cursor = contentResolver.query(ConstantModule.ClassifiesProviderModel_ALL_CLASSIFYS_URI,
				new String[] { "uuid", "name","type" }, "type=?", new String[] {type+""}, "insertTime");
		return query(cursor, mapper);
	}

	@Override
	public boolean update(String uuid, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Only the name column changes, and a SQLiteException yields false instead of propagating.
		try {
			return contentResolver.update(ClassifiesProviderModel.ALL_CLASSIFYS_URI, values,
					"uuid=?", new String[] { uuid }) > 0 ? true : false;
		} catch (SQLiteException e) {
			return false;
		}
	}

	@Override
	public String getUUID(String name) {
		Cursor cursor = contentResolver.query(ClassifiesProviderModel.SINGLE_UUID_URI,
				new String[] { "uuid" }, "name=?", new String[] { name }, null);
		return queryForString(cursor);
	}

	@Override
	public String getUUID(String name, int type) {
		return null;
	}

}
