/*
 * Completes HttpAsyncTaskBase with a parse step that reads the reply text as a JSON object; all
 * other work is done by the base class.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply is a JSON object.
 */
public class HttpAsyncTaskGetObject extends HttpAsyncTaskBase<JSONObject> {

	public HttpAsyncTaskGetObject(Context context, HttpRequestMethod method, String url,
			List<NameValuePair> params, int currdataId, int errdataId,
			OnHttpSucessListener<JSONObject> sucessListener, OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		super(context, method, url, params, currdataId, errdataId, sucessListener,
				processListener, erroListener, showProgressBar);
	}

	@Override
	protected JSONObject parse(String text) throws JSONException {
		// Text that is not a JSON object throws; the base then yields null and the error path
		// runs.
		return new JSONObject(text);
	}
}
