package com.ixbeno.utils

/**
 * Where the story player reads a video from. Nothing is kept on the device here: the player
 * streams the video from its address.
 */
class VideoCache private constructor() {

    fun getProxyUrl(url: String): String = url

    companion object {
        private val shared by lazy { VideoCache() }

        fun instance() = shared
    }
}
