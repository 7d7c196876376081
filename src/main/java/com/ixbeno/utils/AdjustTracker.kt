package com.ixbeno.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * Each AdjustEvent is built once when the file loads, so every track() call on one of these reuses
 * the same object.
 */
val firstEvent = AdjustEvent("6uh77k")
val secondEvent = AdjustEvent("t0254w")
val thirdEvent = AdjustEvent("5srqam")
val fourthEvent = AdjustEvent("uy4p22")
val fifthEvent = AdjustEvent("4vf6es")
val sixthEvent = AdjustEvent("jyxdl2")
val seventhEvent = AdjustEvent("13e6df")
val eighthEvent = AdjustEvent("ac39db")
val ninthEvent = AdjustEvent("8cpk5b")
val tenthEvent = AdjustEvent("aoadlh")
val eleventhEvent = AdjustEvent("jfzubr")
val twelfthEvent = AdjustEvent("6du0t8")
val thirteenthEvent = AdjustEvent("lklzrd")
val fourteenthEvent = AdjustEvent("nk4i9t")
val fifteenthEvent = AdjustEvent("kpo41w")
val sixteenthEvent = AdjustEvent("uit8ck")
val seventeenthEvent = AdjustEvent("587u51")

/**
 * Lets callers write firstEvent.track() instead of calling Adjust.trackEvent directly.
 */
fun AdjustEvent.track() = Adjust.trackEvent(this)
