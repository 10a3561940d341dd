/*
 * Runs GetBanner inside a Robolectric activity against StandInServer. A full request shows two
 * ads, caches each ad's image and opens an ad's url on tap. An image already cached is shown with
 * no download, and an unknown session leaves the banner invisible.
 */
package com.EVTALIA.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.EVTALIA.conne.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class GetBannerTest {
	private static final String RED = "http://p.ads.example/img/ff0000/320x50.png";
	private static final String BLUE = "http://p.ads.example/img/0000ff/320x50.png";
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private GetBanner banner;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// imagesCache is static, so entries from an earlier test would otherwise let images skip
		// their download.
		GetBanner.imagesCache.clear();
		banner = new GetBanner(activity);
		activity.setContentView(banner);
	}

	/**
	 * Reads the bitmap an adapter view shows; views from BannerAdapter are ImageViews holding a
	 * BitmapDrawable.
	 */
	private static Bitmap shown(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void bannerShowsEachAdsImageAndOpensItsUrl() throws Exception {
		new AdManager(activity, "banner").init();
		banner.create();
		Await.until(() -> banner.getVisibility() == View.VISIBLE);
		BannerAdapter adapter = (BannerAdapter) banner.getAdapter();
		assertEquals(2, adapter.getCount());
		adapter.getView(1, null, banner);
		// Asking for position 1 starts its download; the wait ends once both images are cached.
		Await.until(() -> GetBanner.imagesCache.size() == 2);

		View second = adapter.getView(1, null, banner);
		// Fresh views for both positions must show the very objects in the cache, so getView takes
		// them from there.
		assertSame(GetBanner.imagesCache.get(BLUE), shown(second));
		assertSame(GetBanner.imagesCache.get(RED), shown(adapter.getView(0, null, banner)));
		assertEquals(320, shown(second).getWidth());

		second.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://p.ads.example/ad/" + AdManager.S_urls + "/2", opened.getDataString());
	}

	@Test
	public void cachedImageIsShownWithoutDownload() throws Exception {
		Bitmap cached = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		GetBanner.imagesCache.put(RED, cached);
		banner.getData("[{\"vurl\":\"" + RED + "\",\"url\":\"u\",\"appname\":\"a\",\"key\":\"k\"}]");
		assertSame(cached, shown(banner.getAdapter().getView(0, null, banner)));
		Thread.sleep(500);
		Await.until(() -> true);
		// The entry is still the 1x1 bitmap put in above, so no download replaced it.
		assertSame(cached, GetBanner.imagesCache.get(RED));
	}

	@Test
	public void unknownSessionLeavesBannerHidden() throws Exception {
		AdManager.S_urls = "unknown";
		banner.create();
		Thread.sleep(1000);
		Await.until(() -> true);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
