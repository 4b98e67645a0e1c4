package com.nordenia.wlbcompanyplatform.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the messages the server has beyond the local watermark (t_sys_config
 * "&lt;kind&gt;maxrec") into their local table and moves the watermark.
 */
public class NewMessageHelper {
	private Context mContext;

	public NewMessageHelper(Context context) {
		mContext = context;
	}

	/**
	 * Asks funcType for the rows after the kind's maxrec, stores them in localTable (a row replaces
	 * the local one of the same rec) and calls back with their number; 0 after an error.
	 */
	public void refreshNewMessage(String funcType, final String localTable, final String kind,
			final RemoteTableToLocalTableHelper.OnLoadOver onLoadOver) {
		final SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType", "maxrec" },
				new String[] { funcType, getMaxRec(kind) }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						int count = 0;
						try {
							count = saveRows(db, localTable, kind, result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (onLoadOver != null)
							onLoadOver.onLoaded(count);
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						if (onLoadOver != null)
							onLoadOver.onLoaded(0);
					}
				}, false);
	}

	/** The kind's watermark: the highest rec stored locally, "0" before any. */
	public static String getMaxRec(String kind) {
		String maxrec = SQLiteTemplate.getDBInstance().getStringFromSQL(
				"select value from t_sys_config where name = ?", new String[] { kind + "maxrec" });
		return maxrec.equals("") ? "0" : maxrec;
	}

	/** The same for every kind of message this app keeps: the notices. */
	public void refreshAllNewMessage(RemoteTableToLocalTableHelper.OnLoadOver onLoadOver) {
		refreshNewMessage("GetNotice", "t_sys_notice", "notice", onLoadOver);
	}

	private static int saveRows(SQLiteTemplate db, String localTable, String kind, JSONArray rows)
			throws JSONException {
		int maxrec = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues values = new ContentValues();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, row.get(key).toString());
			}
			db.getDatabase().insertWithOnConflict(localTable, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			maxrec = Math.max(maxrec, row.getInt("rec"));
		}
		if (maxrec > 0) {
			ContentValues value = new ContentValues();
			value.put("value", maxrec);
			db.update("t_sys_config", value, "name = ?", new String[] { kind + "maxrec" });
		}
		return rows.length();
	}
}
