/*
 * Describes each table of the user database as a nested T_Base subclass whose getters return three
 * static constants: the table name, the column names and, index for index, each column's SQL type.
 * Every TYPES entry begins with a space, so a column name joined with the type at its index reads
 * as a column definition, e.g. "ssid" + " TEXT" gives "ssid TEXT". The getters return the static
 * arrays themselves, so a change a caller makes to an element is seen by every later user.
 */
package com.elnoren.dao;

import android.provider.BaseColumns;

import com.elnoren.core.dao.T_Base;

/**
 * Tables of the user database (UsersDbHelper.DB_NAME).
 */
final public class UserDbDescription {

	private UserDbDescription() {
	}

	/** Cloud sync settings of a user, one row per setting. */
	final static public class T_CloudSettings extends T_Base {
		public static final String TABLE_NAME = "cloud_settings";
		/**
		 * COLUMNS and TYPES must keep the same length and order. A column added to one array
		 * without its partner at the same index pairs every later column with the wrong type.
		 */
		public static final String[] COLUMNS = { BaseColumns._ID, "user_name", "name", "value", "update_time" };
		/**
		 * Only _ID is generated. update_time falls back to 0 when an insert omits it, while
		 * user_name, name and value stay null.
		 */
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0" };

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

	/** When a book's notes were last synced with the cloud. */
	final static public class T_NoteCloudLog extends T_Base {
		public static final String TABLE_NAME = "note_cloud_log";
		public static final String[] COLUMNS = { BaseColumns._ID, "ssid", "user_name", "update_time" };
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0" };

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

	/** When a book's bookmarks were last synced with the cloud. */
	final static public class T_BookMarkCloudLog extends T_Base {
		public static final String TABLE_NAME = "book_mark_cloud_log";
		public static final String[] COLUMNS = { BaseColumns._ID, "ssid", "user_name", "update_time" };
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0" };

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

	/** Whether a user shares the notes of a book (share = 1). */
	final static public class T_ShareRecords extends T_Base {
		public static final String TABLE_NAME = "share_records";
		/**
		 * share defaults to 0, so a row inserted without it records the notes as not shared.
		 */
		public static final String[] COLUMNS = { BaseColumns._ID, "ssid", "user_name", "share", "update_time" };
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0" };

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

	/** Reading settings, one row per setting. */
	final static public class T_ReadSettings extends T_Base {
		public static final String TABLE_NAME = "read_settings";
		public static final String[] COLUMNS = { BaseColumns._ID, "name", "value", "update_time" };
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0" };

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

	/** The version of the user database's schema. */
	final static public class T_DbVersion extends T_Base {
		public static final String TABLE_NAME = "db_version";
		/**
		 * Unlike the other tables here, this one has no BaseColumns._ID column, so its rows get no
		 * autoincrement key from this description.
		 */
		public static final String[] COLUMNS = { "version", "remark", "update_time" };
		public static final String[] TYPES = { " INTEGER NOT NULL DEFAULT 0", " TEXT", " INTEGER NOT NULL DEFAULT 0" };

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

	/** Bookmarks; the row whose title is null holds the last reading position of a book. */
	final static public class T_BookMark extends T_Base {
		public static final String TABLE_NAME = "bookMark";
		/**
		 * Twelve names pair with twelve types. Index 1 makes "ssid" NOT NULL, so every bookmark
		 * row needs a book, and index 7 gives "fontNo" a default of 4. The timestamp columns here
		 * are insertTime and updateTime, not the update_time of the tables above.
		 */
		public static final String[] COLUMNS = { BaseColumns._ID, "ssid", "title", "bmType", "pageType", "pageNo",
				"remark", "fontNo", "fontType", "readRecord", "insertTime", "updateTime" };
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT NOT NULL", " TEXT",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0",
				" TEXT", " INTEGER NOT NULL DEFAULT 4", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 0" };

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

	/** Reading fonts; fontDefault = 1 marks the default one. */
	final static public class T_Font extends T_Base {
		public static final String TABLE_NAME = "bookFont";
		public static final String[] COLUMNS = { BaseColumns._ID, "fontTitle", "fontName", "fontDefault",
				"insertTime", "updateTime" };
		/**
		 * fontDefault defaults to 0, so a font inserted without it is not the default one.
		 */
		public static final String[] TYPES = { " INTEGER PRIMARY KEY AUTOINCREMENT", " TEXT", " TEXT",
				" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0" };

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
