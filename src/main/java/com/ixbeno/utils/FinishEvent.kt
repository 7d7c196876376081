package com.ixbeno.utils

/** Close the verification screens. */
object FinishEvent
