package com.ixbeno.utils

/** The companion service is open (posted sticky). */
object OpenCompanion
