/*
 * Describes one squeezeback ad request. The constructor is private, so instances come only from
 * Builder.build, which takes each value gathered by BaseAdRequestBuilder and passes it unchanged,
 * in the same order, to AdRequest.
 */
package com.google.android.libraries.ads.mobile.sdk.squeezeback

import android.os.Bundle
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.BaseAdRequestBuilder
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

public class SqueezebackAdRequest private constructor(
  adUnitId: String,
  keywords: LinkedHashSet<String>,
  contentUrl: String,
  customTargeting: LinkedHashMap<String, String>,
  extras: Bundle,
  testDeviceIds: HashSet<String>,
  categoryExclusions: HashSet<String>,
  requestOptions: LinkedHashMap<String, String>,
  publisherProvidedId: String,
  mediationRequestId: String,
  requestTimestamp: Long,
  isTestRequest: Boolean,
) :
  AdRequest(
    adUnitId,
    keywords,
    contentUrl,
    customTargeting,
    extras,
    testDeviceIds,
    categoryExclusions,
    requestOptions,
    publisherProvidedId,
    mediationRequestId,
    requestTimestamp,
    isTestRequest,
  ) {
  public class Builder(adUnitId: String) : BaseAdRequestBuilder<Builder>(adUnitId) {

    /**
     * Returning this typed as Builder keeps chained calls to inherited setters on the subclass
     * type, so build stays reachable at the end of a chain.
     */
    override fun self(): Builder = this

    /**
     * If the value passed as adUnitId is null, requireNotNull throws IllegalArgumentException with
     * the message below and no request is created; the other values are forwarded without checks.
     */
    public fun build(): SqueezebackAdRequest =
      SqueezebackAdRequest(
        adUnitId = requireNotNull(b()) { "Ad unit ID cannot be null." },
        keywords = c(),
        contentUrl = d(),
        customTargeting = e(),
        extras = f(),
        testDeviceIds = g(),
        categoryExclusions = h(),
        requestOptions = a(),
        publisherProvidedId = j(),
        mediationRequestId = k(),
        requestTimestamp = i(),
        isTestRequest = l(),
      )
  }
}
