package com.ixbeno.utils

/** A rewarded ad was watched to view a profile's contact info. */
object RequestContactByAds
