/*
 * Checks under Robolectric that CardActivity, the splash, puts an ad view into container1 and then
 * starts MainActivity. When the ad loads, the hand-on waits for a five-second timeout; when
 * loading fails, it happens at once. Both tests grant the location permissions first, and the
 * @After hook clears the failing-load switch.
 */
package com.briravo.easygeom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash: the ad goes into container1, and the screen hands on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The load-failure switch is static, so it is cleared after every test; otherwise the failure
     * set in aFailedAdHandsOnAtOnce could reach a later test in the same run.
     */
    @After
    public void loadsSucceedAgain() {
        TTAdSdk.setFailNextLoads(false);
    }

    @Test
    public void showsTheSplashAdThenHandsOnAtTheTimeout() {
        // Granting both location permissions up front lets the splash go straight to its ad.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        // Runs the main looper's due tasks so the ad view is attached before the container is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(R.id.container1);
        assertEquals(1, container.getChildCount());
        // Nothing has started before the timeout, which shows that the hand-on waits for the
        // clock.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Advances the looper clock five seconds, so the delayed start of MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedAdHandsOnAtOnce() {
        TTAdSdk.setFailNextLoads(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // No idleFor follows: with a failed load, MainActivity is already started after a plain
        // idle, with no timeout to wait for.
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
