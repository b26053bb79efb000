/*
 * Implements SqueezebackAd on top of an InternalNativeAd. Each of destroy, hide and show fetches a
 * pu3 from the loader; destroy and show pass their work to f34.a along with that object's b, while
 * hide calls it directly.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

import dramerex.ay3
import dramerex.cr
import dramerex.f34
import dramerex.h53
import dramerex.hu3
import dramerex.pu3
import dramerex.qt3
import dramerex.rt3
import dramerex.xt3
import dramerex.y42
import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.internal.nativead.InternalNativeAd

internal class a(
  private val internalNativeAd: InternalNativeAd,
  private val loader: h53,
) : cr(internalNativeAd), SqueezebackAd {

  /**
   * Reads and writes of the callback go through the ay3 delegate, built with qt3(this) and null.
   */
  override var adEventCallback: SqueezebackAdEventCallback? by ay3(qt3(this), null)

  override fun destroy() {
    val controller = loader.s.get() as pu3
    f34.a(controller.b, null, xt3(controller, rt3(internalNativeAd), null), 3)
  }

  override fun hide() {
    (loader.s.get() as pu3).b()
  }

  /**
   * The one-argument show builds default options, so the fallback background color is null.
   */
  override fun show(activity: Activity): Unit = show(activity, SqueezebackAdOptions.Builder().build())

  override fun show(activity: Activity, options: SqueezebackAdOptions) {
    val controller = loader.s.get() as pu3
    val nativeAd = y42(internalNativeAd)
    val listener = internalNativeAd.j()
    f34.a(controller.b, null, hu3(controller, listener, activity, options, nativeAd, null), 3)
  }

  companion object
}
