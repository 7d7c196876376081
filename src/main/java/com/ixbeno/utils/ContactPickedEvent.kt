package com.ixbeno.utils

/** A contact type was picked (its index). */
data class ContactPickedEvent(val type: Int)
