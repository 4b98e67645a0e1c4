/*
 * Opens the connection, then streams the body into the target file in 8 KB blocks while publishing
 * whole percents. Success passes the file to the DownloadCallback and failure passes a message id.
 * A cancelled task is reported through onCancelled instead of onPostExecute.
 */
package com.nordenia.wlbmiddleware.update;

import android.os.AsyncTask;

import com.nordenia.wlbmiddleware.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP: execute(url, targetPath). The result is 0 on success, else the
 * string resource of the failure.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Integer> {

	private DownloadCallback callback;
	/**
	 * Set in doInBackground and read in onPostExecute to hand the finished file to the callback.
	 */
	private File target;

	public DownloadAsyncTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onDownloadStart(this);
	}

	@Override
	protected Integer doInBackground(String... params) {
		target = new File(params[1]);
		HttpURLConnection conn = null;
		InputStream in;
		int total;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// 10 s to connect and 30 s per read, so a dead server fails instead of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return R.string.DownloadAsyncTask_msg_callbackconnectfail;
			}
			// -1 when the server sends no length; progress is then not published.
			total = conn.getContentLength();
			in = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
			return R.string.DownloadAsyncTask_msg_callbackconnectfail;
		}

		OutputStream out = null;
		boolean ok = false;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			// A long, so count * 100 cannot overflow for large files.
			long count = 0;
			int percent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (isCancelled())
					return R.string.DownloadAsyncTask_msg_callbackupdatecancel;
				out.write(buffer, 0, len);
				count += len;
				// Publishes only when the whole percent changes: with total 200000, the first 8192
				// bytes give 819200 / 200000 = 4.
				if (total > 0 && count * 100 / total != percent) {
					percent = (int) (count * 100 / total);
					publishProgress(percent);
				}
			}
			out.close();
			out = null;
			ok = true;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return R.string.DownloadAsyncTask_msg_callbackupdatefail;
		} finally {
			try {
				in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
			// Any failure or cancel removes the partial file, so no incomplete file is left at the
			// target path.
			if (!ok)
				target.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onDownloadProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0)
			callback.onDownloadSuccess(target);
		else
			callback.onDownloadFail(result);
	}

	@Override
	protected void onCancelled(Integer result) {
		callback.onDownloadFail(R.string.DownloadAsyncTask_msg_callbackupdatecancel);
	}
}
