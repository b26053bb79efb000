package com.seldaza.shader_mod.ads;

/**
 * One full-screen ad slot for the whole process, shared by the interstitial and app-open ads and
 * read by the review flow.
 */
public final class FullscreenAdCoordinator {
    /**
     * held is set by tryAcquire and shown by markShown. Only release clears them.
     */
    private static boolean held;
    private static boolean shown;

    private FullscreenAdCoordinator() {
    }

    /** Takes the slot; false while another ad holds it. */
    public static synchronized boolean tryAcquire() {
        if (held) {
            return false;
        }
        held = true;
        return true;
    }

    /** Records that the ad in the slot is on screen. */
    public static synchronized void markShown() {
        shown = true;
    }

    public static synchronized boolean isShowing() {
        // True from the moment the slot is taken, even before the ad is on screen.
        return held || shown;
    }

    /**
     * Frees the slot without checking who calls; MainApplication calls it only for the ad that
     * holds the slot.
     */
    public static synchronized void release() {
        held = false;
        shown = false;
    }
}
