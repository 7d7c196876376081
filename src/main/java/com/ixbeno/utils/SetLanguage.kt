package com.ixbeno.utils

import com.adgvcxz.IMutation

/** Languages picked, comma-separated. */
data class SetLanguage(val language: String) : IMutation
