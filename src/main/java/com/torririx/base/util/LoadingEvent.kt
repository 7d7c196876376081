package com.torririx.base.util

/**
 * Shows (true) or hides (false) the loading dialog of the screen on top.
 */
data class LoadingEvent(val isLoading: Boolean)
