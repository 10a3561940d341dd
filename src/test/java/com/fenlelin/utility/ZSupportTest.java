/*
 * Tests ZSupport's location, registration, recommended apps and feedback against StandInServer.
 * getLocation waits for a fix, and the geocoded place then becomes getCurrentLocation.
 * registSupportService posts its form about five seconds later on the main looper, with that place
 * as area. recommendApps falls back to the last good list when a call fails, and feedback posts
 * nothing for an empty message.
 */
package com.fenlelin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.fenlelin.utils.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class ZSupportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// ZSupport keeps its preferences and city in static fields; clearing them makes each test
		// start without state left by another.
		ReflectionHelpers.setStaticField(ZSupport.class, "sharedPreference", null);
		ReflectionHelpers.setStaticField(ZSupport.class, "city", null);
	}

	private ZSupport.RecommendAppListener recommendListener() {
		return new ZSupport.RecommendAppListener() {
			public void onSuccess(ArrayList<AppInfo> apps) {
				// Records the outcome with the first app's key and the list size, for example
				// success key-rec-app1 2.
				calls.add("success " + apps.get(0).appKey + " " + apps.size());
			}

			public void onFailure(ArrayList<AppInfo> apps) {
				calls.add("failure " + apps.get(0).appKey + " " + apps.size());
			}
		};
	}

	private ZSupport.FeedbackListener feedbackListener() {
		return new ZSupport.FeedbackListener() {
			public void onSuccess() {
				calls.add("success");
			}

			public void onFailure() {
				calls.add("failure");
			}
		};
	}

	@Test
	public void locationIsGeocodedSavedAndSentByRegistration() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(12.5);
		location.setLongitude(34.25);
		// the fix comes while getLocation waits for it
		new Thread(() -> {
			while (shadowOf(lm).getLocationUpdateListeners().isEmpty()) {
				Thread.yield();
			}
			// The fix is given to every provider, so whichever one getLocation listens to receives
			// it.
			for (String provider : lm.getAllProviders()) {
				shadowOf(lm).setLastKnownLocation(provider, location);
			}
		}).start();
		ZSupport.getLocation(app);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// The place name arrives after getLocation returns, so it is awaited.
		Await.until(() -> ZSupport.getCurrentLocation() != null);
		assertEquals("12.5, 34.25 附近", ZSupport.getCurrentLocation());

		List<Map<String, String>> registrations = StandInServer.recorded("receive");
		int before = registrations.size();
		ZSupport.registSupportService(app, "key-reg");
		// Four seconds of main-looper time must not post yet, while one more second must, so the
		// post falls due after more than four and at most five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(before, registrations.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Await.until(() -> registrations.size() > before);
		Map<String, String> registration = registrations.get(before);
		assertEquals("key-reg", registration.get("appkey"));
		// device_id is the same persistent id Utility.getDeviceUuid returns for this app.
		assertEquals(Utility.getDeviceUuid(app), registration.get("device_id"));
		assertEquals(Build.MODEL, registration.get("device_sort"));
		assertEquals(Build.VERSION.RELEASE, registration.get("system"));
		assertEquals("12.5, 34.25 附近", registration.get("area"));
	}

	@Test
	public void recommendedAppsAreSavedForWhenTheRequestFails() throws Exception {
		ZSupport.recommendApps(app, "key-rec", recommendListener());
		Await.until(() -> calls.size() == 1);
		// An empty key makes the request fail, yet the listener still gets the two apps saved from
		// the earlier successful call.
		ZSupport.recommendApps(app, "", recommendListener());
		Await.until(() -> calls.size() == 2);
		assertEquals("[success key-rec-app1 2, failure key-rec-app1 2]", calls.toString());
	}

	@Test
	public void feedbackIsPostedUnlessEmpty() throws Exception {
		List<Map<String, String>> feedback = StandInServer.recorded("advice");
		int before = feedback.size();
		ZSupport.feedback(app, "", "key-fb", feedbackListener());
		ZSupport.feedback(app, "works well", "key-fb", feedbackListener());
		Await.until(() -> calls.size() == 1);
		// The empty message gives no callback at all; the sleep leaves time for a stray second one
		// before the list is checked.
		Thread.sleep(300);
		assertEquals("[success]", calls.toString());
		assertEquals(before + 1, feedback.size());
		assertEquals("works well", feedback.get(before).get("message"));
		assertEquals("key-fb", feedback.get(before).get("appkey"));
	}
}
