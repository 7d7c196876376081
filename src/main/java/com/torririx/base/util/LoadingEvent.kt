package com.torririx.base.util

import com.adgvcxz.IMutation

/**
 * Shows (true) or hides (false) the loading dialog of the screen on top; as a mutation it sets a
 * screen's own loading flag.
 */
data class LoadingEvent(val isLoading: Boolean) : IMutation
