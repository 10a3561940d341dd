/*
 * Tests ZSupport.getGpsLocation with the LocationManager shadow below, which keeps the GpsStatus
 * listener the code adds and answers getGpsStatus with an empty status. With a GPS fix, the call
 * logs its latitude and removes its location listener, and a later satellite event logs a count of
 * 0. With no GPS provider, nothing is logged under Location.
 */
package com.fenlelin.utility;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZSupportGpsTest.Api30LocationManager.class)
public class ZSupportGpsTest {

	/** An API 30 device, where apps may still listen to GpsStatus. */
	@Implements(LocationManager.class)
	public static class Api30LocationManager extends ShadowLocationManager {
		/**
		 * Static, so the test can fire the captured listener after getGpsLocation returns.
		 */
		static GpsStatus.Listener listener;

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener l) {
			listener = l;
			return true;
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			// An empty GpsStatus holds no satellites, which gives the expected count of 0.
			return ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
		}
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void gpsFixAndSatelliteCountAreLogged() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		// getGpsLocation runs on the test thread and returns only after a fix; this thread waits
		// until it has registered a location listener, then supplies the fix.
		new Thread(() -> {
			while (shadowOf(lm).getLocationUpdateListeners().isEmpty()) {
				Thread.yield();
			}
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}).start();

		ZSupport.getGpsLocation(app);
		assertTrue(logged("Location", "Latitude: 48.5"));
		// An empty listener list shows the location listener was removed once the fix arrived.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		Api30LocationManager.listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		assertTrue(logged("ZSupport", "Satellite Count:0"));
	}

	@Test
	public void noGpsOnTheDeviceLogsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);

		ZSupport.getGpsLocation(app);
		assertTrue(ShadowLog.getLogsForTag("Location").isEmpty());
	}
}
