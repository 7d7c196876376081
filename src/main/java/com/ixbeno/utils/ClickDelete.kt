package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Delete the recorded voice. */
object ClickDelete : IEvent
