/*
 * String helpers: an empty test that treats null like empty, its negation, and a URL builder that
 * appends params as an encoded query.
 */
package com.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isEmpty(str);
	}

	/**
	 * The url with the params as its query, each value URL-encoded; a null value is sent empty.
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		// The first pair takes '?' and later ones '&': {a=1, b=x y} gives url?a=1&b=x+y; keys are
		// appended unencoded.
		char separator = '?';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				builder.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}
}
