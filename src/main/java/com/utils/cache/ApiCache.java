package com.utils.cache;

import android.content.Context;

import java.io.File;

public class ApiCache {

	/**
	 * Makes the folder for cached API replies in the app's cache.
	 */
	public static void init(Context context) {
		new File(context.getCacheDir(), "api").mkdirs();
	}
}
