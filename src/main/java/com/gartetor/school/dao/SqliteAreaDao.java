package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to the t_areas table through the shared DbAdapter; each method returns null,
 * false or 0 when the database is not open.
 */
public class SqliteAreaDao {

	private static SqliteAreaDao mInstance;
	private DbAdapter mDbAdapter;
	
	private SqliteAreaDao(Context context){
		mDbAdapter = DbAdapter.getInstance(context);
	}
	
	/**
	 * Synchronized so two first callers cannot build two instances. Only the application context
	 * is kept, so no Activity passed in stays referenced by the singleton.
	 */
	public synchronized static SqliteAreaDao getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SqliteAreaDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Returns null when no row has this id, the database is not open or the query gives no cursor.
	 * If several rows match, only the first is read.
	 */
	public AreaInfo get(int id){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			String selection = "id = ?";
			Cursor cursor = db.query("t_areas", // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				new String[]{String.valueOf(id)}, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				null); //The sort order
			AreaInfo area = null;
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return null;
				}
				else{
					area = new AreaInfo();
					if(cursor.moveToFirst()){
						area.setId(cursor.getInt(cursor.getColumnIndex("id")));
						area.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
						area.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
						area.setName(cursor.getString(cursor.getColumnIndex("name")));
						area.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
						area.setBookDomain(cursor.getString(cursor.getColumnIndex("book_domain")));
						area.setEngDomain(cursor.getString(cursor.getColumnIndex("eng_domain")));
						area.setJourDomain(cursor.getString(cursor.getColumnIndex("jour_domain")));
						area.setNpDomain(cursor.getString(cursor.getColumnIndex("np_domain")));
						area.setWapDomain(cursor.getString(cursor.getColumnIndex("wap_domain")));
						area.setQwDomain(cursor.getString(cursor.getColumnIndex("qw_domain")));
					}
					cursor.close();
					return area;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 * No sort order is given, so row order is whatever SQLite yields.
	 */
	public List<AreaInfo> getAll(){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.query("t_areas", // The table to query
				null, // The columns to return
				null, // The columns for the WHERE clause
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				null); //The sort order
			List<AreaInfo> allAreas = null;
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return null;
				}
				else{
					allAreas = new ArrayList<AreaInfo>();
					AreaInfo area;
					while(cursor.moveToNext()){
						area = new AreaInfo();
						area.setId(cursor.getInt(cursor.getColumnIndex(
								"id")));
						area.setUuid(cursor.getInt(cursor.getColumnIndex(
								"_uuid")));
						area.setLogo(cursor.getString(cursor.getColumnIndex(
								"logo")));
						area.setName(cursor.getString(cursor.getColumnIndex(
								"name")));
						area.setDomain(cursor.getString(cursor.getColumnIndex(
								"domain")));
						area.setBookDomain(cursor.getString(
								cursor.getColumnIndex("book_domain")));
						area.setEngDomain(cursor.getString(
								cursor.getColumnIndex("eng_domain")));
						area.setJourDomain(cursor.getString(
								cursor.getColumnIndex("jour_domain")));
						area.setNpDomain(cursor.getString(
								cursor.getColumnIndex("np_domain")));
						area.setWapDomain(cursor.getString(
								cursor.getColumnIndex("wap_domain")));
						area.setQwDomain(cursor.getString(
								cursor.getColumnIndex("qw_domain")));
						allAreas.add(area);
					}
					cursor.close();
					return allAreas;
				}
			}
		}
		return null;
	}
	
	/**
	 * insert returns the new row ID or -1 on error; only a positive ID is reported as success.
	 */
	public synchronized boolean insert(AreaInfo area) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			ContentValues contentValues = initValues(area);
			result = db.insert("t_areas", null, contentValues) > 0;
		}
		return result;
	}
	
	/**
	 * Keys must match the column names read back in get and getAll. id is written explicitly, so
	 * the stored id is the one the caller set.
	 */
	private ContentValues initValues(AreaInfo area) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", area.getId());
		contentValues.put("_uuid", area.getUuid());
		contentValues.put("logo", area.getLogo());
		contentValues.put("name", area.getName());
		contentValues.put("domain", area.getDomain());
		contentValues.put("book_domain", area.getBookDomain());
		contentValues.put("eng_domain", area.getEngDomain());
		contentValues.put("jour_domain", area.getJourDomain());
		contentValues.put("np_domain", area.getNpDomain());
		contentValues.put("qw_domain", area.getQwDomain());
		contentValues.put("wap_domain", area.getWapDomain());
		return contentValues;
	}
	
	/**
	 * Returns false both on error and when the table was already empty, since zero deleted rows
	 * does not count as success.
	 */
	public synchronized boolean deleteAll() {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			try{
				result = db.delete("t_areas", null, null) > 0;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Only the count of matching rows is used, and the cursor is closed before returning.
	 */
	public synchronized boolean exist(int id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		boolean result = false;
		if(!db.isOpen()) {
			return false;
		}
		String selection = "id = ?";
		Cursor cursor = db.query("t_areas", //The table to query
			null, // The columns to return
			selection, // The columns for the WHERE clause
			new String[] { String.valueOf(id) }, // The values for the WHERE clause
			null, //don't group the rows
			null, //don't filter by row groups
			null); //The sort order
		if(cursor == null) {
			return false;
		}
		int rows = cursor.getCount();
		cursor.close();
		if(rows > 0) {
			result = true;
		}
		return result;
	}
	
	public synchronized boolean existByUuid(int uuid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		boolean result = false;
		if(!db.isOpen()) {
			return false;
		}
		String selection = "_uuid = ?";
		Cursor cursor = db.query("t_areas", //The table to query
			null, // The columns to return
			selection, // The columns for the WHERE clause
			new String[] { String.valueOf(uuid) }, // The values for the WHERE clause
			null, //don't group the rows
			null, //don't filter by row groups
			null); //The sort order
		if(cursor == null) {
			return false;
		}
		int rows = cursor.getCount();
		cursor.close();
		if(rows > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * True only when at least one row with this uuid was removed.
	 */
	public boolean delelteAreaByUuid(int uuid) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean result = false;
		if(!db.isOpen())
			return result;
		String selection = "_uuid = ?";
		int rows = db.delete("t_areas", //The table to query
				selection, // The columns for the WHERE clause
				new String[] { String.valueOf(uuid) });// The values for the WHERE clause
		if(rows > 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * Chooses update or insert by whether a row with this id is stored; the update that follows
	 * matches rows by _uuid instead.
	 */
	public boolean insertOrUpdate(AreaInfo area) {
		if(exist(area.getId())) {
			return update(area);
		}
		else {
			return insert(area);
		}
	}
	
	/**
	 * Returns 0 when no row has this uuid, the database is not open or the cursor is null, so 0
	 * doubles as the not-found value. Only the id column is fetched, and the first match wins.
	 */
	public synchronized int getIdByUuid(int uuid) {
		int id = 0;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			Cursor cursor = null;
			String selection = "_uuid = ?";
			String[] projection = {
				new String("id")
			};
			cursor = db.query(
				"t_areas", // The table to query
				projection, // The columns to return
				selection, // The columns for the WHERE clause
				new String[]{String.valueOf(uuid)}, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				null); //The sort order
			
			if(cursor != null) {
				if(cursor.getCount() == 0) {
					cursor.close();
					return 0;
				} else {
					if(cursor.moveToFirst()){
						id = cursor.getInt(
							cursor.getColumnIndexOrThrow("id"));
					}
					cursor.close();
				}
			}
		}
		return id;
	}
	
	/**
	 * Rows are matched by _uuid, and every column, id included, is overwritten from the area.
	 * Returns false when no row has that uuid.
	 */
	public synchronized boolean update(AreaInfo area) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		String selection = "_uuid = ?";
		ContentValues contentValues = initValues(area);
		boolean result = db.update("t_areas", 
			contentValues, 
			selection, 
			new String[]{String.valueOf(area.getUuid())}) > 0;
		return result;
	}
}
