/*
 * Builds device and app facts as strings: version name and code from AppUtil's package info,
 * platform and hardware strings from Build, and screen size from display metrics; getUserAgent
 * joins several of these into one line.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class PhoneUtil {

	public static String getVerName(Context context) {
		// Both version getters call AppUtil.getPackageInfo on each call and read one field from
		// the result.
		return AppUtil.getPackageInfo(context).versionName;
	}

	public static int getVerCode(Context context) {
		return AppUtil.getPackageInfo(context).versionCode;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * For example "com.mibevel.PrimaryClassTV/1.0 (Android 15; Sony BRAVIA)".
	 */
	public static String getUserAgent(Context context) {
		return getPackageName(context) + "/" + getVerName(context) + " (Android " + getPhoneVersion(context) + "; " + getBrandModel(context) + ")";
	}

	public static String getCpuName() {
		return Build.HARDWARE;
	}

	public static String getPhoneVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getBrandModel(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	public static String getResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixel width, then height, joined by x, such as 1920x1080.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}
}
