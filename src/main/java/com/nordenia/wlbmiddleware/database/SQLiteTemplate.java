package com.nordenia.wlbmiddleware.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access over one database: the system database (server list) or the database of one server,
 * named after its guid. Instances are cached until freeDBInstance. An instance whose helper was
 * closed reopens the same file on its next use.
 */
public class SQLiteTemplate {
	/** The last version that DataBaseHelper.onUpgrade handles. */
	private static final int DB_VERSION = 8;
	private static final String SYS_DB_NAME = "wlbsys.db";

	private static SQLiteTemplate sysInstance = null;
	private static Map<String, SQLiteTemplate> instances = new HashMap<String, SQLiteTemplate>();

	private SDCardSQLiteOpenHelper helper;

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private SQLiteTemplate(SDCardSQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/** The database of the current server (Constants.CURRSERVERGUID). */
	public static SQLiteTemplate getDBInstance() {
		return getDBInstance(Constants.CURRSERVERGUID);
	}

	/** The database of the server with this guid; null when no guid is given. */
	public static synchronized SQLiteTemplate getDBInstance(String guid) {
		if (guid == null || guid.equals(""))
			return null;
		SQLiteTemplate template = instances.get(guid);
		if (template == null) {
			template = new SQLiteTemplate(new DataBaseHelper(getContext(), guid + ".db", DB_VERSION));
			instances.put(guid, template);
		}
		return template;
	}

	/** The system database, which holds t_sys_serverlist. */
	public static synchronized SQLiteTemplate getSysDBInstance() {
		if (sysInstance == null)
			sysInstance = new SQLiteTemplate(new SysDataBaseHelper(getContext()));
		return sysInstance;
	}

	/** The files are on shared external storage, so a plugin uses the same databases. */
	public static SQLiteTemplate getPluginDBInstance() {
		return getDBInstance();
	}

	public static SQLiteTemplate getPluginSysDBInstance() {
		return getSysDBInstance();
	}

	/** Closes every cached database and forgets the instances. */
	public static synchronized void freeDBInstance() {
		if (sysInstance != null)
			sysInstance.helper.close();
		sysInstance = null;
		for (SQLiteTemplate template : instances.values())
			template.helper.close();
		instances.clear();
	}

	private static Context getContext() {
		return WlbMiddlewareApplication.getInstance();
	}

	/** The open database; the same object for every call until it is closed. */
	public SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	/** Calls mapper once per row, with the cursor on that row, and collects the results. */
	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext())
				list.add(mapper.mapRow(cursor, cursor.getPosition()));
		} finally {
			cursor.close();
		}
		return list;
	}

	/** One page of at most limit rows, starting at row offset. */
	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] args, int offset,
			int limit) {
		int count = args == null ? 0 : args.length;
		String[] pageArgs = new String[count + 2];
		if (count > 0)
			System.arraycopy(args, 0, pageArgs, 0, count);
		pageArgs[count] = String.valueOf(limit);
		pageArgs[count + 1] = String.valueOf(offset);
		return queryForList(mapper, sql + " limit ? offset ?", pageArgs);
	}

	/** mapper applied to the first row; null when there is no row. */
	public <T> T queryForObject(RowMapper<T> mapper, String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst())
				return mapper.mapRow(cursor, 0);
			return null;
		} finally {
			cursor.close();
		}
	}

	/** The first column of the first row; "" when there is no row or the value is NULL. */
	public String getStringFromSQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0))
				return cursor.getString(0);
			return "";
		} finally {
			cursor.close();
		}
	}

	/** The first column of the first row as an int; 0 when there is no row. */
	public Integer getIntFromSQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The first column of the first row as a double; 0 when there is no row. */
	public double getDoubleFromSQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** True when the first column of the first row is "1" or "true"; false when there is no row. */
	public boolean getBooleanFromSQL(String sql, String[] args) {
		String value = getStringFromSQL(sql, args);
		return Boolean.parseBoolean(value) || value.equals("1");
	}

	/** True when the query returns at least one row. */
	public boolean isExistsBySQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** The number of rows the query returns. */
	public int getCount(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		getDatabase().execSQL(sql, bindArgs);
	}

	public long insert(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	/** Deletes the rows of table whose field equals value. */
	public int deleteByField(String table, String field, String value) {
		return getDatabase().delete(table, field + " = ?", new String[] { value });
	}

	/** The system database: the list of servers. */
	private static class SysDataBaseHelper extends SDCardSQLiteOpenHelper {

		SysDataBaseHelper(Context context) {
			super(context, SYS_DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists t_sys_serverlist ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, name nvarchar(100), "
					+ "address nvarchar(100), port nvarchar(10), guid nvarchar(100), current int, "
					+ "sys nvarchar(10), deletebaseinfo nvarchar(10), version nvarchar(20))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
