package com.utils;

import java.util.Locale;

public class TimeUtil {

	/**
	 * Seconds as "mm:ss", for example 65 gives "01:05".
	 */
	public static String getString(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
