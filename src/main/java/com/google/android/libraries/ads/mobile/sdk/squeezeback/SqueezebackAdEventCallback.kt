/*
 * Receives show lifecycle events for a squeezeback ad; every method has an empty default body, so
 * implementers override only the events they need.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError

public interface SqueezebackAdEventCallback : AdEventCallback {

  public fun onAdFailedToShow(error: FullScreenContentError): Unit = Unit

  public fun onAdHidden(): Unit = Unit

  public fun onAdShown(): Unit = Unit
}
