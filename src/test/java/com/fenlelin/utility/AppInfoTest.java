/*
 * Tests AppInfo.getIcon. The first call downloads the icon into the recommend_app folder of the
 * cache directory, named by the app key, and reports that path. A second call for the same key
 * reports the same path at once, and a key that climbs out of that folder fails.
 */
package com.fenlelin.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	private final AppInfo.LoadIconListener listener = new AppInfo.LoadIconListener() {
		public void onSuccess(String filePath) {
			calls.add(filePath);
		}

		public void onFailure() {
			calls.add("failure");
		}
	};

	private static AppInfo app(String appKey) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("appkey", appKey);
		info.put("image", "/img/ffaa00/48x48.png");
		return new AppInfo(info);
	}

	@Test
	public void iconIsDownloadedOnceThenFoundInTheCache() throws Exception {
		StandInServer.start();
		String path = app.getCacheDir().getAbsolutePath() + "/recommend_app/icon1";
		app("icon1").getIcon(app, listener);
		Await.until(() -> calls.size() == 1);
		assertEquals(path, calls.get(0));
		assertEquals(48, BitmapFactory.decodeFile(path).getWidth());

		app("icon1").getIcon(app, listener);
		// Checked right after the call with no wait, so the cached icon is reported before getIcon
		// returns.
		assertEquals(2, calls.size());
		assertEquals(path, calls.get(1));
	}

	@Test
	public void keyLeadingOutOfTheCacheFails() throws Exception {
		// No server is started in this test; the failure is reported before the call returns.
		app("../escaped").getIcon(app, listener);
		assertEquals("[failure]", calls.toString());
	}
}
