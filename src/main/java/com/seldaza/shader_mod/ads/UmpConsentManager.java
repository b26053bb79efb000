/*
 * Wraps the consent information for the application context, requesting a consent update once per
 * instance and showing the consent form when required. Callers get a readiness callback whenever
 * ads may be requested, and a separate status callback after each form or update completes,
 * including on errors.
 */
package com.seldaza.shader_mod.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class UmpConsentManager {
    private static final String TAG = "UmpConsent";

    private final ConsentInformation consentInformation;
    private Runnable onConsentStatusChanged;
    /**
     * Set on the first requestConsent call so later calls skip the update request.
     */
    private boolean updateRequested;

    public UmpConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(
                context.getApplicationContext()
        );
    }

    public void setOnConsentStatusChanged(Runnable onConsentStatusChanged) {
        this.onConsentStatusChanged = onConsentStatusChanged;
    }

    public void requestConsent(Activity activity, Runnable onReadyToRequestAds) {
        // Later calls only re-check permission; they never retry a failed update.
        if (updateRequested) {
            if (consentInformation.canRequestAds()) {
                onReadyToRequestAds.run();
            }
            return;
        }
        updateRequested = true;

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> {
                            if (formError != null) {
                                Log.w(TAG, "Consent form error: " + formError.getMessage());
                            }
                            notifyConsentStatusChanged();
                            if (consentInformation.canRequestAds()) {
                                onReadyToRequestAds.run();
                            }
                        }
                ),
                updateError -> {
                    Log.w(TAG, "Consent update error: " + updateError.getMessage());
                    notifyConsentStatusChanged();
                    if (consentInformation.canRequestAds()) {
                        onReadyToRequestAds.run();
                    }
                }
        );

        // Checked right away using the status the consent information already holds, so ads can
        // start before the update finishes; onReadyToRequestAds may therefore run more than once
        // for one call.
        if (consentInformation.canRequestAds()) {
            onReadyToRequestAds.run();
        }
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                Log.w(TAG, "Privacy options error: " + formError.getMessage());
            }
            // Runs even after a form error so listeners re-read the status.
            notifyConsentStatusChanged();
        });
    }

    private void notifyConsentStatusChanged() {
        Runnable callback = onConsentStatusChanged;
        if (callback != null) {
            callback.run();
        }
    }
}
