package com.ixbeno.utils

/** A contact type index was picked in mode -2. */
data class ContactSelectedEvent(val index: Int)
