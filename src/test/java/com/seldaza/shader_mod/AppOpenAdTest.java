/*
 * Starts MainActivity through the androidx startup provider, sends it to the background and brings
 * it back, and counts shown dialogs. This checks that an app-open ad appears on return and that a
 * cached ad left five hours in the background is not shown. The dialog count taken after the first
 * launch is the baseline, so dialogs shown during startup do not affect either check.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.startup.InitializationProvider;

import com.seldaza.shader_mod.ads.FullscreenAdCoordinator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Alone in its class: the process lifecycle it needs lives in statics for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    @Test
    public void appOpenAdShowsOnReturnToTheForegroundUnlessOlderThanFourHours() {
        // Registering InitializationProvider runs the androidx startup initializers, which a plain
        // buildActivity call would skip.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.seldaza.shader_mod.androidx-startup");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        int shown = ShadowDialog.getShownDialogs().size();

        controller.pause().stop();
        // Idling a second of looper time lets delayed work posted by the stop run before the
        // activity comes back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        assertFalse(FullscreenAdCoordinator.isShowing());

        // The next ad is cached after the dismissal, then goes stale in the background.
        controller.pause().stop();
        // Five hours is past the four-hour limit named by the test, so the return must leave the
        // count at shown + 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(5));
        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
