/*
 * Names the three message-center tables and gives, for each, the column list used as a query
 * projection; MessageCenterDatabaseHelper creates its tables under these names.
 */
package com.gartetor.messagecenter;

/**
 * 消息中心数据库的表与列
 */
public class MessageCenterData {

	public static final class MessageCategoryMetaData {
		public static final String TABLE_NAME = "tb_message_category";
		/**
		 * The order of these names is the column order of a cursor read with this projection, so
		 * index-based reads depend on it.
		 */
		public static final String[] PROJECTION = { "id", "name", "need_login", "unit_id" };
	}

	public static final class MessageProfileMetaData {
		public static final String TABLE_NAME = "tb_message_profile";
		public static final String[] PROJECTION = { "id", "uid", "cata_id", "type_id", "type_name", "title", "sender",
				"sender_name", "send_time", "end_time", "update_time", "description", "body", "logo_img", "invalid",
				"unread" };
	}

	public static final class MessageBodyMetaData {
		public static final String TABLE_NAME = "tb_message_body";
		public static final String[] PROJECTION = { "cate_id", "msg_id", "type_id", "body" };
	}
}
