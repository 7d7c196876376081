package com.ixbeno.utils

/** A banner ad view finished loading. */
object AdViewAdLoaded
