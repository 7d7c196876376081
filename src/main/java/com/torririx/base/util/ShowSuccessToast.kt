package com.torririx.base.util

/**
 * A success message for the screen on top, shown in the success colour.
 */
data class ShowSuccessToast(val message: String)
