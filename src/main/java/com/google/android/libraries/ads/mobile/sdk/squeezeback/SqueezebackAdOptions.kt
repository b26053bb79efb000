/*
 * Holds display options for showing a squeezeback ad, created only through Builder because the
 * constructor is private; the fallback background color stays null unless set.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

public class SqueezebackAdOptions private constructor(public val fallbackBackgroundColor: Int?) {
  public class Builder {

    private var fallbackBackgroundColor: Int? = null

    /** Sets the fallback background color. */
    public fun setFallbackBackgroundColor(fallbackBackgroundColor: Int?): Builder = apply {
      this.fallbackBackgroundColor = fallbackBackgroundColor
    }

    public fun build(): SqueezebackAdOptions = SqueezebackAdOptions(fallbackBackgroundColor)
  }
}
