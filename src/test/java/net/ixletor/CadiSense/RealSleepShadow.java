package net.ixletor.CadiSense;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on and returns at once. On a device a
 * background thread that sleeps waits: DataLoadThread's service loop sleeps for minutes between
 * rounds, and without a real wait it spins, rereading the signed-in user from the preferences all
 * the time (it overwrote Constants.USER_ID while a screen was signing up). Here a background
 * thread really sleeps; the main thread keeps Robolectric's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepShadow extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		if (Looper.getMainLooper() == null || Thread.currentThread() == Looper.getMainLooper().getThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
