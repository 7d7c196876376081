package com.ixbeno.items.profile

import com.adgvcxz.IModel

/**
 * The voice row: [url] and [length] (seconds) of the voice shown; [playing] is set while that is
 * the companion voice, which starts by itself once ready ([loading]).
 */
class ProfileVoiceModel(var url: String, var length: String, var playing: Boolean = false) : IModel {
    /** Playback progress in percent; 0 when stopped. */
    var progress = 0
    var loading = false

    /** 2 while playing, else 0 (the codes ItemProfileVoiceView follows). */
    fun playState() = if (progress in 1..99) 2 else 0

    fun playWhenReady() = playing && loading
}
