package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Like or unlike the shown story. */
object ToggleEvent : IEvent
