package com.ixbeno.utils

/** Ask to view a profile's contact info; coins is true when paying for it. */
data class ContactRequestEvent(val coins: Boolean)
