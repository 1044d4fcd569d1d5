/*
 * Key names shared by stored preferences, request parameters and parsed server responses.
 */
package com.mibevel.PrimaryClassTV;

/**
 * 
 * 键值
 * 
 * 
 */
public class ConstantKeyword {

	public static final String APP_KEY = "appkey";
	public static final String TIME = "time";
	public static final String DEVICEID = "deviceID";
	public static final String RANDOM = "random";
	public static final String PKEY = "pkey";
	public static final String APP_PACKAGE_NAME = "packageName";
	public static final String APP_VERSION = "appVersion";
	public static final String APP_VERSION_CODE = "appVersionCode";

	/**
	 * CODE is read from the parsed login response, where the string 200 means success.
	 */
	public static final String CODE = "code";
	public static final String MSG = "msg";

	/**
	 * USER_UID, USER_SID and USER_USERNAME are written to AppPreference after a successful login,
	 * then read back for the shelf request and the avatar URL.
	 */
	public static final String USER_UID = "uid";
	public static final String USER_SID = "sid";
	public static final String USER_USERNAME = "username";
	public static final String USER_NICK = "nickname";
	public static final String USER_PASSWORD = "passwd";
	public static final String USER_REAL_NAME = "realname";
	public static final String BOOK_LIST = "bookList";

	//用户数据
	public final static String UD_LAST_OPEN_BOOK = "lastOpenBook";
	public final static String UD_LAST_VIDEO_POSITION = "lastVideoPosition";
	public final static String UD_LAST_CHILD = "lastChild";
	public final static String UD_LAST_GROUP = "lastGroup";
}
