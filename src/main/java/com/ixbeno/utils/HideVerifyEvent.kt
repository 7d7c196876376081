package com.ixbeno.utils

/** Hide the verification prompts. */
object HideVerifyEvent
