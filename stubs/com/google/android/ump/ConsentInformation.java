/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * One per app; its state lives in SharedPreferences so it lasts across starts. An update always
 * succeeds and says that consent is required and privacy options are REQUIRED.
 */
public final class ConsentInformation {
    private static final String KEY_UPDATED = "updated";
    private static final String KEY_CONSENTED = "consented";

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    final Context context;
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Ignores the parameters and never calls onFailure, unlike the UMP SDK, which reports a failed
     * update through it.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        preferences.edit().putBoolean(KEY_UPDATED, true).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return preferences.getBoolean(KEY_CONSENTED, false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return preferences.getBoolean(KEY_UPDATED, false)
                ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    boolean isConsentNeeded() {
        return preferences.getBoolean(KEY_UPDATED, false) && !canRequestAds();
    }

    void recordConsent() {
        preferences.edit().putBoolean(KEY_CONSENTED, true).apply();
    }
}
