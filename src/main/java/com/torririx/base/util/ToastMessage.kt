package com.torririx.base.util

/**
 * A plain message for the screen on top, shown as a toast.
 */
data class ToastMessage(val message: String)
