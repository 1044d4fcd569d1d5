package com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Sorts as text in time order, to the millisecond.
	 */
	public static String getString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
	}

	public static String getCurrentDate() {
		return getString(new Date());
	}
}
