package com.ixbeno.utils

/** The current user has just become VIP. */
object BecomeVip
