/*
 * Starts StandInServer, builds ExampleActivity through Robolectric and blocks until four things
 * are true: the banner has an adapter, an interstitial dialog exists, a notification was posted
 * and the feedback callback has run. It then prints what each part received. The activity's fields
 * are read directly, so every wait must pass before printing, or a print could meet a null.
 */
package sdkexample;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.EVTALIA.conne.AdManager;
import com.EVTALIA.insert.GetInsert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import support.Await;

/**
 * Runs ExampleActivity under Robolectric against the stand-in server and prints what the app got.
 * Not part of the test suite: mvn test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		StandInServer.start();
		ExampleActivity app = Robolectric.setupActivity(ExampleActivity.class);
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Await.until(() -> app.banner.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(notifications).size() > 0 && app.feedbackResult != null);

		System.out.println("init answer (session): " + AdManager.S_urls);
		for (int i = 0; i < app.banner.getAdapter().getCount(); i++) {
			System.out.println("banner ad: " + app.banner.getAdapter().getItem(i));
		}
		// The interstitial's WebView is a private field of the instance GetInsert.getIns()
		// returns, so it is read by reflection; the last URL loaded into it is the ad preview.
		WebView interstitial = ReflectionHelpers.getField(GetInsert.getIns(), "webView");
		System.out.println("interstitial preview URL: " + shadowOf(interstitial).getLastLoadedUrl());
		System.out.println("notification text: "
				+ shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		System.out.println("feedback: " + app.feedbackResult);
	}
}
