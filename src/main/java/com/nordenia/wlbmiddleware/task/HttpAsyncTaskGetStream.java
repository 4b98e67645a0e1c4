package com.nordenia.wlbmiddleware.task;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A request whose reply is handed on as a stream of its decompressed JSON text. The stream is held
 * in memory, so it stays readable after the success listener returns.
 */
public class HttpAsyncTaskGetStream extends HttpAsyncTaskBase<InputStream> {

	public HttpAsyncTaskGetStream(Context context, HttpRequestMethod method, String url,
			List<NameValuePair> params, int currdataId, int errdataId,
			OnHttpSucessListener<InputStream> sucessListener, OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		super(context, method, url, params, currdataId, errdataId, sucessListener,
				processListener, erroListener, showProgressBar);
	}

	@Override
	protected InputStream parse(String text) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}
}
