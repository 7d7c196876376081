package com.ixbeno.utils

/** A rewarded ad is ready to show. */
object RewardAdLoaded
