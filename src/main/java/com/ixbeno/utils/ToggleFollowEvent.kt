package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Follow or unfollow the shown user. */
object ToggleFollowEvent : IEvent
