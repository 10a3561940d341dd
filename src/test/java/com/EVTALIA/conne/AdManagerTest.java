/*
 * Tests AdManager.init against StandInServer. A good answer sets the static session S_urls and the
 * static instance, while an empty app id or no active network leaves the session untouched.
 */
package com.EVTALIA.conne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.StrictMode;

import dalvik.system.BlockGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// A known value, so the second test can tell that init did not overwrite it.
		AdManager.S_urls = "before";
	}

	@Test
	public void initKeepsTheSessionAndTheManager() {
		// as on a device, the main thread refuses network calls until init allows them
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork()
				.penaltyDeathOnNetwork().build());
		AdManager manager = new AdManager(app, "app1");
		manager.init();
		// BlockGuard holds the StrictMode thread policy set above; onNetwork would kill the test
		// if init had not relaxed it.
		BlockGuard.getThreadPolicy().onNetwork();
		// For app id app1 the expected session is S followed by the hex form of app1's hashCode.
		assertEquals("S" + Integer.toHexString("app1".hashCode()), AdManager.S_urls);
		assertSame(manager, AdManager.getIns());
	}

	@Test
	public void emptyAnswerOrNoNetworkKeepsTheSession() {
		new AdManager(app, "").init();
		assertEquals("before", AdManager.S_urls);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		new AdManager(app, "app1").init();
		assertEquals("before", AdManager.S_urls);
	}
}
