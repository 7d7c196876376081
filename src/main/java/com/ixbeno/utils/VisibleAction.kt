package com.ixbeno.utils

import com.adgvcxz.IEvent

/** The page is shown again: refresh. */
object VisibleAction : IEvent
