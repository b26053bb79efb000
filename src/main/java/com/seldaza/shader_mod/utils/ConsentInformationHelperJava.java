/*
 * Wraps the User Messaging Platform consent flow for one activity. The constructor fetches the
 * app-wide ConsentInformation. setupConsentInformation requests a consent status update; when it
 * arrives and the activity is still alive, it runs consentAvailable and then loads and shows the
 * consent form if one is required. consentComplete runs once for each outcome: form handled or
 * failed, activity finishing, or update error. isPrivacyOptionsRequired reads the status left by
 * the last update.
 */
package com.seldaza.shader_mod.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentInformationHelperJava {
    private static final String TAG = "UserMessaging";

    private final Activity activity;
    private final ConsentInformation consentInformation;

    public ConsentInformationHelperJava (@NonNull Activity activity) {
        this.activity = activity;

        //Initiate ConsentInformation
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
    }

    /**
     * The request marks the user as not under the age of consent.
     */
    public void setupConsentInformation(@NonNull Runnable consentAvailable, @NonNull Runnable consentComplete) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                this.activity,
                params,
                () -> {
                    // A consent form cannot be shown on a finishing or destroyed activity, so that
                    // path skips both consentAvailable and the form and only signals completion.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        consentAvailable.run();

                        // The listener is also called with a null error when no form needs to be
                        // shown, so consentComplete runs in that case too.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                            if (loadAndShowError != null) {
                                Log.w(TAG, loadAndShowError.getMessage());
                            }

                            consentComplete.run();
                        });
                    } else {
                        consentComplete.run();
                    }
                },
                requestConsentError -> {
                    Log.w(TAG, requestConsentError.getMessage());

                    consentComplete.run();
                }
        );
    }

    /**
     * Before any consent info update has completed, the requirement status is unknown, so this
     * returns false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
