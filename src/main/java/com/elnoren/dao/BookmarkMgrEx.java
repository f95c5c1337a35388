/*
 * Keeps reading positions and named bookmarks in the user database's bookMark table, plus font
 * rows in bookFont. Every method fetches the database from UsersDbHelper.getUserDBInstance() on
 * each call; the only held state is the Context, used for localized strings. A row whose title is
 * null is the per-ssid default record holding the last reading position and font settings, while
 * rows with a title are named bookmarks. setDefaultBookmark updates or inserts that default record
 * depending on hasDefault. insertNewBookmark checks existBookMark before inserting and builds a
 * title from getPageType and getFormatPage when none is given.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.core.Res;
import com.elnoren.util.UsersDbHelper;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

public class BookmarkMgrEx {

	/**
	 * Used only to resolve string resources by name through Res.getResourceId; no database access
	 * goes through it.
	 */
	protected Context mContext;

	@Inject
	public BookmarkMgrEx(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * <p>
	 * 插入阅读记录或收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @param title 收藏夹标题，使用null值为阅读记录标识
	 * @param pageType 页码类型
	 * @param pageNo 页码
	 * @param remark 备注，不使用设置为空字符串	
	 * @param fontSize 字号
	 * @param fontFileName 字体名称
	 * @param readRecord 阅读习惯记录
	 * @return 成功则为新行ID，失败为-1
	 */
	public long insertBookmark(String ssid, String title, int pageType,
			int pageNo, String remark, int fontSize, String fontFileName, String readRecord) {

		// Shared by both kinds of record: a null title leaves both title and bmType unset, so the
		// row becomes the default reading record that the "title IS NULL" queries find.
		ContentValues initialValues = new ContentValues();
		initialValues.put("ssid", ssid);
		if (title != null) {
		    initialValues.put("title", title);
		    initialValues.put("bmType", 1);
		} 
		initialValues.put("pageType", pageType);
		initialValues.put("pageNo", pageNo);
		initialValues.put("remark", remark);
		// The two timestamps are read separately, so they can differ by a millisecond.
		initialValues.put("insertTime", System.currentTimeMillis());
		initialValues.put("updateTime", System.currentTimeMillis());
		initialValues.put("fontNo", fontSize);
		initialValues.put("fontType", fontFileName);
		initialValues.put("readRecord", readRecord);
		
		// SQLiteDatabase.insert returns the new row ID, or -1 on failure, which becomes this
		// method's result.
		return UsersDbHelper.getUserDBInstance().insert(
				"bookMark", null, initialValues);
	}
	
	/**
	 * <p>
	 * 插入收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @param title 收藏夹标题，为空字符串时按页码类型与页码生成
	 * @param pageType 页码类型
	 * @param pageNo 页码值 
	 * @param readRecord 阅读记录信息
	 * @param remark 备注，不使用可设置为空字符串
	 * @return 收藏夹ID，-1为失败，-2为同名收藏夹已存在
	 */
	public long insertNewBookmark(String ssid, String title, int pageType,
			int pageNo, String readRecord, String remark) {
		// title must not be null here, or equals throws. Example: an empty title with pageType 6
		// and pageNo 12 becomes the txt_page string, a space, then page_index formatted with 12.
		if (title.equals("")){
			String pageTypeName = getPageType(pageType);
			title = pageTypeName+" "+getFormatPage(pageNo);
		}
		
		//判断要添加的书签是否已经存在
		boolean b = existBookMark(ssid,title);
		// -2 for a duplicate title, otherwise the insert result: the new row ID or -1.
		long num;
		
		//如果存在的话就返回一个-2的结果。
		if(b){
			// Nothing is written in this case, so an existing bookmark with the same ssid and
			// title keeps its page and remark.
			num = -2;
		}
		
		//如果不存在的话就继续添加书签
		else 
		{
			// Unlike insertBookmark, no font fields are set, so fontNo and fontType take whatever
			// defaults the table defines.
			ContentValues initialValues = new ContentValues();
			initialValues.put("ssid", ssid);
			initialValues.put("title", title);
			initialValues.put("pageType", pageType);
			initialValues.put("pageNo", pageNo);
			initialValues.put("remark", remark);
			initialValues.put("bmType", 1);
			initialValues.put("readRecord", readRecord);
			initialValues.put("insertTime", System.currentTimeMillis());
			initialValues.put("updateTime", System.currentTimeMillis());
			num = UsersDbHelper.getUserDBInstance().insert(
					"bookMark", null, initialValues);
		}
		
		return  num;	
	}
	
	/**
	 * <p>
	 * 获得格式化页码
	 * </p>
	 * @param pageNo 页码
	 * @return 第x页返回
	 */
	public String getFormatPage(int pageNo) {
		// page_index is a format string and pageNo fills its argument, so the resource must accept
		// one integer.
		return mContext.getString(Res.getResourceId(mContext, "string",
				"page_index"), pageNo);
	}

	/**
	 * <p>
	 * 获得页面名称
	 * </p>
	 * @param pageType 页面类型
	 * @return 获得封面、封底、版权、目录及其他
	 */
	public String getPageType(int pageType) {
		// Starts as unk_page so that any pageType outside 0 to 9, such as -1 or 10, still yields a
		// label.
		String strPageType = mContext.getString(Res.getResourceId(mContext,
				"string", "unk_page"));
		// Codes 1 to 9 each map to one page-kind string; 0 maps explicitly to the same unk_page
		// text as the fallback.
		switch (pageType) {
		case 1:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "cov_page"));
			break;
		case 2:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "bok_page"));
			break;
		case 3:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "leg_page"));
			break;
		case 4:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "fow_page"));
			break;
		case 5:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "cat_page"));
			break;
		case 6:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "txt_page"));
			break;
		case 7:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "insert_page"));
			break;
		case 8:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "att_page"));
			break;
		case 9:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "bac_page"));
			break;
		case 0:
			strPageType = mContext.getString(Res.getResourceId(mContext,
					"string", "unk_page"));
			break;
		}
		return strPageType;
	}
	/**
	 * 
	 *<p>
	 * 检查是否存在有收藏夹了
	 * @param ssid  对象ID
	 * @param title 收藏夹标题
	 *<p>
	 *@return 有收藏夹的是否
	 */
	public boolean  existBookMark(String ssid, String title){
		boolean exist = false;
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo",
				"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// String.valueOf turns a null title into the text "null", so a null title never matches
		// the default record here.
		Cursor c = db.query(true, "bookMark", strCol, "ssid=? AND title=?",
				new String[] { String.valueOf(ssid), String.valueOf(title) }, null, null,
				null, null);
		// Only the row count matters; the listed columns are read by no code.
		if(c.getCount() > 0){
			exist = true;
		}
		c.close();
		return exist;
	}

	/**
	 * <p>
	 * 检查某页是否存在收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @param pageType 页码类型
	 * @param pageNo 页码
	 * @return true存在，false不存在
	 */
	public boolean existBookMarkInPage(String ssid, int pageType, int pageNo){
		boolean exist = false;
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo",
				"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// pageType and pageNo are ints concatenated into the SQL, while ssid is bound; the title
		// check leaves the default record out of the test.
		Cursor c = db.query(true, "bookMark", strCol,
				"ssid=? AND pageType=" + pageType + " AND pageNo="
				+ pageNo + " AND title is not null", new String[] { String.valueOf(ssid) },
				null, null, null, null);
		if (c.getCount() > 0)
			exist = true;
		c.close();
		return exist;
	}
	
	/**
	 * <p>
	 * 删除某页的收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @param pageType 页面类型
	 * @param pageNo 页码
	 * @return true成功，false失败
	 */
	 public boolean deleteBookMarkInPage(String ssid, int pageType, int pageNo) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// No title condition, so the default record on that page is deleted along with named
		// bookmarks. Returns true when at least one row went.
		return db.delete("bookMark", "ssid=?"
		+ " AND pageType=" + pageType + " AND pageNo=" + pageNo,
		new String[] { String.valueOf(ssid) }) > 0;
	}

	/**
	 * <p>
	 * 删除某个收藏夹
	 * </p>
	 * @param ssid 对象ID
	 * @param title 收藏夹名称
	 * @return true成功，false失败
	 */
	public boolean deleteBookmark(String ssid, String title) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// As in existBookMark, a null title is bound as "null", so this call cannot delete the
		// default record.
		return db.delete("bookMark", "ssid=?"
		+ " AND title=?", new String[] { String.valueOf(ssid), String.valueOf(title) }) > 0;
	}

	/**
	 * <p>
	 * 删除全部收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @return true成功，false失败
	 */
	public boolean deleteAllUserBookmark(String ssid) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// In SQL, NULL<>'' is not true, so the default record with a null title survives; only
		// titled rows are removed.
		return db.delete("bookMark", "ssid=?"
		+ " AND title<>''", new String[] { String.valueOf(ssid) }) > 0;
	}

	/**
	 * <p>
	 * 删除所有书签
	 * </p>
	 * @param ssid 对象ID
	 * @return true成功，false失败
	 */
	public boolean deleteAllBookmark(String ssid) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Removes every row for the ssid, including the default reading record.
		return db.delete("bookMark", "ssid=?", new String[] { String.valueOf(ssid) }) > 0;
	}

	/**
	 * <p>
	 * 更新用户自建收藏夹信息
	 * </p>
	 * @param ssid 对象id
	 * @param oldTitle 旧的收藏夹名称
	 * @param newTitle 新的收藏夹名称
	 * @return true成功，false失败
	 */
	public boolean updateUserBookmark(String ssid, String oldTitle,
			String newTitle) {
		ContentValues values = new ContentValues();
		values.put("title", newTitle);
		values.put("updateTime", System.currentTimeMillis());
		// Matches rows by old title, so renaming to a title that already exists produces two rows
		// with the same ssid and title.
		if (updateBookmark(ssid, oldTitle, values))
			return true;
		else
			return false;
	}

	/**
	 * <p>
	 * 获取全部收藏夹信息
	 * </p>
	 * @param ssid 对象ID
	 * @return Cursor 收藏夹记录列表
	 */
	public Cursor getAllBookmark(String ssid) {
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord",
				"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// The ORDER BY rides inside the selection string and is appended after the WHERE clause,
		// which sorts named bookmarks oldest first.
		Cursor mCursor = db.query(true, "bookMark", strCol,
				"ssid=? AND title NOT NULL ORDER BY insertTime ASC",
				new String[] { String.valueOf(ssid) }, null, null, null, null);
		// The cursor is returned open and on its first row, or past the end when empty; the caller
		// must close it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * <p>
	 * 获取某个收藏夹信息
	 * </p>
	 * @param ssid 对象ID
	 * @param title 收藏夹名称
	 * @return Cursor 收藏夹记录
	 * @throws SQLException
	 */
	public Cursor getBookmark(String ssid, String title) throws SQLException {
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo",  "readRecord",
				"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		Cursor mCursor = null;
		// A non-null title selects one named bookmark, while null selects the default reading
		// record.
		if (title != null) {
			mCursor = db.query(true, "bookMark", strCol, "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), title }, null, null,
					null, null);
			Log.d("get bookmark", "title is null");
		} else {
			// Same as getAllBookmark: the caller owns and closes the returned cursor.
			mCursor = db.query(true, "bookMark", strCol, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * <p>
	 * 更新收藏夹信息
	 * </p>
	 * @param ssid 对象ID
	 * @param title 收藏夹名称
	 * @param values 收藏夹信息
	 * @return true成功，false失败
	 */
	public boolean updateBookmark(String ssid, String title,
			ContentValues values) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Both branches return true only if at least one row was changed, so false means no
		// matching row existed.
		if (title != null) {
			if (db.update("bookMark", values, "ssid=? AND title=?",
			new String[] { String.valueOf(ssid), title }) > 0)
				return true;
			else
				return false;
		} else {
			if (db.update("bookMark", values, "ssid=? AND title IS NULL",
			new String[] { String.valueOf(ssid) }) > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * <p>
	 * 默认收藏夹信息，此收藏夹用于记录阅读信息
	 * </p>
	 * @param ssid 对象ID
	 * @return 收藏夹信息Map
	 */
	public Map<String, Object> getDefaultBookmark(String ssid) {
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo",
				"remark", "fontType", "fontNo", "readRecord" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Only the first row is read, so a second default row for the same ssid is ignored.
		Cursor c = db.query(true, "bookMark", strCol, "ssid=? AND title IS NULL",
				new String[] { String.valueOf(ssid) }, null, null, null, null);
		Map<String, Object> map = new HashMap<String, Object>();
		// With no default row, an empty map is returned, so callers must check for missing keys.
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Indexes 2 and 3 follow strCol: pageType and pageNo. Fonts are looked up by name, and
			// fontType is exposed under the key fontName.
			map.put("pageType", c.getInt(2));
			map.put("pageNo", c.getInt(3));
			map.put("fontName", c.getString(c.getColumnIndex("fontType")));
			map.put("fontSize", c.getInt(c.getColumnIndex("fontNo")));
			map.put("readRecord", c.getString(c.getColumnIndex("readRecord")));
		}
		c.close();
		return map;
	}
	
	/**
	 * <p>
	 * 是否存在默认收藏夹
	 * </p>
	 * @param ssid 对象id
	 * @return true存在，false不存在
	 */
	public boolean hasDefault(String ssid) {
		boolean exist = false;
		String[] strCol = new String[] { "ssid", "title", "pageType", "pageNo",
				"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		Cursor c = db.query(true, "bookMark", strCol, "ssid=? AND title IS NULL",
				new String[] { String.valueOf(ssid) }, null, null, null, null);
		if (c.getCount() > 0){
			exist = true;
		}
		c.close();
		return exist;
	}

	/**
	 * <p>
	 * 记录阅读位置
	 * </p>
	 * @param ssid 对象id
	 * @param pageType 类型
	 * @param pageNo 页码
	 * @param fontSize 阅读尺寸
	 * @param fontFileName 字体名称
	 * @param readRecord 可选参数，阅读记录
	 * @return true成功，false失败
	 */
	public boolean setDefaultBookmark(String ssid, int pageType, int pageNo,
			int fontSize, String fontFileName, String readRecord) {
		// These values serve the update branch only; the insert branch passes the same fields to
		// insertBookmark instead.
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("pageType", pageType);
		values.put("pageNo", pageNo);
		values.put("remark", "");
		values.put("updateTime", System.currentTimeMillis());
		values.put("fontNo", fontSize);
		values.put("fontType", fontFileName);
		values.put("readRecord", readRecord);
		// On update, insertTime is left as it was and only updateTime moves; on insert both are
		// set to now.
		if (hasDefault(ssid)) {
			if (updateBookmark(ssid, null, values))
				return true;
			else
				return false;
		} else {
			// A failed insert returns -1, so "> 0" turns it into false.
			if (insertBookmark(ssid, null, pageType, pageNo, "", fontSize,
					fontFileName, readRecord) > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * <p>
	 * 获取默认字体
	 * </p>
	 * @return 字体名与字符串
	 */
	public Map<String, Object> getDefaultFontName(){
		String[] strCol = new String[] { "fontTitle", "fontName" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Reads the first row flagged fontDefault = 1; an empty map means no default font is
		// stored.
		Cursor c = db.query(true, "bookFont", strCol, "fontDefault = 1", null, null, null, null, null);
		Map<String, Object> map = new HashMap<String, Object>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			map.put("title", c.getString(0));
			map.put("name", c.getString(1));
		}
		c.close();
		return map;
	}
	
	/**
	 * <p>
	 * 插入字体
	 * </p>
	 * @param title 显示字体名称
	 * @param filename 对应字体文件名称
	 * @return 错误代码，0成功，-1空字体文件名，-2插入失败
	 */
	public int insertFont(String title,String filename){
		// A null filename throws rather than returning -1.
		if(filename.equals(""))
			return -1;
		// An empty display title falls back to the file name, e.g. ("", "a.ttf") stores "a.ttf" as
		// both fields.
		if(title.equals(""))
			title = filename;
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// execSQL throws instead of returning a status, so any exception is mapped to -2.
		try {
			db.execSQL("INSERT INTO bookFont"
            		   + " (fontTitle, fontName, insertTime, updateTime)"
            		   + " VALUES (?, ?, ?, ?);",
                       new Object[] { title, filename, System.currentTimeMillis(),
                       System.currentTimeMillis() });
		} catch(Exception e) {
            return -2;
		}
		
		return 0;
	}
	
	/**
	 * <p>
	 * 升级,添加默认字体
	 * </p>
	 * @param db SQLiteDatabase对象
	 */
	private static void upgradeDefaultFont(SQLiteDatabase db){
		// Inserts a font row flagged fontDefault = 1, which is the row getDefaultFontName reads.
		db.execSQL("INSERT INTO bookFont"
				   + " (fontTitle, fontName, fontDefault, insertTime, updateTime)"
				   + " VALUES ('黑体', '" 
				   + "simhei.ttf" + "', 1, " + System.currentTimeMillis()
                   + ", " + System.currentTimeMillis() + ");");
	}
	
	/**
	 * <p>
	 * 升级，修改默认字体大小
	 * </p>
	 * @param db SQLiteDatabase对象
	 */
	private static void upgradeDefaultFontSize(SQLiteDatabase db){
		//修改默认字号为4
        db.execSQL("UPDATE bookMark SET fontNo=4");
	}
	
	
	/**
	 * Returns comment rows for the ssid that have a title, ordered by timer; the caller closes the
	 * cursor.
	 */
	public Cursor getcommentlist(String ssid){
		Cursor mCursor = null;
		try{
		  String[] strCol = new String[] { "ssid", "title", "timer", "publisher"};
		  SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		  // As in getAllBookmark, ordering travels inside the selection string.
		  mCursor = db.query(true, "commentTable", strCol,
		 	  		"ssid=? AND title NOT NULL ORDER BY timer ASC",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		 	if (mCursor != null) {
				mCursor.moveToFirst();
			}
		}
		catch(Exception e){
			// Failures are printed and swallowed, so the result can be null and callers must check
			// for it.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return mCursor;
	}
	
}
