/*
 * Thin wrappers over android.util.Log. Appending an empty string turns a null msg into the text
 * null, and the overloads taking loggable log only when it is true.
 */
package com.fenlelin.utils;

import android.util.Log;

/**
 * 日志输出, msg 可为 null
 */
public class LogInfo {

	public static void d(String tag, String msg) {
		Log.d(tag, msg + "");
	}

	public static void d(String tag, String msg, boolean loggable) {
		if (loggable) {
			d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg + "");
	}

	public static void i(String tag, String msg, boolean loggable) {
		if (loggable) {
			i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg + "");
	}
}
