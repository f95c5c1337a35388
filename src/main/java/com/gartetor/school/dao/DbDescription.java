/*
 * Describes the school database: its file name and schema version, plus one nested class per
 * table. Each class gives the table name, column-name constants and parallel arrays of column
 * names and SQL types. DbAdapter reads these arrays to build CREATE TABLE statements and to add
 * columns missing from older tables, so the i-th type must belong to the i-th column.
 */
package com.gartetor.school.dao;

import android.provider.BaseColumns;

/**
 * 学校数据库表结构描述和相关常量
 * 
 * 
 */
public final class DbDescription {

	public static final String DBName = "ilibrary_db_sqlite.sqlite";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; changing it makes existing installs run
	 * DbAdapter's onUpgrade or onDowngrade, which add the tables and columns listed here.
	 */
	public static final int CURRENT_VERSION = (3 << 24 | 7);
	
	public static final int TABLE_SCHOOL =  (0x01 << 24);
	public static final int TABLE_AREAS =  (0x02 << 24);
	public static final int TABLE_CITYS = (0x03 << 24);
	public static final int TABLE_CITY_MASK =  0x111111;
	
	private DbDescription(){};
	
	/**
	 * The private constructor lets only the nested classes here extend it. BaseColumns contributes
	 * _ID and _COUNT, but these tables declare their own id column.
	 */
	public static abstract class T_Base implements BaseColumns {
		private T_Base() {}

		public abstract String getTableName();
		public abstract String[] getColumns();
		public abstract String[] getTypes();
	}
	
	public static final class T_Schools extends T_Base {
		public static final String TABLE_NAME = "t_schools";
		public static final String ID = "id";
		public static final String UUID = "_uuid";
		public static final String NAME = "name";
		public static final String LOGO = "logo";
		public static final String OPACURL = "opacUrl";
		public static final String DOMAIN = "domain";
		public static final String AREA_ID = "area_id";
		public static final String CITY_ID = "city_id";
		public static final String USERNAME_NOTE = "username_note";
		public static final String PASSWORD_NOTE = "password_note";
		public static final String LOGIN_NOTE = "login_note";
		public static final String EXTEND_FIELD = "extend_field";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";

		/**
		 * This order sets the column order of new tables; a name appended here together with its
		 * type becomes an ALTER TABLE ADD on upgrade.
		 */
		private String[] columns = new String[] { ID,UUID, NAME, LOGO, OPACURL, DOMAIN, AREA_ID, CITY_ID,
				USERNAME_NOTE, PASSWORD_NOTE, LOGIN_NOTE, EXTEND_FIELD, PINYIN, PINYIN_SHORT};;

		private String[] types = new String[] { " integer"," integer", " text", " text", " text", " text",
				" integer", " integer", " text", " text", " text", " text", " text",
				" text"};

		public T_Schools() {

		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return columns;
		}

		@Override
		public String[] getTypes() {
			return types;
		}
	}
	
	public static final class T_Areas extends T_Base {

		public static final String TABLE_NAME = "t_areas";

		public static final String ID = "id";
		public static final String UUID = "_uuid";
		public static final String NAME = "name";
		public static final String LOGO = "logo";
		public static final String DOMAIN = "domain";
		public static final String WAP_DOMAIN = "wap_domain";
		public static final String BOOK_DOMAIN = "book_domain";
		public static final String QW_DOMAIN = "qw_domain";
		public static final String ENG_DOMAIN = "eng_domain";
		public static final String NP_DOMAIN = "np_domain";
		public static final String JOUR_DOMAIN = "jour_domain";

		/**
		 * Column order differs from the order of the constants above; only this array's order
		 * reaches the CREATE statement.
		 */
		private String[] columns = new String[] { ID,UUID, NAME,  LOGO, DOMAIN, BOOK_DOMAIN, ENG_DOMAIN, JOUR_DOMAIN,
				NP_DOMAIN, QW_DOMAIN,WAP_DOMAIN};

		private String[] types = new String[] { " integer"," integer", " text",  " text", " text",
				" text", " text", " text", " text", " text",
				" text"};

		public T_Areas() {

		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return columns;
		}

		@Override
		public String[] getTypes() {
			return types;
		}
	}

	public static final class T_Citys extends T_Base {

		public static final String TABLE_NAME = "t_citys";

		public static final String ID = "id";
		public static final String UUID = "_uuid";
		public static final String NAME = "name";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";
		public static final String LEVEL = "level";
		public static final String PARENT_ID = "parent_uuid";
		public static final String SCHOOL_NUM = "school_mum";

		public T_Citys() {

		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			// Unlike the other tables, the arrays are rebuilt on every call; the value of
			// SCHOOL_NUM, school_mum, is the column name that reaches the database.
			String[] Colums =  new String[]{ID,UUID,NAME,PINYIN,PINYIN_SHORT,LEVEL,PARENT_ID,SCHOOL_NUM};
			return Colums;
		}

		@Override
		public String[] getTypes() {
			// Each type carries a leading space (two for the last) that separates it from the
			// column name in generated SQL; "int" and "integer" both get SQLite integer affinity.
			String types[] = new String[]{" integer"," integer"," text"," text"," text",
					" integer"," int","  integer"};
			return types;
		}
	}
}
