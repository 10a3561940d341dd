/*
 * Static helpers that make an Activity full screen without a title bar and that read the screen's
 * display metrics.
 */
package com.fenlelin.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class AndroidUtil {
	private static final String TAG = "AndroidUtil";
	private static final boolean LOGABLE = false;

	/**
	 * Must run before setContentView, because requestWindowFeature throws once content has been
	 * added.
	 */
	public static void setFullNoTitleScreen(Activity act) {
		act.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Uses the application context's resources, so the metrics are not tied to one Activity.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getApplicationContext().getResources()
				.getDisplayMetrics();
	}
}
