/*
 * Static helpers for the cache directory path, a persistent per-install device id, build facts,
 * URL escaping and a check that external storage is mounted.
 */
package com.fenlelin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.net.URI;
import java.net.URL;
import java.util.UUID;

public class Utility {
	private static final String TAG = "Utility";
	private static final String DEVICE_UUID = "_x_device_uuid_";

	public static String getApplicationCacheDirectory(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * 首次生成后保存, 以后每次相同
	 */
	public static String getDeviceUuid(Context context) {
		// The id lives under DEVICE_UUID in the configure_infos preferences. commit writes it
		// before the id is returned, so later calls read the same value; after app data is cleared
		// a new one is made.
		SharedPreferences sp = context.getSharedPreferences("configure_infos",
				Context.MODE_PRIVATE);
		String uuid = sp.getString(DEVICE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 转义 url 中不合法的字符(空格, 中文等); 无法转换时返回 null
	 */
	public static String encodingURL(String url) {
		try {
			URL u = new URL(url);
			return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
					u.getPort(), u.getPath(), u.getQuery(), u.getRef())
					.toASCIIString();
		} catch (Exception e) {
			LogInfo.e(TAG, e.getMessage());
			return null;
		}
	}

	public static boolean isExistSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
