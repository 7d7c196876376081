package com.ixbeno.utils

/** The popularity score changed. */
object PopularityScoreEvent
