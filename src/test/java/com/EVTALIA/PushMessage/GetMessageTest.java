/*
 * Robolectric tests for GetMessage against StandInServer. With a session from AdManager.init, the
 * server's message becomes one notification whose title, text and tap intent carry that session.
 * With an unknown session, no notification is posted.
 */
package com.EVTALIA.PushMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.EVTALIA.conne.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class GetMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@Test
	public void messageShowsAsNotificationThatOpensItsUrl() throws Exception {
		new AdManager(app, "push").init();
		new GetMessage(app).create();
		// Exactly one notification is expected, since every message shares id 0.
		Await.until(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Message for " + AdManager.S_urls, shadowOf(notification).getContentTitle());
		assertEquals("Open the offer", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://p.ads.example/ad/" + AdManager.S_urls + "/0", tap.getDataString());
	}

	@Test
	public void unknownSessionShowsNothing() throws Exception {
		AdManager.S_urls = "unknown";
		new GetMessage(app).create();
		// No notification is the expected result, so there is no condition to wait for; the sleep
		// gives the request time to come back before checking that none appeared.
		Thread.sleep(1000);
		Await.until(() -> true);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
