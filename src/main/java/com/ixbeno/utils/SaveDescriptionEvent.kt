package com.ixbeno.utils

data class SaveDescriptionEvent(val description: String)
