package com.ixbeno.utils

data class SaveGreetingEvent(val greeting: String)
