package com.ixbeno.utils

/** The hot-user cache was cleared. */
object CacheClearEvent
