package com.torririx.base.util

/**
 * A failure message for the screen on top, shown in the failure colour.
 */
open class ShowFailedToast(val message: String)
