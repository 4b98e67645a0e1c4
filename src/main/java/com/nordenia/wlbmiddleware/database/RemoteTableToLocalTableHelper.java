package com.nordenia.wlbmiddleware.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Copies the rows of a table sent by the server into the local table of the same name.
 */
public class RemoteTableToLocalTableHelper {

	public interface OnLoadOver {
		void onLoaded(int count);
	}

	/**
	 * Copies {"name", "full", "rows"}: a full table replaces the local rows, otherwise each row
	 * replaces the local row of its typeid, and a row marked deleted=1 only removes it. Returns the
	 * number of rows written.
	 */
	public static int copyTable(SQLiteDatabase database, JSONObject table) throws JSONException {
		String name = table.getString("name");
		JSONArray rows = table.getJSONArray("rows");
		boolean full = table.optBoolean("full", true);
		int count = 0;
		if (full)
			database.delete(name, null, null);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (!full && row.has("typeid"))
				database.delete(name, "typeid = ?", new String[] { row.getString("typeid") });
			if (row.optInt("deleted", 0) == 1)
				continue;
			ContentValues values = new ContentValues();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!key.equals("deleted"))
					values.put(key, row.isNull(key) ? null : row.get(key).toString());
			}
			database.insert(name, null, values);
			count++;
		}
		return count;
	}
}
