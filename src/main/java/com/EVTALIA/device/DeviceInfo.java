/*
 * Static helpers that read device facts from Build, Locale, display metrics and the telephony and
 * Wi-Fi services. Only the IMEI and IMSI getters catch the SecurityException raised without
 * phone-state permission, returning an empty string instead. The other getters pass any failure on
 * to the caller.
 */
package com.EVTALIA.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 设备信息
 */
public final class DeviceInfo {

	/**
	 * 操作系统的版本号
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * IMEI, 无权限时(Android 10 起)为空
	 */
	public static String getImei(Context context) {
		try {
			return getTelephony(context).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * IMSI, 无权限时(Android 10 起)为空
	 */
	public static String getImsi(Context context) {
		try {
			return getTelephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 手机制式
	 */
	public static String getPhoneType(Context context) {
		// getPhoneType gives an int constant; appending an empty string turns it into its decimal
		// text.
		return getTelephony(context).getPhoneType() + "";
	}

	public static String getOsName() {
		return "android";
	}

	/**
	 * 手机使用的语言
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * mac地址
	 */
	public static String getMacAddress(Context context) {
		// The Wi-Fi service is always fetched from the application context, whatever context is
		// passed in.
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
