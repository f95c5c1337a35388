package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to the t_schools table through the shared DbAdapter. The list getters differ on
 * empty results: getAll and getByCityId give an empty list, getByAreaId gives null.
 */
public class SqliteSchoolsDao {
	private static SqliteSchoolsDao mInstance;
	private DbAdapter mDbAdapter;
	
	private SqliteSchoolsDao(Context context) {
		mDbAdapter = DbAdapter.getInstance(context);
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance; the application context keeps no
	 * Activity referenced.
	 */
	public synchronized static SqliteSchoolsDao getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SqliteSchoolsDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Returns an empty list when the table is empty or the cursor is null, and null only when the
	 * database is not open. Rows come back in ascending pinyin order.
	 */
	public List<SchoolInfo> getAll(){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			List<SchoolInfo> allSchools = new ArrayList<SchoolInfo>();
			String sortOrder = "pinyin ASC";
			Cursor cursor = db.query("t_schools", // The table to query
				null, // The columns to return
				null, // The columns for the WHERE clause
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				sortOrder); //The sort order
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return allSchools;
				}
				else{
					SchoolInfo school;
					while(cursor.moveToNext()){
						school = getSchoolInfoFromCursor(cursor);
						allSchools.add(school);
					}
					cursor.close();
					return allSchools;
				}
			}
			return allSchools;
		}
		return null;
	}
	
	/**
	 * Reads the row the cursor currently points at, so callers must position it first. Column
	 * names must stay in step with initValues: simPin is stored as pinyin_short and extendfield as
	 * extend_field.
	 */
	private SchoolInfo getSchoolInfoFromCursor(Cursor cursor) {
		SchoolInfo school = new SchoolInfo();
		school.setId(cursor.getInt(cursor.getColumnIndex("id")));
		school.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
		school.setName(cursor.getString(cursor.getColumnIndex("name")));
		school.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
		school.setOpacUrl(cursor.getString(cursor.getColumnIndex("opacUrl")));
		school.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		school.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
		school.setLoginNote(cursor.getString(cursor.getColumnIndex("login_note")));
		school.setUsernameNote(cursor.getString(cursor.getColumnIndex("username_note")));
		school.setPasswordNote(cursor.getString(cursor.getColumnIndex("password_note")));
		school.setExtendfield(cursor.getString(cursor.getColumnIndex("extend_field")));
		school.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
		school.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		school.setSimPin(cursor.getString(cursor.getColumnIndex("pinyin_short")));
		return school;
	}
	
	/**
	 * Returns null when no row has this id; with several matches only the first is read.
	 */
	public SchoolInfo get(int id){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			SchoolInfo school = null;
			String selection = "id = ?";
			Cursor cursor = db.query("t_schools", // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				new String[]{String.valueOf(id)}, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				null); //The sort order
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return null;
				}
				else{
					if(cursor.moveToFirst()){
						school = getSchoolInfoFromCursor(cursor);
					}
					cursor.close();
					return school;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when no school has this area id, unlike getByCityId.
	 */
	public List<SchoolInfo> getByAreaId(int areaId){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			List<SchoolInfo> schools = null;
			String selection = "area_id = ?";
			String sortOrder = "pinyin ASC";
			Cursor cursor = db.query("t_schools", // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				new String[]{String.valueOf(areaId)}, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				sortOrder); //The sort order
			if(cursor != null){
				if(cursor.getCount() == 0){
					cursor.close();
					return null;
				}
				else{
					schools = new ArrayList<SchoolInfo>();
					while(cursor.moveToNext()){
						schools.add(getSchoolInfoFromCursor(cursor));
					}
					cursor.close();
					return schools;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 when the uuid is not found, the database is not open or the cursor is null; with
	 * several matches the first id wins.
	 */
	public int getIdByUuid(int uuid){
		SQLiteDatabase db = this.mDbAdapter.getWritableDatabase();
		int schoolId = 0;
		if(db.isOpen()){
			Cursor cursor = null;
			String selection = "_uuid = ?";
			String[] projection = {
				new String("id")
			};
			cursor = db.query(
				"t_schools", // The table to query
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
						schoolId = cursor.getInt(
							cursor.getColumnIndexOrThrow("id"));
					}
					cursor.close();
				}
			}
		}
		return schoolId;
	}
	
	/**
	 * Counts by loading every row into a cursor; the result is 0 when the database is not open or
	 * the cursor is null.
	 */
	public int getCount(){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			int count = 0;
			Cursor cursor = db.query("t_schools", // The table to query
				null, // The columns to return
				null, // The columns for the WHERE clause
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				null); //The sort order
			if(cursor != null){
				count =  cursor.getCount();
				cursor.close();
				return count;
			}
		}
		return 0;
	}
	
	public boolean exist(int id){
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if(!db.isOpen()) {
        	return false;
        }
        String selection = "id = ?";
        Cursor cursor = db.query("t_schools", //The table to query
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
        return rows > 0;
    }
	
	public boolean existByUuid(int uuid){
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if(!db.isOpen()) {
        	return false;
        }
        String selection = "_uuid = ?";
        Cursor cursor = db.query("t_schools", //The table to query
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
        return rows > 0;
    }
	
	/**
	 * Both the existence test and update match on id, so a school whose id is already stored is
	 * overwritten in place.
	 */
	public boolean insertOrUpdate(SchoolInfo school) {
		if(exist(school.getId())) {
			return update(school);
		} else {
			return insert(school);
		}
	}
	
	/**
	 * insert returns the new row ID or -1 on error; only a positive ID counts as success.
	 */
	public synchronized boolean insert(SchoolInfo school) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			ContentValues contentValues = initValues(school);
			boolean result = db.insert("t_schools", null, contentValues) > 0;
			return result;
		}
		return false;
	}
	
	/**
	 * Keys must match the column names read in getSchoolInfoFromCursor. id is written explicitly,
	 * so the stored id is the caller's.
	 */
	private ContentValues initValues(SchoolInfo school) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", school.getId());
		contentValues.put("_uuid", school.getUuid());
		contentValues.put("name", school.getName());
		contentValues.put("logo", school.getLogo());
		contentValues.put("opacUrl", school.getOpacUrl());
		contentValues.put("domain", school.getDomain());
		contentValues.put("area_id", school.getAreaId());
		contentValues.put("city_id", school.getCityId());
		contentValues.put("username_note", school.getUsernameNote());
		contentValues.put("password_note", school.getPasswordNote());
		contentValues.put("login_note", school.getLoginNote());
		contentValues.put("extend_field", school.getExtendfield());
		contentValues.put("pinyin", school.getPinyin());
		contentValues.put("pinyin_short", school.getSimPin());
		return contentValues;
	}
	
	/**
	 * Overwrites every column, _uuid included, of the row with this school's id. Returns false
	 * when no such row exists.
	 */
	public synchronized boolean update(SchoolInfo school) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		String selection = "id = ?";
		ContentValues contentValues = initValues(school);
		boolean result = db.update("t_schools", 
			contentValues, selection, new String[]{String.valueOf(school.getId())}) > 0;
		return result;
	}
	
	/**
	 * Returns false on error and also when the table was already empty.
	 */
	public synchronized boolean deleteAll(){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			try{
				return db.delete("t_schools", null, null) > 0;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * True only when at least one matching row was removed; errors are printed and reported as
	 * false.
	 */
	public synchronized boolean deleteSchholyUuid(int uuid){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			try{
				String selection = "_uuid=?";
				return db.delete("t_schools", 
					selection, new String[]{String.valueOf(uuid)}) > 0;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same result rules as the uuid delete: false when no school has this area id or the delete
	 * throws.
	 */
	public synchronized boolean deleteSchholyAreaId(int areaId){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			try{
				String selection = "area_id=?";
				return db.delete("t_schools", 
					selection, new String[]{String.valueOf(areaId)}) > 0;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same result rules as the uuid delete: false when no school has this city id or the delete
	 * throws.
	 */
	public synchronized boolean deleteSchholyCityId(int cityId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()){
			try{
				String selection = "city_id=?";
				return db.delete("t_schools", 
					selection, new String[]{String.valueOf(cityId)}) > 0;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Never returns null: an empty list covers no matches, a closed database and a null cursor
	 * alike. Results are in ascending pinyin order.
	 */
	public List<SchoolInfo> getByCityId(int cityId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
		if(db.isOpen()) {
			String selection = "city_id = ?";
			String sortOrder = "pinyin ASC";
			Cursor cursor = db.query("t_schools", // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				new String[]{String.valueOf(cityId)}, // The values for the WHERE clause
				null, // don't group the rows
				null, //don't filter by row groups
				sortOrder); //The sort order
			if(cursor != null){
				while(cursor.moveToNext()){
					schools.add(getSchoolInfoFromCursor(cursor));
				}
				cursor.close();
				return schools;
			}
		}
		return schools;
	}
}
