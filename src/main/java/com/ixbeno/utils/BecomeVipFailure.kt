package com.ixbeno.utils

/** A VIP purchase was revoked or failed. */
object BecomeVipFailure
