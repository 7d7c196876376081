package com.ixbeno.utils

/** The user accepted the privacy terms. */
object AuthorizedEvent
