/*
 * Shows a non-cancelable progress dialog. On a background thread it reads the whole stream as
 * UTF-8 JSON and copies each table into the dbguid database. It then reports the outcome by toast
 * and calls onLoaded only when the data was read.
 */
package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * Loads the base data that GetAllData / GetDiffData sent ({"tables":[{"name","full","rows"}]})
 * into the database of one server, in one transaction, then calls onLoaded.
 */
public class BaseInfoAsyncLoaderParent extends AsyncTask<InputStream, Integer, Integer> {

	public interface OnLoaded {
		void onLoaded();
	}

	private Context mContext;
	private String dbguid;
	private boolean isUseDiffUpdate;
	private OnLoaded onLoaded;
	private ProgressDialog dialog;

	public BaseInfoAsyncLoaderParent(Context context, String dbguid, boolean isUseDiffUpdate, OnLoaded onLoaded) {
		mContext = context;
		this.dbguid = dbguid;
		this.isUseDiffUpdate = isUseDiffUpdate;
		this.onLoaded = onLoaded;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(mContext);
		dialog.setTitle(R.string.BaseInfoAsyncLoader_sub_loading);
		dialog.setMessage(mContext.getString(R.string.BaseInfoAsyncLoader_msg_preload));
		dialog.setCancelable(false);
		dialog.show();
	}

	/** Returns the number of changed base rows (tables sent by difference), or -1 when the data could not be read. */
	@Override
	protected Integer doInBackground(InputStream... params) {
		// dbguid picks which server's database receives the data.
		SQLiteDatabase database = SQLiteTemplate.getDBInstance(dbguid).getDatabase();
		// One transaction for all tables: any exception skips setTransactionSuccessful, so
		// endTransaction rolls back every table copied so far.
		database.beginTransaction();
		try {
			JSONArray tables = new JSONObject(IOUtils.toString(params[0], "UTF-8")).getJSONArray("tables");
			int count = 0;
			for (int i = 0; i < tables.length(); i++) {
				int rows = RemoteTableToLocalTableHelper.copyTable(database, tables.getJSONObject(i));
				// A table without "full" counts as full. For a full table of 100 rows and a
				// difference table of 3 rows, count is 3.
				if (!tables.getJSONObject(i).optBoolean("full", true))
					count += rows;
			}
			database.setTransactionSuccessful();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			database.endTransaction();
		}
	}

	@Override
	protected void onPostExecute(Integer count) {
		if (dialog.isShowing())
			dialog.dismiss();
		if (count < 0) {
			Toast.makeText(mContext, R.string.HttpAsyncTaskBase_sub_wrongback, Toast.LENGTH_SHORT).show();
			return;
		}
		// A zero count means "no update" only for a difference update; for a full load it still
		// reports success.
		Toast.makeText(mContext, count == 0 && isUseDiffUpdate ? R.string.BaseInfoAsyncLoader_msg_postnoupdate
				: R.string.BaseInfoAsyncLoader_msg_postupdatesuccess, Toast.LENGTH_SHORT).show();
		// Skipped when loading failed, so callers continue only after the data was stored.
		onLoaded.onLoaded();
	}
}
