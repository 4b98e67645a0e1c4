/*
 * Completes HttpAsyncTaskBase with a parse step that reads the reply text as a JSON array; all
 * other work is done by the base class.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request whose reply is a JSON array.
 */
public class HttpAsyncTaskGetArray extends HttpAsyncTaskBase<JSONArray> {

	public HttpAsyncTaskGetArray(Context context, HttpRequestMethod method, String url,
			List<NameValuePair> params, int currdataId, int errdataId,
			OnHttpSucessListener<JSONArray> sucessListener, OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		super(context, method, url, params, currdataId, errdataId, sucessListener,
				processListener, erroListener, showProgressBar);
	}

	@Override
	protected JSONArray parse(String text) throws JSONException {
		// Text that is not a JSON array throws; the base then yields null and the error path runs.
		return new JSONArray(text);
	}
}
