package com.ixbeno.utils

/** Ads are on for the user. */
object ShowAdsEvent
