package com.ixbeno.utils

data class SaveNameEvent(val name: String)
