package com.seldaza.shader_mod.ads;

/**
 * Where the details screen places its native ad card.
 */
public final class AdsConfig {
    public enum DetailNativeAdPlacement {
        AFTER_FIRST_PARAGRAPH,
        AFTER_FIRST_IMAGE
    }

    /**
     * A constant, fixed at compile time. ModDetailsFragment compares it against each top-level
     * description node.
     */
    public static final DetailNativeAdPlacement DETAIL_NATIVE_AD_PLACEMENT =
            DetailNativeAdPlacement.AFTER_FIRST_PARAGRAPH;

    private AdsConfig() {
    }
}
