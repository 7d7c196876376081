package com.ixbeno.utils

/** The coin balance changed. */
object UpdateCoins
