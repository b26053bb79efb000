/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.ump;

/** The stand-in asks no one's age: the tag is taken and not used. */
public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
