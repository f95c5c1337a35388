/*
 * Stores and reads message-centre data in three SQLite tables (categories, message profiles and
 * message bodies), converting between table rows and MessageCategory, MessageProfile and
 * MessageBody objects. Every method gets its own database handle from the helper, runs one query
 * or statement, and closes the handle and any cursor in a finally block, so methods can be called
 * in any order and no connection is held between calls. Exceptions are caught and printed, never
 * thrown: writes then return 0, and finders return null or whatever list was built so far.
 * Deleting profiles by id also deletes the bodies with the same msg_id, while every other delete
 * touches only its own table.
 */
package com.gartetor.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDao {

	/**
	 * Created once per DAO; each method asks it for a readable or writable database and closes
	 * that database before returning.
	 */
	private MessageCenterDatabaseHelper mOpenHelper;
	
	public MessageCenterDao(Context context){
		mOpenHelper = new MessageCenterDatabaseHelper(context);
	}
	
	/**
	 * 插入消息中心栏目信息
	 */
	public long insertCategory(MessageCategory category){
		// Stays 0 when category is null or an exception occurs; otherwise it takes the value of
		// db.insert, which is the new row id or -1 if SQLite rejects the row.
		long result = 0;
		if(category != null){
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", category.getId());
				cv.put("name", category.getName());
				cv.put("need_login", category.getNeedLogin());
				cv.put("unit_id", category.getUnitId());
				db =  mOpenHelper.getWritableDatabase();
				
				// The second argument "id" only matters for an empty ContentValues, which cannot
				// happen here because four values are always put.
				result = db.insert("tb_message_category", "id", cv);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}
	
	public MessageCategory findCategoryById(int id, int unitId){
		MessageCategory category = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			// Both ints become string bind arguments, e.g. id 7 and unitId 2 give {"7", "2"}, so a
			// category is found only by the pair of id and unit.
			cursor = db.query("tb_message_category", MessageCenterData.MessageCategoryMetaData.PROJECTION, 
					"id = ? AND unit_id = ? ", 
					new String[]{id + "", unitId + ""}, null, null, null);
			// Only the first matching row is read, and category stays null if there is none.
			if(cursor.moveToNext()){
				category = new MessageCategory();
				category.setId(cursor.getInt(
						cursor.getColumnIndex("id")));
				category.setName(cursor.getString(
						cursor.getColumnIndex("name")));
				category.setNeedLogin(cursor.getInt(
						cursor.getColumnIndex("need_login")));
				category.setUnitId(cursor.getInt(
						cursor.getColumnIndex("unit_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return category;
	}
	
	public List<MessageCategory> findAllCategory(int unitId){
		List<MessageCategory> categoryList = new ArrayList<MessageCategory>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			// Returns every category of one unit in table order, since no ORDER BY is given; with
			// no match the list is empty rather than null.
			cursor = db.query("tb_message_category", MessageCenterData.MessageCategoryMetaData.PROJECTION, 
					"unit_id = ? ", 
					new String[]{unitId + ""}, null, null, null);
			while(cursor.moveToNext()){
				MessageCategory category = new MessageCategory();
				category.setId(cursor.getInt(
						cursor.getColumnIndex("id")));
				category.setName(cursor.getString(
						cursor.getColumnIndex("name")));
				category.setNeedLogin(cursor.getInt(
						cursor.getColumnIndex("need_login")));
				category.setUnitId(cursor.getInt(
						cursor.getColumnIndex("unit_id")));
				
				categoryList.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return categoryList;
	}
	
	
	/**
	 * There is no null check, but getId() is called inside the try, so a null category ends in the
	 * catch block and the method returns 0.
	 */
	public int updateCategory(MessageCategory category){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", category.getId());
			cv.put("name", category.getName());
			cv.put("need_login", category.getNeedLogin());
			cv.put("unit_id", category.getUnitId());
			db =  mOpenHelper.getWritableDatabase();
			// The row is chosen by the category's own id and unit id, so id and unit_id are
			// rewritten to the values they already hold; the result is the number of rows changed,
			// 0 if none matched.
			result = db.update("tb_message_category", cv, 
					"id = ? AND unit_id = ? ", new String[]{category.getId()+"", category.getUnitId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public int deleteAllCategory(int unitId){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			// Returns how many categories of the unit were removed; profiles and bodies are left
			// untouched.
			result = db.delete("tb_message_category", 
					"unit_id = ? ", new String[]{unitId+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	//////////////////////////////////////////////////// profile
	
	/**
	 * 插入消息中心通知消息信息
	 */
	public long insertMessageProfile(MessageProfile messageProfile){
		// Same result rule as insertCategory: 0 if the profile is null or an exception occurs,
		// otherwise the row id or -1.
		long result = 0;
		if(messageProfile != null){
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", messageProfile.getId());
				cv.put("uid", messageProfile.getUid());
				cv.put("cata_id", messageProfile.getCataid());
				cv.put("type_id", messageProfile.getTypeid());
				cv.put("type_name", messageProfile.getTypename());
				cv.put("title", messageProfile.getTitle());
				cv.put("sender", messageProfile.getSender());
				cv.put("sender_name", messageProfile.getSendername());
				cv.put("send_time", messageProfile.getSendtime());
				cv.put("end_time", messageProfile.getEndtime());
				cv.put("update_time", messageProfile.getUpdatetime());
				cv.put("description", messageProfile.getDescription());
				cv.put("body", messageProfile.getBody());
				cv.put("logo_img", messageProfile.getLogoimg());
				cv.put("invalid", messageProfile.getInvaild());
				cv.put("unread", messageProfile.getUnread());
				db =  mOpenHelper.getWritableDatabase();
				
				result = db.insert("tb_message_profile", "id", cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}
	
	
	/**
	 * uid is passed as a bind argument as given, so a profile is found only when both its id and
	 * its owner uid match.
	 */
	public MessageProfile findMessageProfileById(int id, String uid){
		MessageProfile messageProfile = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			cursor = db.query("tb_message_profile", MessageCenterData.MessageProfileMetaData.PROJECTION, 
					"id = ? AND uid = ? ", 
					new String[]{id + "", uid}, null, null, null);
			// Only the first matching row is mapped; the three time columns are read as longs and
			// every other numeric column as an int.
			if(cursor.moveToNext()){
				messageProfile = new MessageProfile();
				messageProfile.setId(cursor.getInt(
						cursor.getColumnIndex("id")));
				messageProfile.setUid(cursor.getString(
						cursor.getColumnIndex("uid")));
				messageProfile.setCataid(cursor.getInt(
						cursor.getColumnIndex("cata_id")));
				messageProfile.setTypeid(cursor.getInt(
						cursor.getColumnIndex("type_id")));
				messageProfile.setTypename(cursor.getString(
						cursor.getColumnIndex("type_name")));
				messageProfile.setTitle(cursor.getString(
						cursor.getColumnIndex("title")));
				messageProfile.setSender(cursor.getString(
						cursor.getColumnIndex("sender")));
				messageProfile.setSendername(cursor.getString(
						cursor.getColumnIndex("sender_name")));
				messageProfile.setSendtime(cursor.getLong(
						cursor.getColumnIndex("send_time")));
				messageProfile.setEndtime(cursor.getLong(
						cursor.getColumnIndex("end_time")));
				messageProfile.setUpdatetime(cursor.getLong(
						cursor.getColumnIndex("update_time")));
				messageProfile.setDescription(cursor.getString(
						cursor.getColumnIndex("description")));
				messageProfile.setBody(cursor.getString(
						cursor.getColumnIndex("body")));
				messageProfile.setLogoimg(cursor.getString(
						cursor.getColumnIndex("logo_img")));
				messageProfile.setInvaild(cursor.getInt(
						cursor.getColumnIndex("invalid")));
				messageProfile.setUnread(cursor.getInt(
						cursor.getColumnIndex("unread")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return messageProfile;
	}
	
	/**
	 * Lists one user's profiles in one category, built with the same column mapping as
	 * findMessageProfileById.
	 */
	public List<MessageProfile> findAllMessageProfile(int categoryId, String uid){
		List<MessageProfile> messageProfileList = new ArrayList<MessageProfile>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			cursor = db.query("tb_message_profile", MessageCenterData.MessageProfileMetaData.PROJECTION, 
					"cata_id = ? AND uid = ? ", 
					new String[]{categoryId + "", uid}, null, null, "send_time DESC");
			while(cursor.moveToNext()){
				MessageProfile messageProfile = new MessageProfile();
				messageProfile.setId(cursor.getInt(
						cursor.getColumnIndex("id")));
				messageProfile.setUid(cursor.getString(
						cursor.getColumnIndex("uid")));
				messageProfile.setCataid(cursor.getInt(
						cursor.getColumnIndex("cata_id")));
				messageProfile.setTypeid(cursor.getInt(
						cursor.getColumnIndex("type_id")));
				messageProfile.setTypename(cursor.getString(
						cursor.getColumnIndex("type_name")));
				messageProfile.setTitle(cursor.getString(
						cursor.getColumnIndex("title")));
				messageProfile.setSender(cursor.getString(
						cursor.getColumnIndex("sender")));
				messageProfile.setSendername(cursor.getString(
						cursor.getColumnIndex("sender_name")));
				messageProfile.setSendtime(cursor.getLong(
						cursor.getColumnIndex("send_time")));
				messageProfile.setEndtime(cursor.getLong(
						cursor.getColumnIndex("end_time")));
				messageProfile.setUpdatetime(cursor.getLong(
						cursor.getColumnIndex("update_time")));
				messageProfile.setDescription(cursor.getString(
						cursor.getColumnIndex("description")));
				messageProfile.setBody(cursor.getString(
						cursor.getColumnIndex("body")));
				messageProfile.setLogoimg(cursor.getString(
						cursor.getColumnIndex("logo_img")));
				messageProfile.setInvaild(cursor.getInt(
						cursor.getColumnIndex("invalid")));
				messageProfile.setUnread(cursor.getInt(
						cursor.getColumnIndex("unread")));
				
				messageProfileList.add(messageProfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return messageProfileList;
	}
	
	/**
	 * Writes every column back, including id and uid, to the row matched by the profile's own id
	 * and uid, and returns the number of rows changed; a null profile leads to the catch block and
	 * 0.
	 */
	public int updateMessageProfile(MessageProfile messageProfile){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", messageProfile.getId());
			cv.put("uid", messageProfile.getUid());
			cv.put("cata_id", messageProfile.getCataid());
			cv.put("type_id", messageProfile.getTypeid());
			cv.put("type_name", messageProfile.getTypename());
			cv.put("title", messageProfile.getTitle());
			cv.put("sender", messageProfile.getSender());
			cv.put("sender_name", messageProfile.getSendername());
			cv.put("send_time", messageProfile.getSendtime());
			cv.put("end_time", messageProfile.getEndtime());
			cv.put("update_time", messageProfile.getUpdatetime());
			cv.put("description", messageProfile.getDescription());
			cv.put("body", messageProfile.getBody());
			cv.put("logo_img", messageProfile.getLogoimg());
			cv.put("invalid", messageProfile.getInvaild());
			cv.put("unread", messageProfile.getUnread());
			db =  mOpenHelper.getWritableDatabase();
			result = db.update("tb_message_profile", cv, 
					"id = ? AND uid = ?", new String[]{messageProfile.getId() + "", messageProfile.getUid()});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public int deleteMessageProfileById(int id, String uid){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			// The clause also matches a row whose uid is the empty string, so such a row with the
			// given id is deleted for any uid passed in.
			result = db.delete("tb_message_profile", 
					"id = ? AND (uid = ? OR uid = '')", 
					new String[]{id+"", uid});
			
			// The body is deleted only after at least one profile row was removed;
			// deleteMessageBodyByMsgId gets and closes its own handle through the helper.
			if(result > 0){
				deleteMessageBodyByMsgId(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * ids is written straight into the IN list, so it must already be SQL list text such as
	 * "3,5,8"; only uid is a bound argument, and the method returns nothing because execSQL gives
	 * no row count.
	 */
	public void deleteMessageProfileByIds(String ids, String uid){
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			
			String sql = "DELETE FROM tb_message_profile" +
					" WHERE id IN (" + ids + ")" +
					" AND (uid = ? OR uid = '')";
			db.execSQL(sql, new Object[]{uid});
			
			//删除消息正文
			deleteMessageBodyByMsgIds(ids);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Removes profiles by category for every uid and leaves their tb_message_body rows, which
	 * deleteMessageBodyByCategoryId removes by cate_id.
	 */
	public int deleteMessageProfileByCategoryId(int categoryId){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			result = db.delete("tb_message_profile", 
					"cata_id = ? ", new String[]{categoryId+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	
	public int deleteAllMessageProfile(){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			// A null where clause with null arguments targets every row in the table, for all
			// users and categories.
			result = db.delete("tb_message_profile", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public long getMessageProfileTotalCount(){
		long count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			// COUNT(id) counts rows whose id is not NULL, and the alias c lets the value be read
			// back by column name.
			cursor = db.rawQuery("SELECT COUNT(id) c FROM tb_message_profile", null);
			if(cursor.moveToNext()){
				// The count is read with getInt and widened into the long result, and it stays 0
				// if the query throws.
				count = cursor.getInt(cursor.getColumnIndex("c"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
	
	
	////////////////////////message body
	
	/**
	 * 插入消息中心消息内容
	 */
	public long insertMessageBody(MessageBody messageBody){
		// Same result rule as the other inserts: 0 for a null body or an exception, otherwise the
		// row id or -1.
		long result = 0;
		if(messageBody != null){
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("cate_id", messageBody.getCateId());
				cv.put("msg_id", messageBody.getMsgId());
				cv.put("type_id", messageBody.getTypeId());
				cv.put("body", messageBody.getBody());
				db =  mOpenHelper.getWritableDatabase();
				// msg_id is given as the column SQLite may fill with NULL for an empty
				// ContentValues, which does not occur here because four values are put.
				result = db.insert("tb_message_body", "msg_id", cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return result;
	}


	/**
	 * The argument is matched against msg_id, the same key the profile deletes use to remove
	 * bodies, and only the first matching row is returned.
	 */
	public MessageBody findMessageBodyById(int id){
		MessageBody messageBody = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db =  mOpenHelper.getReadableDatabase();
			cursor = db.query("tb_message_body", MessageCenterData.MessageBodyMetaData.PROJECTION, 
					"msg_id = ? ", 
					new String[]{id + ""}, null, null, null);
			// messageBody stays null when no body exists for the message or the query throws.
			if(cursor.moveToNext()){
				messageBody = new MessageBody();
				messageBody.setCateId(cursor.getInt(
						cursor.getColumnIndex("cate_id")));
				messageBody.setMsgId(cursor.getInt(
						cursor.getColumnIndex("msg_id")));
				messageBody.setTypeId(cursor.getInt(
						cursor.getColumnIndex("type_id")));
				messageBody.setBody(cursor.getString(
						cursor.getColumnIndex("body")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return messageBody;
	}

	
	public int deleteMessageBodyByMsgId(int id){
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			// Returns the number of bodies removed, 0 when the message had none.
			result = db.delete("tb_message_body", 
					"msg_id = ? ", new String[]{id+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	public void deleteMessageBodyByMsgIds(String ids){
		SQLiteDatabase db = null;
		try {
			db =  mOpenHelper.getWritableDatabase();
			// As in deleteMessageProfileByIds, ids is placed into the statement as written, so it
			// must be a comma-separated list of numbers like "3,5,8".
			String sql = "DELETE FROM tb_message_body" +
					" WHERE msg_id IN (" + ids + ")";
			
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	
	public int deleteMessageBodyByCategoryId(int categoryId){
		int result = 0;
		SQLiteDatabase db = null;
		try {
		
			db =  mOpenHelper.getWritableDatabase();
			
			// Matches on cate_id only, so the bodies of every user in that category are removed
			// while their profile rows stay.
			result = db.delete("tb_message_body", 
					"cate_id = ? ", new String[]{categoryId+""});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
}
