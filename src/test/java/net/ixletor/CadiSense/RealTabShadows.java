package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's built-in ShadowTabActivity / ShadowActivityGroup / ShadowTabHost / ShadowTabSpec are
 * fakes (getTabHost() returns a new detached TabHost, addTab never launches Intent content, etc.).
 * Registering shadows with no @Implementation methods for the same classes replaces them, so the
 * real framework code runs.
 */
public final class RealTabShadows {
    private RealTabShadows() {}

    /**
     * ShadowActivity.getParent() returns a shadow-only field (set by setParent), ignoring the real
     * Activity.mParent that Activity.attach() sets for LocalActivityManager-embedded activities.
     */
    @Implements(Activity.class)
    public static class ParentAwareActivity extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            Activity p = super.getParent();
            return p != null ? p : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ParentAwareActivity {}

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ParentAwareActivity {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * SystemClock.sleep only moves Robolectric's clock, so a background loop that sleeps between
     * rounds (DataLoadThread: the sensor refresh minutes) would spin. Off the main thread it sleeps.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * LocalActivityManager -> ActivityThread.startActivityNow -> performLaunchActivity asks
     * SdkSandboxActivityAuthority (API 34+), which needs ActivityThread.mSystemContext (null under
     * Robolectric) and IPackageManager.getSdkSandboxPackageName (unsupported by Robolectric's proxy).
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
