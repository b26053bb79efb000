/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
