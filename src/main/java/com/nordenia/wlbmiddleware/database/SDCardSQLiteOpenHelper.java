package com.nordenia.wlbmiddleware.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.nordenia.wlbmiddleware.R;

import java.io.File;

/**
 * An open helper with the contract of SQLiteOpenHelper whose database file lives on external
 * storage, in <external storage>/wlb<R.string.db_dir>/. When external storage is not mounted, the
 * file goes to the app's usual database directory instead.
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// An absolute name is taken as the file's path by Context.getDatabasePath.
		super(context, getDatabaseFileName(context, name), factory, version);
	}

	private static String getDatabaseFileName(Context context, String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return name;
		File dir = new File(Environment.getExternalStorageDirectory(), "wlb"
				+ context.getString(R.string.db_dir));
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
