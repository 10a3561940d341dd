/*
 * Polls a condition up to 500 times, draining the main Looper before each check and sleeping 20 ms
 * between checks, about ten seconds before failing.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main Looper until what the background threads hand back to it is done. */
public final class Await {
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
