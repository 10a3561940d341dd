/*
 * Checks under Robolectric that AndroidUtil.setFullNoTitleScreen leaves an activity's window with
 * no title and the full-screen flag set, and that AndroidUtil.getDisplayMetrics reports the
 * activity's own screen width.
 */
package com.fenlelin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

	public static class FullScreenActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs before setContentView, since Android accepts window feature requests such as
			// the no-title one only before content is added.
			AndroidUtil.setFullNoTitleScreen(this);
			setContentView(new View(this));
		}
	}

	@Test
	public void fullScreenWithoutTitle() {
		Activity activity = Robolectric.setupActivity(FullScreenActivity.class);
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		// Masks the flags so only the full-screen bit is compared, whatever other window flags are
		// set.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
				AndroidUtil.getDisplayMetrics(activity).widthPixels);
	}
}
