/*
 * Keeps a single process-wide data-access object for the SQLite table "collections", reached
 * through the adapter's readable and writable databases. Reads build a condition, run it, and turn
 * each cursor row into an RssCollectionsInfo through getCollectionFromCursor. Most reads pair an
 * owner with the shared rows whose owner is NULL, while most writes and deletes match the owner
 * exactly. Writers are synchronized on the instance, so exchangeOrder and insertOrUpdate can call
 * exist, update and insert on the same thread without blocking. Ordering is kept in siteOrder,
 * which insert, getMaxOrder and both updateOrder overloads maintain.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssCollectionsInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteCollectionsDao {
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static SqliteCollectionsDao mInstance;
	private RssDbAdapter mDbAdapter;

	private SqliteCollectionsDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot each build an instance; it
	 * stores the application context, so the instance keeps no reference to the caller's own
	 * context.
	 */
	public static synchronized SqliteCollectionsDao getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SqliteCollectionsDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Returns every row in the table with no filter and no order. It returns null only when the
	 * database is not open; a failed query or an empty table gives an empty list.
	 */
	public List<RssCollectionsInfo> getAll(){
		List<RssCollectionsInfo> list_rsi = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return list_rsi ;

		list_rsi = new ArrayList<RssCollectionsInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query("collections", null,null , null, null, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return list_rsi;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list_rsi;
		}
		while (cursor.moveToNext()) {
			RssCollectionsInfo currInfo = getCollectionFromCursor(cursor);
			list_rsi.add(currInfo);
		}
		cursor.close();
		return list_rsi;
	}

	/**
	 * Returns the siteOrder of the row whose siteID is 'fixed_site_id_score_inquiry' for the
	 * school, or 0 when no row matches or the database is closed.
	 */
	public int getSiteOrder(int schoolId, String username) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		int re = 0;
		if(!db.isOpen()) return re;

		// The owner filter is wrapped in parentheses in the SQL so its OR cannot bind to the
		// earlier ANDs. A null username matches only shared rows; otherwise the user's rows and
		// the shared rows both match.
		String condition = username == null ? "owner is null" :
			"owner = ? or owner is null";

		String sql = "select siteOrder from collections where siteID = 'fixed_site_id_score_inquiry' and schoolID = "+schoolId+" and ("+condition+")";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, username == null ? null : new String[]{username});
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor != null){
			if(cursor.moveToFirst()){
				re = cursor.getInt(0);
			}
			cursor.close();
		}
		return re;
	}

	/**
	 * Lists the school's rows for the owner plus the shared rows, sorted by siteOrder ascending.
	 */
	public List<RssCollectionsInfo> getByOwner(int schoolId,String owner){
		List<RssCollectionsInfo> list_rsi = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return list_rsi ;

		list_rsi = new ArrayList<RssCollectionsInfo>();
		Cursor cursor = null;
		String condition = owner == null ? "owner is null" :
			"owner = ? or owner is null";

		condition = "schoolID = ? and ("+condition+")";
		// The number of arguments must equal the number of '?' marks, so the owner is only added
		// when the condition contains "owner = ?".
		String[] selectionArgs = owner == null ? new String[]{String.valueOf(schoolId)}
				: new String[]{String.valueOf(schoolId), owner};
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, "siteOrder");
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return list_rsi;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list_rsi;
		}

		while (cursor.moveToNext()) {
			RssCollectionsInfo currInfo = getCollectionFromCursor(cursor);
			list_rsi.add(currInfo);
		}
		cursor.close();
		return list_rsi;
	}

	/**
	 * resourceTypes should hold at least one value, because the first "resourceType = ?"
	 * placeholder is always written.
	 */
	public List<RssCollectionsInfo> getByTypeAndOwner(final int[] resourceTypes,int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return null;

		List<RssCollectionsInfo> list_rsi = new ArrayList<RssCollectionsInfo>();
		Cursor cursor = null;
		String condition = owner == null ? "owner is null" :
			"owner = ? or owner is null";

		String resourceType = "resourceType = ? ";
		for(int i=1;i<resourceTypes.length;i++) {
			resourceType = resourceType + "or resourceType = ? ";
		}
		// For example, types {1,3}, school 7 and owner "u" give "(resourceType = ? or resourceType
		// = ? ) and schoolID = ? and (owner = ? or owner is null)" with the arguments
		// ["1","3","7","u"].
		condition = "("+resourceType+") and schoolID = ? and ("+condition+")";
		String[] selectionArgs = new String[resourceTypes.length + (owner == null ? 1 : 2)];
		for(int i=0;i<resourceTypes.length;i++) {
			selectionArgs[i] = String.valueOf(resourceTypes[i]);
		}
		// The school argument sits right after the type arguments, at index resourceTypes.length,
		// and the owner follows at index length+1.
		selectionArgs[resourceTypes.length] = String.valueOf(schoolId);
		if (owner != null) {
			selectionArgs[resourceTypes.length + 1] = owner;
		}
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, "siteOrder");
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return list_rsi;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list_rsi;
		}

		while (cursor.moveToNext()) {
			RssCollectionsInfo currInfo = getCollectionFromCursor(cursor);
			list_rsi.add(currInfo);
		}
		cursor.close();
		return list_rsi;
	}
	
	/**
	 * Guest rows are the ones whose owner is the literal 'guest'. Rows with schoolID 0 or below
	 * are included whatever schoolId is passed.
	 */
	public List<RssCollectionsInfo> getGuestCollections(int schoolId){
		List<RssCollectionsInfo> list_rsi = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return list_rsi ;

		list_rsi = new ArrayList<RssCollectionsInfo>();
		Cursor cursor = null;
		String condition = "(schoolID = ? or schoolID<=0) and owner = 'guest'";
		try {
			cursor = db.query("collections", null, condition,  new String[]{String.valueOf(schoolId)}, null, null, "siteOrder");
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return list_rsi;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list_rsi;
		}

		while (cursor.moveToNext()) {
			RssCollectionsInfo currInfo = getCollectionFromCursor(cursor);
			list_rsi.add(currInfo);
		}
		cursor.close();
		return list_rsi;
	}
	
	public List<RssCollectionsInfo> getGuestCollectionsByType(final int[] resourceTypes, int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return null;

		List<RssCollectionsInfo> list_rsi = new ArrayList<RssCollectionsInfo>();
		Cursor cursor = null;

		String resourceType = "resourceType = ? ";
		for(int i=1;i<resourceTypes.length;i++) {
			resourceType = resourceType + "or resourceType = ? ";
		}
		// The same OR chain as getByTypeAndOwner is used, but there is no owner argument, so the
		// school is always the last argument.
		String condition = "("+resourceType+") and (schoolID = ? or schoolID<=0) and owner = 'guest'";
		String[] selectionArgs = new String[resourceTypes.length + 1];
		for(int i=0;i<resourceTypes.length;i++) {
			selectionArgs[i] = String.valueOf(resourceTypes[i]);
		}
		selectionArgs[selectionArgs.length - 1] = String.valueOf(schoolId);
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, "siteOrder");
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return list_rsi;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list_rsi;
		}

		while (cursor.moveToNext()) {
			RssCollectionsInfo currInfo = getCollectionFromCursor(cursor);
			list_rsi.add(currInfo);
		}
		cursor.close();
		return list_rsi;
	}

	/**
	 * Returns the first matching row, or null. There is no ORDER BY, so when an owner is given and
	 * both that owner's row and a shared row match, the query does not decide which one comes
	 * back.
	 */
	public RssCollectionsInfo getSiteInfo(String siteId,int schoolId,String owner){
		RssCollectionsInfo rsi = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return rsi;
		Cursor cursor = null;
		String condition = owner == null ? "owner is null" :
			"owner = ? or owner is null";

		condition = "siteID = ? and schoolID = ? and ("+condition+")";
		String[] selectionArgs = owner == null ? new String[]{siteId, String.valueOf(schoolId)}
				: new String[]{siteId, String.valueOf(schoolId), owner};
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return null;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}

		if(cursor.moveToFirst()){
			rsi = getCollectionFromCursor(cursor);
		}
		cursor.close();
		return rsi;
	}

	/**
	 * Reads every field by column name, so the cursor must project all of these columns; the
	 * queries here pass a null projection, which selects all of them. Some column names differ
	 * from the setters: "data" feeds setDate and "canDelete" feeds setFocus.
	 */
	public RssCollectionsInfo getCollectionFromCursor(Cursor cursor){
		RssCollectionsInfo rsi = null;
		if(cursor != null){
			rsi = new RssCollectionsInfo();
			rsi.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));
			rsi.setSiteId(cursor.getString(cursor.getColumnIndex("siteID")));
			rsi.setSiteName(cursor.getString(cursor.getColumnIndex("siteName")));
			rsi.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			rsi.setDate(cursor.getString(cursor.getColumnIndex("data")));
			rsi.setLastUpdate(cursor.getLong(cursor.getColumnIndex("lastUpdate")));
			rsi.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
			rsi.setReadOffline(cursor.getInt(cursor.getColumnIndex("readOffline")));
			rsi.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			rsi.setOrder(cursor.getInt(cursor.getColumnIndex("siteOrder")));
			rsi.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
			rsi.setAvailable(cursor.getInt(cursor.getColumnIndex("available")));
			rsi.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			rsi.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolID")));
			rsi.setNeedLogin(cursor.getInt(cursor.getColumnIndex("needLogin")));
			rsi.setNeedRegist(cursor.getInt(cursor.getColumnIndex("needRegist")));
			rsi.setAccountId(cursor.getInt(cursor.getColumnIndex("accountID")));
			rsi.setFocus(cursor.getInt(cursor.getColumnIndex("canDelete")));
			rsi.setUseClientTool(cursor.getInt(cursor.getColumnIndex("useClientTool")));
			rsi.setAudioEpisode(cursor.getInt(cursor.getColumnIndex("audioepisode")));
			rsi.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
		}
		return rsi;
	}

	/**
	 * Uses the same owner-or-shared filter for a single resource type. The caller owns the
	 * returned cursor and must close it; it is null when the database is closed or the query
	 * throws.
	 */
	public Cursor getCursorByTypeAndOwner(int resourceType,int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return null;

		Cursor cursor = null;
		String condition = owner == null ? "owner is null" :
			"owner = ? or owner is null";
		condition = "resourceType = ? and schoolID = ? and ("+condition+")";
		String[] selectionArgs = owner == null ? new String[]{String.valueOf(resourceType), String.valueOf(schoolId)}
				: new String[]{String.valueOf(resourceType), String.valueOf(schoolId), owner};
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * True when any row matches siteID and school under the owner-or-shared rule, so a shared row
	 * alone makes it true for every owner.
	 */
	public synchronized boolean exist(String siteId,int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return false;
		Cursor cursor = null;
		String condition = owner == null ? "owner is null" :
			"owner = ? or owner is null";
		condition = "siteID = ? and schoolID = ? and ("+condition+")";
		String[] selectionArgs = owner == null ? new String[]{siteId, String.valueOf(schoolId)}
				: new String[]{siteId, String.valueOf(schoolId), owner};
		try {
			cursor = db.query("collections", null, condition, selectionArgs, null, null, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor == null){
			return false;
		}
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * exist matches shared rows too, but update matches the owner exactly. So when only a shared
	 * row exists, update changes zero rows, returns false, and the insert gives the owner a
	 * private copy.
	 */
	public synchronized boolean insertOrUpdate(RssCollectionsInfo rci){
		boolean result = false;
		if( rci != null && rci.getSiteId() != null ){
			RssCollectionsInfo oldInfo = getSiteInfo(rci.getSiteId(),rci.getSchoolId(),rci.getOwner());
			if( exist(rci.getSiteId(),rci.getSchoolId(),rci.getOwner()) ){
				result = update(oldInfo,rci);	//已存在更新
				if(!result) result = insert(rci);	//仅存在共享记录时插入
			}else{
				result = insert(rci);			//不存在插入
			}
		}
		return result;
	}

	/**
	 * Removes every row with a negative siteOrder across all schools and owners.
	 */
	public synchronized boolean delete() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		String sql = "delete from collections where siteOrder < 0";
		boolean result = false;
		db.execSQL(sql);
		return result;
	}

	/**
	 * Null text fields are left out of the values, so their columns take the table default.
	 * Numeric fields, url and msg are always written.
	 */
	public synchronized boolean insert(RssCollectionsInfo rci) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		ContentValues cv = new ContentValues();
		if(rci.getCataId() != null)
			cv.put("cataID", rci.getCataId());
		if(rci.getSiteId() != null)
			cv.put("siteID", rci.getSiteId());
		if(rci.getSiteName() != null)
			cv.put("siteName", rci.getSiteName());
		if(rci.getCover() != null)
			cv.put("cover",rci.getCover());
		if(rci.getDate() != null)
			cv.put("data", rci.getDate());
		cv.put("lastUpdate", rci.getLastUpdate());
		if(rci.getAbstracts() != null) 
			cv.put("abstract", rci.getAbstracts());
		cv.put("readOffline",rci.getReadOffline());
		cv.put("siteOrder", rci.getOrder());
		cv.put("resourceType",rci.getResourceType());
		cv.put("available",rci.getAvailable());
		cv.put("url", rci.getUrl());
		cv.put("schoolID",rci.getSchoolId());
		cv.put("needLogin", rci.getNeedLogin());
		cv.put("needRegist", rci.getNeedRegist());
		cv.put("accountID", rci.getAccountId());
		cv.put("canDelete", rci.getFocus());
		cv.put("useClientTool", rci.getUseClientTool());
		cv.put("audioepisode", rci.getAudioEpisode());
		cv.put("msg", rci.getMsg());

		if(rci.getOwner() != null)
			cv.put("owner", rci.getOwner());

		// A siteOrder of 0 means "append at the end". This second put replaces the siteOrder value
		// added earlier.
		int order = rci.getOrder();
		if (order == 0) {
			int maxOrder = getMaxOrder(rci.getSchoolId(), rci.getOwner());
			// For example, existing orders 2 and 5 give a max of 5 and a new order of 6. The
			// Math.max keeps a negative maximum from producing 0 or less.
			order = Math.max(maxOrder, 0) + 1;
		}
		cv.put("siteOrder", order);
		try {
			long id = db.insert("collections", null, cv);
			if(id > 0) result = true;else result = false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The result starts at Integer.MAX_VALUE - 1 when the database is closed or the query fails,
	 * so insert's +1 gives MAX_VALUE without overflowing.
	 */
	public int getMaxOrder(int schoolId, String username) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		int re = Integer.MAX_VALUE - 1;
		if(!db.isOpen()) return re;

		String condition = username == null ? "owner is null" :
			"owner = ? or owner is null";

		// schoolId is an int and is concatenated straight into the SQL, while the username is
		// bound through the single '?' in the owner condition.
		String sql = "select max(siteOrder) from collections where schoolID = "+schoolId+" and ("+condition+")";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, username == null ? null : new String[]{username});
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor != null){
			if(cursor.moveToFirst()){
				re = cursor.getInt(0);
			}
			cursor.close();
		}
		return re;
	}

	/**
	 * Counts the school's rows for the user plus the shared rows, using the same filter as
	 * getMaxOrder; it returns 0 when the database is closed or the query fails.
	 */
	public int getCount(int schoolId, String username) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		int re = 0;
		if(!db.isOpen()) {
			return re;
		}

		String condition = username == null ? "owner is null" :
			"owner = ? or owner is null";

		String sql = "select count(*) "
				+ " from collections where schoolID = "+schoolId+" and ("+condition+")";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, username == null ? null : new String[]{username});
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (cursor != null){
			if(cursor.moveToFirst()){
				re = cursor.getInt(0);
			}
			cursor.close();
		}
		return re;
	}

	/**
	 * Swaps the siteOrder of two sites inside one transaction. The change is committed only when
	 * both writes succeed; otherwise endTransaction rolls back, and any exception is swallowed and
	 * reported as false.
	 */
	public synchronized boolean exchangeOrder(String siteId1,String siteId2,int schoolId,String uname){
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return result;

		db.beginTransaction();
		boolean ret1 = false;
		boolean ret2 = false;
		try {
			RssCollectionsInfo rci1 = getSiteInfo(siteId1, schoolId, uname);
			RssCollectionsInfo rci2 = getSiteInfo(siteId2, schoolId, uname);
			if(rci1 != null && rci2 != null){
				int order1 = rci1.getOrder();
				int order2 = rci2.getOrder();
				// Each object takes the other's order before being written back. insertOrUpdate
				// runs on this thread, which already holds the lock and is inside the transaction,
				// so its writes join the same transaction.
				rci1.setOrder(order2);
				rci2.setOrder(order1);
				ret1 = insertOrUpdate(rci1);
				ret2 = insertOrUpdate(rci2);
				if(ret1 && ret2){
					db.setTransactionSuccessful();
				}else{
					// This only restores the in-memory objects; the database side is undone by the
					// rollback in endTransaction.
					rci1.setOrder(order1);
					rci2.setOrder(order2);
				}
			}
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		if(ret1 && ret2){
			result = true;
		}
		return result;
	}

	/**
	 * Renumbers the listed sites 1, 2, 3… in list order within one transaction. It needs a
	 * non-empty owner and returns false without writing otherwise.
	 */
	public synchronized boolean updateOrder(List<String> siteIdList,int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		boolean ret = false;
		if(siteIdList != null && owner != null && !owner.equals("")){
			db.beginTransaction();
			int order = 0;
			try {
				for(String siteId:siteIdList){
					if(siteId != null){
						RssCollectionsInfo rci = getSiteInfo(siteId, schoolId, owner);
						// When the owner has no row, it falls back to the row stored with school 0
						// and a null owner, so that row is renumbered too.
						if(rci == null) rci = getSiteInfo(siteId, 0, null);	//固定频道
						if(rci != null){
							// Only found sites take a number. For ["a", null, "b"], a gets 1 and b
							// gets 2.
							order += 1;
							rci.setOrder(order);
							// Passing the same object as both the old and new info makes the WHERE
							// clause use the row's own siteID, school and owner, so a shared
							// fallback row is matched with "owner is null".
							ret = update(rci,rci);
							if(!ret){
								break;
							}
						}
					}
				}
				// An empty list, or a list with no matches, leaves ret false, so nothing is
				// committed. The first failed update breaks out of the loop and rolls back all
				// earlier renumbering.
				if (ret) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}
	
	
	/**
	 * Shifts the order of every row at or after startOrder by offset. For example, startOrder 3
	 * and offset 1 turn orders 3 and 4 into 4 and 5, leaving 1 and 2 alone. The owner must match
	 * exactly here, so shared rows are shifted only when owner is null.
	 */
	public synchronized void updateOrder(int schoolId ,String owner,int startOrder,int offset){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return ;
			String condition = owner == null ? "owner is null" :
			"owner = ? ";

		String sql = "update collections set siteOrder = siteOrder + "+offset+" where siteOrder >= "+startOrder+" and schoolID = "+schoolId+" and "+condition;
		try {
			db.beginTransaction();
			db.execSQL(sql, owner == null ? new Object[0] : new Object[]{owner});
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes rci's values into the row chosen by oldSitInfo's siteID and school, which lets a
	 * siteID or school change. The owner in the WHERE clause comes from rci and is matched
	 * exactly. It returns true only if at least one row changed.
	 */
	public synchronized boolean update(RssCollectionsInfo oldSitInfo,RssCollectionsInfo rci) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		ContentValues cv = new ContentValues();
		boolean result = false;
		if(rci.getCataId() != null)
			cv.put("cataID", rci.getCataId() );
		if(rci.getSiteId() != null)
			cv.put("siteID", rci.getSiteId() );
		if(rci.getSiteName() != null)
			cv.put("siteName", rci.getSiteName() );
		if(rci.getCover() != null)
			cv.put("cover", rci.getCover() );
		if(rci.getDate() != null)
			cv.put("data", rci.getDate() );
		
		cv.put("lastUpdate", rci.getLastUpdate());
		if(rci.getAbstracts() != null) 
			cv.put("abstract", rci.getAbstracts());
		cv.put("readOffline",rci.getReadOffline());
		cv.put("siteOrder", rci.getOrder());
		cv.put("resourceType",rci.getResourceType());
		cv.put("available",rci.getAvailable());
		cv.put("url", rci.getUrl());
		cv.put("schoolID",rci.getSchoolId());
		cv.put("needLogin", rci.getNeedLogin());
		cv.put("needRegist", rci.getNeedRegist());
		cv.put("accountID", rci.getAccountId());
		cv.put("canDelete", rci.getFocus());
		cv.put("useClientTool", rci.getUseClientTool());
		cv.put("audioepisode", rci.getAudioEpisode());
		cv.put("msg", rci.getMsg());
		
		if(rci.getOwner() != null) 
			cv.put("owner", rci.getOwner() );
		String owner = rci.getOwner();
		String ownerCondition = owner == null ? "owner is null" :
			"owner = ? ";
		String where = "siteID=? and schoolID=? and "+ownerCondition;
		String[] whereArgs = owner == null
				? new String[]{oldSitInfo.getSiteId(), String.valueOf(oldSitInfo.getSchoolId())}
				: new String[]{oldSitInfo.getSiteId(), String.valueOf(oldSitInfo.getSchoolId()), owner};
		try {
			int count = db.update("collections", cv, where, whereArgs);
			if(count > 0) result = true;else result = false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes one site row whose owner matches exactly, so a shared row is removed only when owner
	 * is null.
	 */
	public synchronized boolean delete(String siteId,int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		boolean result = false;
		String ownerCondition = owner == null ? "owner is null" :
			"owner = ? ";

		String where = "siteID = ? and schoolID = ? and "+ownerCondition;
		String[] whereArgs = owner == null ? new String[]{siteId, String.valueOf(schoolId)}
				: new String[]{siteId, String.valueOf(schoolId), owner};
		try {
			long id = db.delete("collections", where, whereArgs);
			if(id > 0) result = true;else result = false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes all of one owner's rows for a school; shared rows stay unless owner is null.
	 */
	public synchronized boolean deleteByOwner(int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		String ownerCondition = owner == null ? "owner is null" :
			"owner = ? ";

		String where = "schoolID = ? and "+ownerCondition;
		String[] whereArgs = owner == null ? new String[]{String.valueOf(schoolId)}
				: new String[]{String.valueOf(schoolId), owner};
		int count = db.delete("collections", where, whereArgs);
		return count > 0;
	}

	/**
	 * Empties the table; it returns false when the table was already empty.
	 */
	public synchronized boolean deleteAll(){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		boolean result = false;
		try {
			long id = db.delete("collections", null, null);
			if(id > 0) result = true;else result = false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void close() {
	}

	
	/**
	 * 获取下载列表下download类型信息
	 */
	public List<RssCollectionsInfo> getDownLoadListByOwner(int schoolId,String owner){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) return null ;
		// Matches the owner exactly, with no shared rows, and keeps only rows marked for offline
		// reading.
		String condition = "schoolID = ? and owner=? and readOffline= 1";
		Cursor cursor = db.query("collections", 
				new String[]{"siteID","siteName","resourceType","lastUpdate"}, 
				condition,  
				new String[]{String.valueOf(schoolId),owner}, 
				null, 
				null, "" +
						"lastUpdate");
		// Unlike the other list readers, this one returns null rather than an empty list when
		// nothing matches. The rows come sorted by lastUpdate ascending, and only the first three
		// projected columns are copied.
		int downCount = cursor.getCount() ;
		if(downCount == 0){
			cursor.close();
			return null ;
		}
		List<RssCollectionsInfo> list_rsi = new ArrayList<RssCollectionsInfo>();
		while(cursor.moveToNext()){
			RssCollectionsInfo rsi = new RssCollectionsInfo();
			rsi.setSiteId(cursor.getString(0));
			rsi.setSiteName(cursor.getString(1));
			rsi.setResourceType(cursor.getInt(2));
			list_rsi.add(rsi);
		}
		cursor.close();
		return list_rsi ;
	}
	
	/**
	 * 转为可离线阅读状态
	 */
	public synchronized boolean updateToReadOffLine(int schoolId,String owner,String siteId){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		// Marks the row for offline reading and stamps lastUpdate with the current time in
		// milliseconds. It always returns true once the statement runs, even if no row matched.
		String condition = "update collections set readOffline=1,lastUpdate="+System.currentTimeMillis()+" where schoolID="+schoolId+" and owner=? and siteID=?" ;
		db.execSQL(condition, new Object[]{String.valueOf(owner), String.valueOf(siteId)});
		return true ;
	}

	/**
	 * 重置可离线阅读状态
	 */
	public synchronized boolean resetReadOffLine(int schoolId,String owner,String siteId){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		// Clears the offline flag but leaves lastUpdate unchanged.
		String condition = "update collections set readOffline=0 where schoolID="+schoolId+" and owner=? and siteID=?" ;
		db.execSQL(condition, new Object[]{String.valueOf(owner), String.valueOf(siteId)});
		return true ;
	}
	public synchronized boolean updateSchoolIdByUsername(String username,int schoolId){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) return false;
		// Moves the user's rows whose schoolID is 0 or below into the given school and refreshes
		// their lastUpdate; rows already tied to a school are not touched.
		String condition = "update collections set schoolID="+schoolId+", lastUpdate="+System.currentTimeMillis()+" where owner=? and schoolID<=0" ;
		try {
			db.execSQL(condition, new Object[]{String.valueOf(username)});
		} catch (SQLException e) {
			return false;
		}
		return true ;
	}
	public synchronized boolean deleteFixedCollections() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen()) {
			return false;
		}
		// Deletes the rows whose siteID starts with the 'fixed_site_id' prefix, across all schools
		// and owners.
		String condition = "siteID like 'fixed_site_id%'";
		int count = db.delete("collections", condition, null);
		return count > 0;
	}
	public synchronized boolean updateAudioEpisodeBySiteId(int audioEpisode,String siteId){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(!db.isOpen())return false;
		// Sets audioepisode on every row with this siteID, whatever its school or owner.
		String condition = "update collections set audioepisode="+audioEpisode+" where siteID=?" ;
		try {
			db.execSQL(condition, new Object[]{String.valueOf(siteId)});
		} catch (SQLException e) {
			return false;
		}
		return true ;
	}

}
