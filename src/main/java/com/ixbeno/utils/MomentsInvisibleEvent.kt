package com.ixbeno.utils

/** The moments page was hidden. */
object MomentsInvisibleEvent
