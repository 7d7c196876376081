package com.ixbeno.utils

import com.adgvcxz.IEvent

/** Submit the filled form. */
object SaveInfoAction : IEvent
