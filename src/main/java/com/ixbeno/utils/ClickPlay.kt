package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Play or stop the recorded voice. */
object ClickPlay : IEvent
