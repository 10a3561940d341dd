/*
 * Tests GetInsert's interstitial against StandInServer. After init it shows a dialog whose WebView
 * loads the ad image, and a touch on that view opens the ad URL and registers an install detector
 * for the ad's package. Clicking the view's first child closes the dialog. With an unknown
 * session, or with no session at all, no dialog is built.
 */
package com.EVTALIA.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.EVTALIA.conne.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class GetInsertTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The shadow keeps the latest dialog statically, so one from an earlier test would
		// otherwise satisfy the wait.
		ShadowAlertDialog.reset();
	}

	@Test
	public void interstitialShowsClosesAndOpensItsUrl() throws Exception {
		new AdManager(activity, "insert").init();
		new GetInsert(activity).create();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView webView = ReflectionHelpers.getField(GetInsert.getIns(), "webView");
		assertEquals("http://p.ads.example/img/00aa00/300x250.png", shadowOf(webView).getLastLoadedUrl());

		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://p.ads.example/ad/" + AdManager.S_urls + "/3", opened.getDataString());
		// Exactly one receiver matches a package-added broadcast for com.example.ad3, the package
		// of the touched ad.
		assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(
				new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.ad3"))).size());

		webView.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noDialogForUnknownSessionOrBeforeInit() throws Exception {
		AdManager.S_urls = "unknown";
		new GetInsert(activity).create();
		// With S_urls null, create() does not send a request at all.
		AdManager.S_urls = null;
		new GetInsert(activity).create();
		Thread.sleep(1000);
		Await.until(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
