/*
 * Server hosts and the API paths joined to them.
 */
package com.mibevel.PrimaryClassTV;

/**
 * 
 * 常量接口路径
 * 
 * 
 */

public class ConstantURL {

	// 生产环境
	public static final String PRODUCTION_DOMAIN_URL = "http://api.classbook.example";
	// 开发环境
	public static final String SANDBOX_DOMAIN_URL = "http://test.api.classbook.example";

	// 图片
	public static final String IMAGE_URL = "http://img.classbook.example";

	public static String getDomain() {
		return PRODUCTION_DOMAIN_URL;
	}

	/***
	 * 登录接口
	 */
	public static final String USER_LOGIN_URL = "/user/Login";
	/**
	 * 微课书单列表
	 */
	public final static String USER_BOOKList_URL = "/book/GetBookListByUser";
	/**
	 * 获取班级信息
	 */
	public final static String BOOK_CLASS_URL = "/grade/GetClass";
	/**
	 * 获取视频章节目录
	 */
	public final static String VOD_CHAPTER_GET_URL = "/video/GetVideoByBookid";
	/**
	 * 获取视频播放地址
	 */
	public final static String VOD_URL_GET_URL = "/file/getvideo";


}
