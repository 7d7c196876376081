package com.ixbeno.utils

/** Ads are off for the user (VIP or server setting). */
object RemoveAllAdsEvent
