package com.ixbeno.utils

/** Contact info was sent or changed. */
object ContactEvents
