/*
 * Describes one table: its name and parallel column-name and column-type arrays.
 */
package com.elnoren.core.dao;

import android.provider.BaseColumns;

public abstract class T_Base implements BaseColumns {
	public abstract String getTableName();
	public abstract String[] getColumns();
	public abstract String[] getTypes();
}
