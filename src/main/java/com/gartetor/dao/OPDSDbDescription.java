/*
 * Describes the schema of the "opds.sqlite3" database as constants: its name, version numbers and
 * one descriptor class per table. Each table class extends T_Base, whose abstract methods give the
 * table name, column names and column types, so code can handle any table through the base type.
 * For each table, TYPES is parallel to COLUMNS, so entry i of TYPES is the type of column i.
 * T_Base implements BaseColumns, which also gives every descriptor the _ID and _COUNT names.
 */
package com.gartetor.dao;

import android.provider.BaseColumns;

public class OPDSDbDescription {

	public static final String DBName = "opds.sqlite3";

	public static final int VERSION_1_0 = 1;
	public static final int VERSION_1_1 = 2;
	public static final int VERSION_2_0 = 3;

	public static final int UPDATE_TABLE_LIBRARY = 0x01000000;

	public static final int UPDATE_TABLE_LOGININFO = 0x02000000;

	public static final int CURRENT_VERSION = 50331652;

	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * members.
	 */
	private OPDSDbDescription() {

	}

	public static abstract class T_Base implements BaseColumns {
		/**
		 * Private, yet the nested table classes can still extend it, because Java allows private
		 * access anywhere inside the same top-level class, while classes outside OPDSDbDescription
		 * cannot.
		 */
		private T_Base() {

		};

		/**
		 * 返回表名
		 * 
		 * @return
		 */
		abstract public String getTableName();

		/**
		 * 返回所有字段的名字
		 * 
		 * @return
		 */
		abstract public String[] getColumns();

		/**
		 * 返回所有字段的类型
		 * 
		 * @return
		 */
		abstract public String[] getTypes();

	}

	public static final class T_LibraryLoginInfo extends T_Base {

		public static final String TABLE_NAME = "login_info";
		public static final String UUID = "uuid";
		public static final String MAIN = "main";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		/**
		 * Four columns, each with type " text"; the leading space lets a name and its type join as
		 * "uuid text".
		 */
		public static String[] COLUMNS = { UUID, MAIN, USERNAME, PASSWORD };

		public static String[] TYPES = { " text", " text", " text", " text" };

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}

	public static final class T_Libraries extends T_Base {
		public static final String TABLE_NAME = "libraries";
		public static final String UUID = "uuid";

		public static final String TITLE = "title";

		public static final String SUMMARY = "summary";
		public static final String MAIN = "main";
		public static final String SEARCH = "search";
		public static final String SEARCHURL = "searchUrl";
		/**
		 * The column is stored as "morder" because ORDER is an SQL keyword and would need quoting
		 * as a column name.
		 */
		public static final String ORDER = "morder";

		/**
		 * Seven columns, numbered 0 to 6 by the trailing comments. TYPES below has seven matching
		 * entries, and both arrays must stay the same length and in the same order.
		 */
		public static final String[] COLUMNS = { UUID, // 0
				TITLE, // 1
				SUMMARY, // 2
				MAIN, // 3
				SEARCH, // 4
				SEARCHURL, // 5
				ORDER, // 6
		};

		public static final String[] TYPES = { " text", " text", " text", " text",
				" text" , " text" , " text"};

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}

}
