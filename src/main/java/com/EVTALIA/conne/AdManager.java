/*
 * Holds the app id and the init response in static fields, and exposes the last constructed
 * instance as a singleton. init posts device data through InitRequest on the calling thread. On a
 * non-empty reply it stores the reply in S_urls, which ad requests send as their session value and
 * which GetInsert.create checks before requesting. Construct an instance and call init before
 * requesting any ad.
 */
package com.EVTALIA.conne;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

/**
 * 广告请求初始化
 */
public class AdManager {
	public static String appids;// appid
	public static String S_urls;// 初始化请求返回的结果
	/**
	 * 操作系统的版本号
	 */
	private int sdkVersion;
	private String initResult;
	private Context context;
	public static AdManager mAdmanager;
	

	public static AdManager getIns() {
		return mAdmanager;
	}

	/**
	 * 初始化
	 */
	public AdManager(Context context, String appid) {
		this.context = context;
		appids = appid;
		mAdmanager = this;
	}
	/**
	 * 对外提供接口
	 */
	public void init() {
		sdkVersion = Build.VERSION.SDK_INT;

		// Both branches post the same request. This branch first installs StrictMode policies that
		// log disk and network access on this thread and end the process when a SQLite object
		// leaks.
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
			String url = "http://p.ads.example/sys/c.php";
			initResult = new InitRequest(context, url, appids).execute();
			

			// An empty or null reply leaves any earlier S_urls value unchanged.
			if (!"".equals(initResult) && initResult != null) {
				AdManager.S_urls = initResult;

			}

		} else {
			String url = "http://p.ads.example/sys/c.php";
			initResult = new InitRequest(context, url, appids).execute();

			if (!"".equals(initResult) && initResult != null) {
				AdManager.S_urls = initResult;

			}
		}
	}
}
