/*
 * Declares the public contract for a squeezeback ad. Callers load it through the companion, then
 * show it on an Activity, optionally with SqueezebackAdOptions, hide it, and observe show, hide
 * and show-failure events through adEventCallback. Both load overloads build the loader from the
 * request the same way; one suspends and returns the result, the other reports through
 * adLoadCallback.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

import dramerex.d21
import dramerex.dp1
import dramerex.gr
import dramerex.hr
import dramerex.i53
import dramerex.nt3
import dramerex.ot3
import dramerex.vh0
import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.Ad
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadResult

public interface SqueezebackAd : Ad {

  public var adEventCallback: SqueezebackAdEventCallback?

  public fun hide(): Unit

  public fun show(activity: Activity): Unit

  public fun show(activity: Activity, options: SqueezebackAdOptions): Unit

  public companion object {

    public suspend fun load(adRequest: SqueezebackAdRequest): AdLoadResult<out SqueezebackAd> {
      val loader = ((d21.a() as vh0).H3.get() as i53).a(adRequest)
      return hr.b(loader, gr(nt3(loader), null))
    }

    /**
     * JvmStatic lets Java callers write SqueezebackAd.load(...) without going through Companion.
     */
    @kotlin.jvm.JvmStatic
    public fun load(adRequest: SqueezebackAdRequest, adLoadCallback: AdLoadCallback<SqueezebackAd>): Unit {
      val loader = ((d21.a() as vh0).H3.get() as i53).a(adRequest)
      ((d21.a() as vh0).D3.get() as dp1).a(
        ot3(loader, adLoadCallback, null)
      )
    }
  }
}
