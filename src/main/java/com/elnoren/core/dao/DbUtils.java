package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbUtils {
	public static void createTable(SQLiteDatabase db, T_Base tbase, String newName){
		// Example: columns {"_id","name"} with types {" INTEGER PRIMARY KEY"," TEXT"} yield CREATE
		// TABLE IF NOT EXISTS 'user' (_id INTEGER PRIMARY KEY,name TEXT).
		String sql = String.format("CREATE TABLE IF NOT EXISTS '%s' (%s)", newName==null?tbase.getTableName():newName, getCreateSql(tbase));
		db.execSQL(sql);
	}
	
	public static String getCreateSql(T_Base tbase){
		StringBuffer sbCreate = new StringBuffer();
		String[] columns = tbase.getColumns();
		String[] types = tbase.getTypes();
		// Empty or null arrays give an empty column list; types must be at least as long as
		// columns, or the loop throws.
		if (columns!=null && types!=null && columns.length>0 && types.length>0){
			sbCreate.append(columns[0]).append(types[0]);
			for (int i=1; i<columns.length; i++)
				sbCreate.append(",").append(columns[i]).append(types[i]);
		}
		return sbCreate.toString();
	}

	public static boolean alterTable(SQLiteDatabase db, T_Base tbase, String name){
		boolean altered = false;
		String tableName = (name==null)?tbase.getTableName():name;
		// Old names and types are read before new columns are added, so a rebuild copies only the
		// columns that existed before.
		String[] oldColumns = getTableColumnNames(db, tableName);
		String[] oldTypes = getTableColumnTypes(db, tableName);
		if (addNewColums(db, tbase, tableName, oldColumns))
			altered = true;
		// The rebuild's result replaces altered, so a failed rebuild makes this return false.
		if (isColumnTypeChanged(oldColumns, oldTypes, tbase.getColumns(), tbase.getTypes()))
			altered = alterColumnTypes(db, tbase, tableName, oldColumns);
		return altered;
	}

	public static String[] getTableColumnNames(SQLiteDatabase db, String tableName){
		return getTableColumnInfos(db, tableName, "name");
	}

	public static String[] getTableColumnTypes(SQLiteDatabase db, String tableName){
		return getTableColumnInfos(db, tableName, "type");
	}
	
	public static String[] getTableColumnInfos(SQLiteDatabase db, String tableName, String infoColumn){
		Cursor cursor = null;
		try{
			String sql = "pragma table_info ("+tableName+")";
			cursor = db.rawQuery(sql , null);
		}
		catch(SQLiteException e) {
			e.printStackTrace();
		}
		String[] columnInfos = null;
		if (cursor != null) {
			columnInfos = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				columnInfos[i] = cursor.getString(cursor.getColumnIndex(infoColumn));
				i++;
			}
			cursor.close();
			cursor = null;
		}
		return columnInfos;
	}

	public static boolean isColumnTypeChanged(String[] oldColumns, String[] oldTypes, String[] newColumns, String[] newTypes){
		String oldColumn;
		String newColumn;
		for (int i=0; i<oldColumns.length; i++){
			oldColumn = oldColumns[i];
			for (int j=0; j<newColumns.length; j++){
				newColumn = newColumns[j];
				// Matching is by exact string equality on both name and declared type.
				if (oldColumn.equals(newColumn) && !oldTypes[i].equals(newTypes[j]))
					return true;
			}
		}
		return false;
	}
	
	public static boolean alterColumnTypes(SQLiteDatabase db, T_Base tbase, String[] oldColumns){
		return alterColumnTypes(db, tbase, tbase.getTableName(), oldColumns);
	}

	private static boolean alterColumnTypes(SQLiteDatabase db, T_Base tbase, String tableName, String[] oldColumns){
		String tempTableName = tableName+"_temp";
		boolean result = false;
		db.beginTransaction();
		try{
			// If any step throws, endTransaction runs without setTransactionSuccessful, so every
			// step is rolled back and false is returned.
			renameTable(db, tableName, tempTableName);
			createTable(db, tbase, tableName);
			copyDatas(db, tableName, tempTableName, oldColumns);
			dropTable(db, tempTableName);
			db.setTransactionSuccessful();
			result = true;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
		}
		return result;
	}
	
	public static void renameTable(SQLiteDatabase db, String oldName, String newName){
		String sql = String.format("ALTER TABLE %s RENAME TO %s", oldName, newName);
		db.execSQL(sql);
	}
	
	public static void copyDatas(SQLiteDatabase db, String table1, String table2, String[] columns){
		StringBuffer sbColumn = new StringBuffer();
		for (int i=0; i<columns.length; i++){
			if (i>0)
				sbColumn.append(", ");
			sbColumn.append(columns[i]);
		}
		String columnsStr = sbColumn.toString();
		// Example: "INSERT INTO user (_id, name) SELECT _id, name FROM user_temp"; each listed
		// column must exist in both tables or execSQL throws.
		String sql = String.format("INSERT INTO %s (%s) SELECT %s FROM %s", table1, columnsStr, columnsStr, table2);
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db, String tableName){
		String sql = String.format("DROP TABLE %s", tableName);
		db.execSQL(sql);
	}

	public static boolean addNewColums(SQLiteDatabase db, T_Base tbase, String tableName, String[] oldColumns){
		boolean altered = false;
		StringBuffer sbAdd = new StringBuffer(" ADD ");
		String[] newColumns = tbase.getColumns();
		String[] newTypes = tbase.getTypes();
		for (int i=0; i<newColumns.length; i++){
			String newCol = newColumns[i];
			// Length 5 is the " ADD " prefix, cut back each pass so a new column does not inherit
			// the previous one's text.
			sbAdd.setLength(5);
			boolean has = false;
			for (int j=0; j<oldColumns.length; j++){
				String oldCol = oldColumns[j];
				if (oldCol.equals(newCol)){
					has = true;
					break;
				}
			}
			if (!has){
				sbAdd.append(newCol).append(newTypes[i]);
				// One statement per missing column, e.g. ALTER TABLE user ADD age INTEGER for
				// column "age" with type " INTEGER".
				db.execSQL("ALTER TABLE "+ tableName+sbAdd.toString());
				altered = true;
			}
		}
		return altered;
	}
}
