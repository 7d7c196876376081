package com.ixbeno.utils

/** The current user posted a moment. */
object PostMoments
