/*
 * Exposes the t_classifys table through content URIs for all rows, one row by uuid, and a uuid
 * lookup by name. The public URI constants mirror the patterns that createUriMap registers. Each
 * on* callback switches on the matched code and rejects any code it has no case for with
 * IllegalArgumentException. Inserts force fixed _id and orderBy values and return a URI built from
 * the caller-supplied uuid rather than the row id.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.util.ConstantModule;

public class ClassifiesProviderModel extends SqliteProviderModel {

    private static final int ALL_CLASSIFYS = 1;
    private static final int CLASSIFY_BY_ID = 2;// 返回或删除一个classify
    private static final int SINGLE_UUID = 3;// 根据name查UUID
    private static final String PACKAGE_NAME = ConstantModule.provider_package_name;

    /**
     * Public URIs for callers; CLASSIFY_BY_ID_URI ends in a slash so that a uuid can be appended
     * to it.
     */
    public static final Uri ALL_CLASSIFYS_URI = Uri.parse("content://" + PACKAGE_NAME + "/classifys");
    public static final Uri CLASSIFY_BY_ID_URI = Uri.parse("content://" + PACKAGE_NAME + "/classify/");
    public static final Uri SINGLE_UUID_URI = Uri.parse("content://" + PACKAGE_NAME + "/classify/queryID");

    @Override
    public void createUriMap() {
        UriMatcher uriMatcher = getUriMatcher();
        uriMatcher.addURI(PACKAGE_NAME, "classifys", ALL_CLASSIFYS);
        uriMatcher.addURI(PACKAGE_NAME, "classify/queryID", SINGLE_UUID);
        uriMatcher.addURI(PACKAGE_NAME, "classify/*", CLASSIFY_BY_ID);// uuid
    }

    @Override
    public Cursor onQuery(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String where = null;
        switch (code) {
            case ALL_CLASSIFYS: // 条件为 selection为sql条件语句
                // When the caller gives no sort order, rows are ordered by insertTime, so
                // classifications come back in ascending creation order.
                cursor = getDatabase().query("t_classifys", projection, selection, selectionArgs, null, null, sortOrder == null ? "insertTime" : sortOrder);
                break;
            case CLASSIFY_BY_ID:
                where = "uuid=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    where += " and " + selection;
                }
                cursor = getDatabase().query("t_classifys", projection, where, selectionArgs, null, null, null);
                break;
            case SINGLE_UUID:
                // Projection and selection are ignored here. selectionArgs must hold exactly the
                // name that binds to the single ? placeholder, and the cursor has one uuid column.
                // The unique index on name created in DbHelper allows at most one matching row.
                cursor = getDatabase().rawQuery("select uuid from t_classifys where name=?", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return cursor;
    }

    @Override
    public Uri onInsert(int code, Uri uri, ContentValues values) {
        switch (code) {
            case ALL_CLASSIFYS:
                // These puts overwrite any _id and orderBy the caller set, so every new
                // classification starts with 0 for both. They also change the caller's
                // ContentValues object.
                values.put("_id", "0");// 将关联id初始化为0
                values.put("orderBy", "0");// 将排序值初始化为0
                // insertOrThrow throws on failure, for example on a duplicate name under the
                // unique index. The row id it returns is not used, because rows are addressed by
                // uuid.
                getDatabase().insertOrThrow("t_classifys", "uuid", values);
                // The URI is built from the uuid in values, so callers must put uuid in before
                // inserting.
                return Uri.withAppendedPath(CLASSIFY_BY_ID_URI, "/" + values.get("uuid"));// content://......../classify/uuid
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int onDelete(int code, Uri uri, String selection, String[] selectionArgs) {
        int effected;
        switch (code) {
            case ALL_CLASSIFYS:
                effected = getDatabase().delete("t_classifys", selection, selectionArgs);
                break;
            case CLASSIFY_BY_ID:
                String uuid = uri.getLastPathSegment();
                String where = "uuid=?";
                // Deletes by uuid through a bound ? and ignores the caller's selection.
                effected = getDatabase().delete("t_classifys", where, new String[] { uuid });
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }

    @Override
    public int onUpdate(int code, Uri uri, ContentValues values, String where, String[] whereArgs) {
        int effected;
        switch (code) {
            // Only the all-rows route updates; callers target a single classification through
            // where and whereArgs.
            case ALL_CLASSIFYS:// 条件为 1:{selection} and 2:{selectionArgs}
                effected = getDatabase().update("t_classifys", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }
}
