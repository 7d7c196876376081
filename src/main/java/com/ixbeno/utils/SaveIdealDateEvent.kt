package com.ixbeno.utils

data class SaveIdealDateEvent(val idealDate: String)
