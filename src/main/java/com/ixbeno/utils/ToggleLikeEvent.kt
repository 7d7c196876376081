package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Like or unlike the shown user. */
object ToggleLikeEvent : IEvent
