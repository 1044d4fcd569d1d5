/*
 * Creates the folder at a path together with any missing parent folders.
 */
package com.utils;

import java.io.File;

public class FileUtil {

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}
}
