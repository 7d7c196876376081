package com.ixbeno.utils

/** A profile video was recorded; length in seconds. */
data class RecordVideo(val length: Long, val postToMoment: Boolean, val path: String)
