package com.ixbeno.utils

/** The user's state info was updated. */
object StateUpdatedEvent
