/*
 * Completes HttpAsyncTaskBase with a parse step that passes the decompressed reply text through
 * unchanged.
 */
package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A request whose reply is handed on as its decompressed text.
 */
public class HttpAsyncTaskGetString extends HttpAsyncTaskBase<String> {

	public HttpAsyncTaskGetString(Context context, HttpRequestMethod method, String url,
			List<NameValuePair> params, int currdataId, int errdataId,
			OnHttpSucessListener<String> sucessListener, OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		super(context, method, url, params, currdataId, errdataId, sucessListener,
				processListener, erroListener, showProgressBar);
	}

	@Override
	protected String parse(String text) {
		// Nothing is checked here, so the reply text reaches the success listener as it came.
		return text;
	}
}
