package com.nordenia.wlbmiddleware.common;

/**
 * HTTP method of a request made through HttpUtils.
 */
public enum HttpRequestMethod {
	GET, POST
}
