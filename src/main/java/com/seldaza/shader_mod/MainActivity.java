/*
 * Hosts the app's navigation graph under one shared toolbar and ties the ad and review flows to
 * the activity's lifecycle. onCreate sets up the toolbar and the navigation controller, then the
 * burger menu, and finally asks for ad consent, passing the application's "ads allowed" signal
 * along. onResume and onPause report the activity to the application's app-open manager.
 * canShowFullscreenAds tells full-screen ad code whether this activity is in front. Inner screens
 * call showBackInToolbar to put the toolbar into back-button mode.
 */
package com.seldaza.shader_mod;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.seldaza.shader_mod.ads.UmpConsentManager;
import com.seldaza.shader_mod.review.ReviewFlowController;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate before any other lifecycle callback runs, so onResume and onPause can use it
     * without a null check.
     */
    private MainApplication application;
    /**
     * Created in onCreate. The burger menu reads it each time it opens to decide whether the
     * privacy item is visible.
     */
    private UmpConsentManager consentManager;
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        application = (MainApplication) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The visible title is the separate toolbarTitle view, which follows the navigation
        // destination, so the action bar's own title is hidden to keep only one title on screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The cast assumes the navHostFragment container holds a NavHostFragment. The controller
        // is kept in a field for the burger menu's navigation.
        navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment)).getNavController();
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        // On each destination change the toolbar text becomes that destination's label; a
        // destination without a label shows empty text.
        navController.addOnDestinationChangedListener(
                (controller, destination, arguments) -> toolbarTitle.setText(destination.getLabel()));
        findViewById(R.id.ivBurgerBtn).setOnClickListener(this::showBurgerMenu);

        consentManager = new UmpConsentManager(this);
        // MainApplication ignores repeat calls to onAdsAllowed, so ad loading starts only once
        // even if this callback fires more than once.
        consentManager.requestConsent(this, application::onAdsAllowed);
    }

    /** The shared toolbar of an inner screen: back instead of the list's burger and search. */
    public void showBackInToolbar() {
        findViewById(R.id.ivBurgerBtn).setVisibility(View.GONE);
        findViewById(R.id.etSearchContainer).setVisibility(View.GONE);
        findViewById(R.id.ivBackButton).setVisibility(View.VISIBLE);
        // Going through the back dispatcher makes this button act like the system back key, so the
        // navigation stack is popped the same way.
        findViewById(R.id.ivBackButton).setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * A new popup is built on every tap, so the privacy item's visibility always reflects the
     * consent manager's current answer.
     */
    private void showBurgerMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.inflate(R.menu.burger_menu);
        popup.getMenu().findItem(R.id.menu_privacy).setVisible(consentManager.isPrivacyOptionsRequired());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_downloads) {
                navController.navigate(R.id.downloadManagerFragment);
            } else if (id == R.id.menu_help) {
                navController.navigate(R.id.helpFragment);
            } else if (id == R.id.menu_privacy) {
                showPrivacyOptions();
            }
            // Every click is reported as handled, including items that match none of the branches.
            return true;
        });
        popup.show();
    }

    private void showPrivacyOptions() {
        // The callback is set only for this form, so the consent form at start does not refresh.
        consentManager.setOnConsentStatusChanged(() -> {
            // Clearing the callback first makes it one-shot: the first status change after this
            // form refreshes the app-open manager, and later changes do not.
            consentManager.setOnConsentStatusChanged(null);
            application.getAppOpenManager().refreshAfterPrivacyOptions();
        });
        consentManager.showPrivacyOptions(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The rate action starts the review flow directly. Any other item falls through to the
        // default handling.
        if (item.getItemId() == R.id.action_rate) {
            ReviewFlowController.requestFromUser(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.getAppOpenManager().onActivityResumed(this);
        // Posted: the lifecycle reaches RESUMED, which the prompt waits for, only after onResume.
        getWindow().getDecorView().post(() -> ReviewFlowController.maybeShowDownloadPopup(this));
    }

    @Override
    protected void onPause() {
        // The app-open manager hears of the pause before the superclass's pause handling runs.
        application.getAppOpenManager().onActivityPaused(this);
        super.onPause();
    }

    /**
     * True only while the lifecycle is RESUMED and the activity is not finishing. As the onResume
     * note explains, the state is not yet RESUMED while onResume itself runs, so a check made
     * there returns false.
     */
    boolean canShowFullscreenAds() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing();
    }

    /** Opens this app's store page: the store app first, the web page where nothing takes that. */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException error) {
            // Reached only when no app accepts the market link. The same package name goes into
            // the web store address, and this second start is not caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
