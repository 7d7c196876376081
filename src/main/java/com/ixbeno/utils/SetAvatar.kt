package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The avatar photo picked, as a file path. */
data class SetAvatar(val path: String) : IMutation, IEvent
