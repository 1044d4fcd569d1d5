package com.utils;

import android.content.Context;
import android.provider.Settings;

public class KeyUtil {

	/**
	 * The device's ANDROID_ID, the key of the stored passwords.
	 */
	public static String getKeyAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
