package com.ixbeno.utils

/** The server rejected the account for its gender. */
object GenderMismatchEvent
