package com.ixbeno.utils

/** A "send sugar" prompt was tapped on a profile. */
object ClickSendSugar
