package com.ixbeno.utils

/** The profile video was deleted. */
object DeleteVideo
