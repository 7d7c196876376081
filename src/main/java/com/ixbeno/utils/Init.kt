package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Ask a screen's view model for its first load. */
object Init : IEvent
