package com.ixbeno.utils

import com.adgvcxz.IMutation

/** Voice playback progress. */
data class PlayProgressMutation(val progress: Int) : IMutation
