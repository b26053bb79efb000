/*
 * Bundles the inputs a mediation adapter receives for one swipeable interstitial ad. Every shared
 * setting is forwarded to MediationAdConfiguration, and the ad size is kept only here.
 */
package com.google.android.gms.ads.mediation

import android.content.Context
import android.location.Location
import android.os.Bundle
import com.google.android.gms.ads.AdSize

/**
 * Each override val goes unchanged, in the same order, to the superclass constructor; adSize is
 * the one parameter the superclass never sees.
 */
class MediationSwipeableInterstitialAdConfiguration(
  override val context: Context,
  override val bidResponse: String,
  override val serverParameters: Bundle,
  override val mediationExtras: Bundle,
  override val isTesting: Boolean,
  override val location: Location?,
  override val taggedForChildDirectedTreatment: Int,
  override val taggedForUnderAgeTreatment: Int,
  override val maxAdContentRating: String?,
  override val watermark: String,
  val adSize: AdSize,
) :
  MediationAdConfiguration(
    context,
    bidResponse,
    serverParameters,
    mediationExtras,
    isTesting,
    location,
    taggedForChildDirectedTreatment,
    taggedForUnderAgeTreatment,
    maxAdContentRating,
    watermark,
  )
