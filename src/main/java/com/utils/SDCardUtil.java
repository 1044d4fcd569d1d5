/*
 * Checks that external storage is mounted and gives its root directory as an absolute path.
 */
package com.utils;

import android.os.Environment;

public class SDCardUtil {

	public static boolean detectAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getEXTSDDirctory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
