package com.ixbeno.utils

/** Languages picked, comma-separated. */
data class SetLanguage(val language: String)
