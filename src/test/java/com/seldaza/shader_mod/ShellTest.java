/*
 * Robolectric tests of the main activity's shell, which also supply the launch, start and nav
 * helpers that HelpTest uses. The tests drive the burger popup, the back button and the activity
 * menu, check which header views show on each destination, and check how consent, the interstitial
 * and the full-screen ad slot work together. Each step that navigates or dismisses something is
 * followed by idling the main looper, because the effects run as posted work.
 */
package com.seldaza.shader_mod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.seldaza.shader_mod.ads.FullscreenAdCoordinator;
import com.seldaza.shader_mod.ads.InterstitialAdManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Gives only the activity, for tests that never need to drive its lifecycle further.
     */
    static MainActivity launch() {
        return start().get();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then runs work posted
     * during start-up before the test looks at any state.
     */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        // Robolectric's DownloadManager numbers from 0, an id Android never hands out and the app
        // reads as "no download": the first one is used up here.
        activity.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse("https://files.example/")));
        return controller;
    }

    /**
     * Takes the controller from the fragment in the navHostFragment container; the cast fails if
     * that fragment is not a NavHostFragment.
     */
    static NavController nav(MainActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment)).getNavController();
    }

    /**
     * Clicks the burger, takes the popup Robolectric recorded last and calls its item listener
     * directly with the chosen item, then idles so the navigation it starts completes.
     */
    private static void chooseFromBurger(MainActivity activity, int itemId) {
        activity.findViewById(R.id.ivBurgerBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks the header on three destinations. The catalog shows the burger and search and hides
     * back; downloads hides the burger; help shows back and hides search. Back returns to the
     * catalog each time.
     */
    @Test
    public void startShowsTheCatalogAndTheBurgerReachesDownloadsAndHelp() {
        MainActivity activity = launch();
        assertEquals(R.id.modsListFragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBurgerBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etSearchContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivBackButton).getVisibility());

        activity.findViewById(R.id.ivBurgerBtn).performClick();
        // Relies on the consent update having finished during the idle in start().
        assertTrue("consent requires privacy options",
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_privacy).isVisible());
        chooseFromBurger(activity, R.id.menu_downloads);
        assertEquals(R.id.downloadManagerFragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(R.id.ivBurgerBtn).getVisibility());
        activity.findViewById(R.id.ivBackButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.modsListFragment, nav(activity).getCurrentDestination().getId());

        chooseFromBurger(activity, R.id.menu_help);
        assertEquals(R.id.helpFragment, nav(activity).getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBackButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.etSearchContainer).getVisibility());
        activity.findViewById(R.id.ivBackButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.modsListFragment, nav(activity).getCurrentDestination().getId());
    }

    /**
     * After launch, ads may load and an interstitial is ready. Showing it opens a dialog and takes
     * the single full-screen slot, so a second acquire is refused. Dismissing the dialog runs the
     * completion and frees the slot.
     */
    @Test
    public void consentLetsAdsLoadAndOneFullscreenAdHoldsTheSlot() {
        MainActivity activity = launch();
        assertTrue(((MainApplication) activity.getApplication()).canLoadAds());
        // A one-element array, because the lambda can only capture an effectively final variable
        // but may change its element.
        boolean[] finished = {false};
        assertTrue(InterstitialAdManager.showIfAvailable(activity, () -> finished[0] = true));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(FullscreenAdCoordinator.isShowing());
        assertFalse("a second full-screen ad is refused", FullscreenAdCoordinator.tryAcquire());

        ad.dismiss();
        // A dialog's dismiss listener is delivered through a handler message, so the completion
        // and the slot release only happen after this idle.
        shadowOf(getMainLooper()).idle();
        assertTrue(finished[0]);
        assertFalse(FullscreenAdCoordinator.isShowing());
    }

    /**
     * Picks rate from the help screen's menu and expects the Play Store details page of this
     * package to be the next started activity.
     */
    @Test
    public void rateEndsInTheStorePageWhenTheReviewFlowFails() {
        MainActivity activity = launch();
        chooseFromBurger(activity, R.id.menu_help);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate));
        // Moves the paused main looper's clock on by 30 seconds and runs every task that falls due
        // in that time, delayed ones included, before the started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.seldaza.shader_mod", store.getDataString());
    }
}
