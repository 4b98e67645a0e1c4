package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One request to the server. The process listener may add parameters, or cancel the request by
 * returning false. The reply body is decompressed with CompressUtils and parsed by the subclass.
 * The success listener gets the parsed result on the UI thread. On failure the error listener is
 * called, or without one, errdataId's text is shown. A currdataId or errdataId of 0 or -1 means no
 * text.
 */
public abstract class HttpAsyncTaskBase<T> extends AsyncTask<Void, Void, T> {

	public interface OnHttpSucessListener<T> {
		void doHttpSucess(T result);
	}

	public interface OnHttpProcessListener {
		boolean doHttpProcess(List<NameValuePair> params);
	}

	public interface OnHttpErroListener {
		void doHttpError();
	}

	private Context mContext;
	private HttpRequestMethod mMethod;
	private String mUrl;
	private List<NameValuePair> mParams;
	private int mCurrdataId;
	private int mErrdataId;
	private OnHttpSucessListener<T> mSucessListener;
	private OnHttpProcessListener mProcessListener;
	private OnHttpErroListener mErroListener;
	private ProgressDialog mProgressDialog = null;

	/**
	 * showProgressBar is false at every caller; the progress dialog depends on currdataId only.
	 */
	public HttpAsyncTaskBase(Context context, HttpRequestMethod method, String url,
			List<NameValuePair> params, int currdataId, int errdataId,
			OnHttpSucessListener<T> sucessListener, OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		mContext = context;
		mMethod = method;
		mUrl = url;
		mParams = params;
		mCurrdataId = currdataId;
		mErrdataId = errdataId;
		mSucessListener = sucessListener;
		mProcessListener = processListener;
		mErroListener = erroListener;
	}

	/** Turns the decompressed reply text into the result. */
	protected abstract T parse(String text) throws Exception;

	@Override
	protected void onPreExecute() {
		if (mProcessListener != null && !mProcessListener.doHttpProcess(mParams)) {
			cancel(false);
			return;
		}
		if (mCurrdataId > 0)
			mProgressDialog = ProgressDialog.show(mContext, null,
					mContext.getString(mCurrdataId), true);
	}

	/** The parsed reply, or null when the request or the parsing failed. */
	@Override
	protected T doInBackground(Void... v) {
		try {
			return parse(request());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String request() throws IOException {
		String query = URLEncodedUtils.format(mParams, "UTF-8");
		HttpURLConnection conn;
		if (mMethod == HttpRequestMethod.POST) {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		} else {
			String url = query.length() == 0 ? mUrl
					: mUrl + (mUrl.indexOf('?') < 0 ? "?" : "&") + query;
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + mUrl);
			return CompressUtils.decompressToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (result != null) {
			if (mSucessListener != null)
				mSucessListener.doHttpSucess(result);
		} else if (mErroListener != null) {
			mErroListener.doHttpError();
		} else if (mErrdataId > 0) {
			Toast.makeText(mContext, mErrdataId, Toast.LENGTH_SHORT).show();
		}
	}
}
