/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** The forms show nothing: a needed consent form counts as answered yes, and no form reports an error. */
public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != application) {
            consentInformation = new ConsentInformation(application);
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.isConsentNeeded()) {
            information.recordConsent();
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
