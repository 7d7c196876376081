package com.ixbeno.utils

/** The recorded companion voice to save: its file path and length in seconds. */
data class SetVoice(val voiceFile: String, val length: Int)
