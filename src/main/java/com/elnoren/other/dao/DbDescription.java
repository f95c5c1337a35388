/*
 * Holds the database file name, the schema version numbers and one nested table description for
 * each table: shelf, recent, books and classifys. Each description keeps its column names and SQL
 * type clauses as two static arrays of equal length, paired by index. It returns them, with its
 * table name, through the three getters it overrides from T_Base. The sort-order strings are ORDER
 * BY clauses over columns of the same table.
 */
package com.elnoren.other.dao;

import android.provider.BaseColumns;

import com.elnoren.core.dao.T_Base;

final public class DbDescription {
	
	/**
	 * Private, so no instance can be made from outside; the class serves only to group constants
	 * and nested types.
	 */
	private DbDescription() {
	}
	
	public static final String DBName = "ssreader_db_sqlite.sqlite";
	
	/**
	 * Version codes rise with each release name but are not consecutive: after 6 comes 9, so
	 * comparisons should use these constants rather than assume steps of one.
	 */
	public static final int VERSION_1_0 = 1;
	public static final int VERSION_1_1 = 2;
	public static final int VERSION_2_0 = 3;
	public static final int VERSION_2_0_1 = 4;
	public static final int VERSION_2_0_2 = 5;
	public static final int VERSION_2_0_2_1 = 6;
	public static final int VERSION_2_0_2_2 = 9;
	/**
	 * Points at the newest code, 9; a new schema version means adding a constant and moving this
	 * alias to it.
	 */
	public static final int CURRENT_VERSION = VERSION_2_0_2_2;
	
	/**
	 * Shelf rows are keyed by the book id in the text column _id. The completed and orderBy
	 * columns default to 0, while insertTime and updateTime are NOT NULL with no default, so each
	 * insert has to supply both.
	 */
	final static public class T_Shelf extends T_Base{
		
		public static final String TABLE_NAME = "t_shelf";
		
		
		public static final String SSID = BaseColumns._ID;
		/**
		 * Sorts by orderBy descending, so the row with the largest order value comes first; the
		 * next constant instead puts the most recently updated row first.
		 */
		public static final String DEFAULT_SORT_ORDER = "orderBy desc";
		public static final String UPDATE_LASTEST_SORT_ORDER = "updateTime desc";
		public static final String ORDER = "orderBy";
		public static final String INSERTTIME = "insertTime";
		public static final String UPDATETIME = "updateTime";
		public static final String CLASSIFY = "classify";
		public static final String BOOK_PROTOCOL = "bookProtocol";
		public static final String DOWNLOAD_COMPLETED= "completed";
		  /**
		   * COLUMNS and TYPES are paired by index and must keep the same length and order: index 0
		   * pairs _id with " TEXT PRIMARY KEY", whose leading space lets name and type join as
		   * "_id TEXT PRIMARY KEY".
		   */
		  public static final String[] COLUMNS = { SSID,DOWNLOAD_COMPLETED,BOOK_PROTOCOL, CLASSIFY, ORDER, INSERTTIME, UPDATETIME };
		  public static final String[] TYPES = { " TEXT PRIMARY KEY" , " INTEGER NOT NULL DEFAULT 0", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL", " INTEGER NOT NULL" };
		
	
		@Override
		public String getTableName(){
			return T_Shelf.TABLE_NAME;
		}
		@Override
		public String[] getColumns(){
			return T_Shelf.COLUMNS;
		}
		@Override
		public String[] getTypes(){
			return T_Shelf.TYPES;
		}
	}
	/**
	 * Keyed by a column literally named ssid, not _id as in the shelf and books tables. Page type,
	 * page number and source type default to 0, extInfo may be NULL, and both time columns have to
	 * be supplied.
	 */
	final static public class T_Recent extends T_Base{
		public static final String TABLE_NAME = "t_recent";
		
			
			  public static final String SSID = "ssid";
			  public static final String PageType = "pageType";
			  public static final String PageNo = "pageNo";
			  public static final String FromType = "fromType";
			  public static final String ExtInfo = "extInfo";
			  public static final String InsertTime = "insertTime";
			  public static final String UpdateTime = "updateTime";
			  public static final String[] COLUMNS = { SSID,PageType,PageNo,FromType,ExtInfo, InsertTime, UpdateTime };
			  public static final String[] TYPES = { " TEXT PRIMARY KEY" ,  " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0", " TEXT" , " INTEGER NOT NULL", " INTEGER NOT NULL" };
			
		
	
		@Override
		public String getTableName(){
			return T_Recent.TABLE_NAME;
		}
		@Override
		public String[] getColumns(){
			return T_Recent.COLUMNS;
		}
		@Override
		public String[] getTypes(){
			return T_Recent.TYPES;
		}
	}
	/**
	 * Book metadata table: _id is the text primary key, the four integer columns bookType,
	 * pageNum, startPage and bookSource default to 0, and every other column is nullable text.
	 */
	final static public class T_Books extends T_Base{
	public static final String TABLE_NAME = "t_books";
	
		
		
		public static final String SSID = BaseColumns._ID;
		  public static final String BOOKTYPE = "bookType";
		  public static final String BOOK_PATH = "bookPath";//图书路径
		  public static final String TITLE = "title";
		  public static final String AUTHOR = "author";
		  public static final String SUBJECT = "subject";//图书大纲
		  public static final String PUBLISHER = "publisher";//图书发布者
		  public static final String PUBLISHDATE = "publishdate";//图书发布时间
		  public static final String PAGENUM = "pageNum";
		  public static final String STARTPAGE = "startPage";
		  public static final String BOOK_SOURCE = "bookSource";//图书下载来源
		  public static final String COVER = "cover";//图书封面
		  /**
		   * Twelve names matched by twelve type clauses; a new column has to be added to both
		   * arrays at the same position.
		   */
		  public static final String[] COLUMNS = { SSID, BOOKTYPE,BOOK_PATH, TITLE,AUTHOR, SUBJECT, PUBLISHER,PUBLISHDATE,PAGENUM,STARTPAGE,BOOK_SOURCE,COVER};
		  public static final String[] TYPES = { " TEXT PRIMARY KEY" , " INTEGER NOT NULL DEFAULT 0" ,  " TEXT", " TEXT", " TEXT",  " TEXT", " TEXT", " TEXT",  " INTEGER NOT NULL DEFAULT 0",  " INTEGER NOT NULL DEFAULT 0",  " INTEGER NOT NULL DEFAULT 0",  " TEXT" };
		
	
		@Override
		public String getTableName(){
			return T_Books.TABLE_NAME;
		}
		@Override
		public String[] getColumns(){
			return T_Books.COLUMNS;
		}
		@Override
		public String[] getTypes(){
			return T_Books.TYPES;
		}
	}
	/**
	 * Here uuid is the primary key, while _id is a plain integer defaulting to 0 and name is NOT
	 * NULL.
	 */
	final static public class T_Classifys extends T_Base{
		public static final String TABLE_NAME = "t_classifys";
			
			
			  public static final String UUID = "uuid";
			  public static final String NAME = "name";
			  public static final String TYPE = "type";
			  public static final String ORDER = "orderBy";
			  public static final String INSERTTIME = "insertTime";
			  public static final String UPDATETIME = "updateTime";
			  /**
			   * No direction is given, so SQL sorts by insertTime ascending, oldest classify
			   * first.
			   */
			  public static final String DEFAULT_SORT_ORDER = "insertTime";
			  public static final String[] COLUMNS = { BaseColumns._ID, UUID, NAME, ORDER, INSERTTIME, UPDATETIME };
			  public static final String[] TYPES = { " INTEGER NOT NULL DEFAULT 0", " TEXT PRIMARY KEY" , " TEXT NOT NULL", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL", " INTEGER NOT NULL" };
			

		@Override
		public String getTableName(){
			return T_Classifys.TABLE_NAME;
		}
		@Override
		public String[] getColumns(){
			return T_Classifys.COLUMNS;
		}
		@Override
		public String[] getTypes(){
			return T_Classifys.TYPES;
		}
	}
}
