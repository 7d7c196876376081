package com.ixbeno.utils

/** A filter location; an empty level means any. */
data class SudyAddress(val country: String, val state: String, val city: String)
