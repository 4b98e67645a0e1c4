/*
 * Builds and starts HTTP requests for the rest of the app, so that callers only supply parameter
 * names, values, resource ids and listeners. Each public method picks a task class by result type
 * (JSONObject, JSONArray, InputStream or String), a GET or POST method, a target URL and a
 * parameter list, constructs the task and calls execute() on it. Methods without a url argument
 * send to the web service address from Constants and prefix five session parameters taken from
 * Constants and the device. Methods with a url argument send only the caller's pairs. Overloads
 * take either an error resource id or an error listener, never both.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.provider.Settings;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpProcessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetArray;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetObject;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetStream;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
	/**
	 * Read from Constants on every call, so a server switch made elsewhere applies to the next
	 * request without any cached copy here.
	 */
	private static String getFullUrl() {
		return Constants.GetWebService();
	}

	/**
	 * Builds the request's name/value list: the optional session pairs first, then the caller's
	 * pairs in array order.
	 */
	private static List<NameValuePair> getNameValuePair(Context context,
			String[] paramsName, String[] paramsValue, boolean isRewrite) {
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		// The five session values are read at call time, so a request built before login carries
		// whatever Constants held then.
		if (isRewrite == true) {
			pair.add(new BasicNameValuePair("connectsys", Constants.CONNECTSYS));
			pair.add(new BasicNameValuePair("guid", Constants.CURRSERVERGUID));
			pair.add(new BasicNameValuePair("loginid", Constants.OPERATORID));
			// The version is a fixed literal sent with every default-parameter request.
			pair.add(new BasicNameValuePair("version", "9"));
		// Uses the platform ANDROID_ID secure setting as the device identifier, which is why a
		// Context is required even for the session pairs.
		pair.add(new BasicNameValuePair("deviceid", Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		}

		// If either array is null the caller's pairs are skipped and only the session pairs, if
		// any, are sent. paramsValue must be at least as long as paramsName; extra values are
		// ignored.
		if (paramsName != null && paramsValue != null) {
			for (int i = 0; i < paramsName.length; i++) {
				// Names are not deduplicated, so a name that repeats a session key is sent twice.
				// For example names {"a"} and values {"1"} with defaults give six pairs, with a=1
				// last.
				pair.add(new BasicNameValuePair(paramsName[i], paramsValue[i]));
			}
		}
		return pair;
	}

	/**
	 * Shorthand used by every web-service overload: it always adds the session pairs.
	 */
	private static List<NameValuePair> getNameValuePair(Context context,
			String[] paramsName, String[] paramsValue) {
		return getNameValuePair(context, paramsName, paramsValue, true);
	}

	/**
	 * 调用webservice服务， 返回JSONObject对象
	 * 
	 * @param context
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false不显示进度条
	 */
	public static void httpGetObject(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<JSONObject> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// Uses the default web-service URL with session pairs; failures are reported through
		// errdataId because the error listener is null.
		new HttpAsyncTaskGetObject(context, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

	/**
	 * 自定义url进行获取，没有默认的参数
	 * 
	 * @param context
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false不显示进度条
	 */
	public static void httpGetObject(Context context, String url,
			String[] paramsName, String[] paramsValue, int currdataId,
			int errdataId, OnHttpSucessListener<JSONObject> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// Sends to the caller's URL with only the caller's pairs, since isRewrite is false; errors
		// go through errdataId.
		new HttpAsyncTaskGetObject(context, HttpRequestMethod.GET, url,
				getNameValuePair(context, paramsName, paramsValue, false),
				currdataId, errdataId, sucessListener, processListener,
				null, showProgressBar).execute();
	}

	public static void httpGetObject(Context context, String url,
			String[] paramsName, String[] paramsValue, int currdataId,
			OnHttpSucessListener<JSONObject> sucessListener,
			OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		// Custom-URL variant that reports failures to erroListener; -1 is passed in place of an
		// error resource id.
		new HttpAsyncTaskGetObject(context, HttpRequestMethod.GET, url,
				getNameValuePair(context, paramsName, paramsValue, false),
				currdataId, -1, sucessListener, processListener, erroListener,
				showProgressBar).execute();
	}

	public static void httpGetObject(Context context, String[] paramsName,
			String[] paramsValue, int currdataId,
			OnHttpSucessListener<JSONObject> sucessListener,
			OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		// Default URL with session pairs, errors to erroListener and -1 as the error resource id.
		new HttpAsyncTaskGetObject(context, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, -1, sucessListener,
				processListener, erroListener, showProgressBar).execute();
	}

	/**
	 * 调用webservice服务
	 * 
	 * @param context
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false为不显示进度条
	 */
	public static void httpGetArray(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<JSONArray> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// Same flow as the object GET, but the task yields a JSONArray to the success listener.
		new HttpAsyncTaskGetArray(context, HttpRequestMethod.GET, getFullUrl(),
				getNameValuePair(context, paramsName, paramsValue),
				currdataId, errdataId, sucessListener, processListener,
				null, showProgressBar).execute();
	}
	
	public static void httpGetArray(Context context, String[] paramsName,
			String[] paramsValue,int currdataId,
			OnHttpSucessListener<JSONArray> sucessListener,
			OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		// Array variant that passes -1 for the error id and routes failures to erroListener.
		new HttpAsyncTaskGetArray(context, HttpRequestMethod.GET, getFullUrl(),
				getNameValuePair(context, paramsName, paramsValue),
				currdataId, -1, sucessListener, processListener,
				erroListener, showProgressBar).execute();
	}
	

	public static void httpPostObject(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<JSONObject> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// Same task class as the object GETs; only the request method differs, and the pairs still
		// include the session values.
		new HttpAsyncTaskGetObject(context, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

	public static void httpPostArray(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<JSONArray> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// POST counterpart of the array GET with the default URL and session pairs.
		new HttpAsyncTaskGetArray(context, HttpRequestMethod.POST, getFullUrl(),
				getNameValuePair(context, paramsName, paramsValue),
				currdataId, errdataId, sucessListener, processListener,
				null, showProgressBar).execute();
	}

	/**
	 * get方式获取Stream对象
	 * 
	 * @param context
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false为不显示进度条
	 */
	public static void httpGetStream(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<InputStream> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// Hands the success listener an InputStream rather than parsed text.
		new HttpAsyncTaskGetStream(context, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

	public static void httpGetStream(Context context, String[] paramsName,
			String[] paramsValue, int currdataId,
			OnHttpSucessListener<InputStream> sucessListener,
			OnHttpProcessListener processListener,
			OnHttpErroListener erroListener, boolean showProgressBar) {
		// Stream variant with an error listener and -1 as the error resource id.
		new HttpAsyncTaskGetStream(context, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, -1, sucessListener,
				processListener, erroListener, showProgressBar).execute();
	}

	public static void httpGetStream(Context context, String url,
			String[] paramsName, String[] paramsValue, int currdataId,
			int errdataId, OnHttpSucessListener<InputStream> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {

		// Custom-URL stream request; isRewrite is false, so no session pairs are added.
		new HttpAsyncTaskGetStream(context, HttpRequestMethod.GET, url,
				getNameValuePair(context, paramsName, paramsValue, false),
				currdataId, errdataId, sucessListener, processListener,
				null, showProgressBar).execute();
	}

	public static void httpPostStream(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<InputStream> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// POST stream request to the default URL with session pairs.
		new HttpAsyncTaskGetStream(context, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

	/**
	 * 以get方式获取字符串对象
	 * 
	 * @param context
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false为不显示进度条
	 */
	public static void httpGetString(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<String> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// String-result GET to the default URL with session pairs; errors go through errdataId.
		new HttpAsyncTaskGetString(context, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

	/**
	 * post方式获取字符串对象
	 * 
	 * @param context
	 * @param paramsName
	 * @param paramsValue
	 * @param currdataId
	 * @param errdataId
	 * @param sucessListener
	 * @param processListener
	 * @param showProgressBar
	 *            false为不显示进度条
	 */
	public static void httpPostString(Context context, String[] paramsName,
			String[] paramsValue, int currdataId, int errdataId,
			OnHttpSucessListener<String> sucessListener,
			OnHttpProcessListener processListener,
			boolean showProgressBar) {
		// POST counterpart of the string GET, differing only in the request method.
		new HttpAsyncTaskGetString(context, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(context,
						paramsName, paramsValue), currdataId, errdataId,
				sucessListener, processListener, null, showProgressBar)
				.execute();
	}

}
