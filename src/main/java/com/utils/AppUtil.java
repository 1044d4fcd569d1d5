/*
 * Static helpers that read package and signing details, build a device and app summary string and
 * open an email chooser. printDeviceAppInfo joins the running package's versionName from
 * getPackageInfo with PhoneUtil readings and a density bucket from getResolutionLevel into one
 * comma-separated line, suitable as preContent for sendEmail. No state is kept; failed package
 * lookups are printed and yield null or an empty string.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.utils.log.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Set;

public class AppUtil {
	
	private static final String TAG = "AppUtil";

	/**
	 * 取得应用的Info信息
	 * 
	 * @param apkpath
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String apkpath) {
		// Stays null when context is null, StringUtil.isNotNull rejects the path, or the file at
		// the path cannot be parsed as a package archive.
		ApplicationInfo appinfo = null;

		if (context != null && StringUtil.isNotNull(apkpath)) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				appinfo = packageInfo.applicationInfo;

			}
		}

		return appinfo;
	}

	/**
	 * 获取包的Info
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			// Flags of 0 return basic fields such as versionName; NameNotFoundException is printed
			// and null is returned.
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi;
	}

	/**
	 * 打印系统信息内容
	 * 
	 * @param context
	 */
	public static String printDeviceAppInfo(Activity context) {

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		PackageInfo pi = getPackageInfo(context);

		// Field order is version, CPU, OS version, brand and model, resolution, density bucket.
		String content = pi.versionName + "," + PhoneUtil.getCpuName() + ","
				+ PhoneUtil.getPhoneVersion(context) + ","
				+ PhoneUtil.getBrandModel(context) + ","
				+ PhoneUtil.getResolution(context) + "," + getResolutionLevel(metrics.densityDpi);

		return content;
	}

	/**
	 * 由像素点数查分辨率级别
	 * 
	 * @param dpi
	 * @return
	 */
	private static String getResolutionLevel(int dpi) {
		String separationLevel = "mdpi";
		// Thresholds are tested from highest down and the first match wins: 213 gives tvdpi, 200
		// gives mdpi, 120 gives nodpi.
		if (dpi >= 480){
			separationLevel = "xxhdpi";
		} else if (dpi >= 320){
			separationLevel = "xhdpi";
		} else if (dpi >= 240){
			separationLevel = "hdpi";
		} else if (dpi >= 213){
			separationLevel = "tvdpi";
		} else if (dpi >= 160){
			separationLevel = "mdpi";
		} else{
			separationLevel = "nodpi";
		}

		return separationLevel;
	}

	/**
	 * 将Bundle内容转为字符串
	 * 
	 * @param bundle
	 * @return
	 */
	public static String printBundle(Bundle bundle) {
		StringBuilder builder = new StringBuilder();
		Set<String> key = bundle.keySet();
		for (String k : key) {
			// Each entry starts on a new line; getString yields null for values that are not
			// strings.
			builder.append("\nkey:" + k + ", value:" + bundle.getString(k));
		}

		return builder.toString();
	}

	/**
	 * 发送Email
	 * 
	 * @param mContext
	 * @param title
	 * @param address
	 * @param subject
	 * @param preContent
	 */
	public static void sendEmail(Context mContext, String title, String address,
			String subject, String preContent) {
		Logger.v(TAG, "action: sendEmail");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String content = "\n\n=====================\n";
		// Body is a separator line, a "Device Environment" header, then preContent; title labels
		// the chooser, not the mail.
		content += "Device Environment: \n----\n" + preContent;
		intent.putExtra(Intent.EXTRA_TEXT, content);
		mContext.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * 获取应用签名公钥
	 * 
	 * @param context
	 * @return
	 */
	public static String getPublicKey(Context context) {
		String key = "";
		if (context == null) {
			return key;
		}
		try {

			String pkName = context.getPackageName(); //获取包名，可替换为需要的包名
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					pkName, PackageManager.GET_SIGNATURES);
			// Only the first signature is read.
			Signature sign = packageInfo.signatures[0];//获取签名
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");	//获取证书对象
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(sign
							.toByteArray()));//读取（生成）证书
			String publickey = cert.getPublicKey().toString(); //获取公钥信息
			// Flattens the key's text to one line with no spaces so the markers below can be
			// found.
			publickey = publickey.replace("\n", ",");	//修正，换行替换为逗号
			publickey = publickey.replace(" ", "");	//修正，去除空格
			// The start skips the seven letters of "modulus" plus one following character; the end
			// is the first ",public". If either marker is missing, substring throws, the catch
			// prints it and key stays empty.
			key = publickey.substring(
					publickey.indexOf("modulus") + 8, publickey.indexOf(",public"));	//截取公钥的一部分（modulus）
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}
}
