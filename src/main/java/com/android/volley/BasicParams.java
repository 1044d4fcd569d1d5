/*
 * Plain holder for the common request parameters; every field is a public String and the class has
 * no logic.
 */
package com.android.volley;

/**
 * 以一个公共的get请求的参数实体类
 */
public class BasicParams {
    public String appkey;
    public String packageName;
    public String deviceID;
    public String appVersion;
    public String appVersionCode;
    public String random;
}
