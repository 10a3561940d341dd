/*
 * Checks that an AppDetector reports only the package it waits for, and only once, with k, p and s
 * recorded in the server's install list.
 */
package com.EVTALIA.appcheck;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.EVTALIA.conne.AdManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class AppDetectorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void installed(String packageName) throws InterruptedException {
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		Await.until(() -> true);
	}

	@Test
	public void reportsItsPackageOnceAndIgnoresOthers() throws Exception {
		StandInServer.start();
		List<Map<String, String>> installs = StandInServer.recorded("install");
		// The record list may already hold entries from earlier tests, so only growth past this
		// count is checked.
		int before = installs.size();
		AdManager.S_urls = "session1";
		new AppDetector().start(app, "com.example.ad1", "key1");

		installed("com.example.other");
		installed("com.example.ad1");
		Await.until(() -> installs.size() > before);
		// This second install arrives after the receiver unregistered; the short sleep lets a
		// second post, if one were sent, show up before the count is checked.
		installed("com.example.ad1");
		Thread.sleep(500);

		assertEquals(before + 1, installs.size());
		Map<String, String> report = installs.get(before);
		assertEquals("key1", report.get("k"));
		assertEquals("com.example.ad1", report.get("p"));
		assertEquals("session1", report.get("s"));
	}
}
