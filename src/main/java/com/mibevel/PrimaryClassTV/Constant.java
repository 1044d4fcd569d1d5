/*
 * App-wide constants: the preference file name, an app key, the one course type that can be
 * opened, and storage folder names.
 */
package com.mibevel.PrimaryClassTV;

/**
 * 
 * 常量
 * 
 * 
 */

public class Constant {

	// SharePreference 文件名称
	public static final String SP = "PrimaryClassTV";

	public static final String APPKEY = "004";

	// 微课类型  2
	public static final int BOOK_TYPE_WEIKE = 2 ;

	/**
	 * SD目录
	 */
	public static final String SD_JXB = "classbook";
	/**
	 * Resolves to classbook/image.
	 */
	public static final String SD_JXB_IMAGE = SD_JXB + "/image";


	//buggly
	public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";


}
