package com.ixbeno.utils

/** The find filter changed, so the hot list reloads from its top. */
object RefreshEvent2
