package com.ixbeno.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * Each AdjustEvent is built once when the object loads, so every logEvent() call on one of these
 * reuses the same object.
 */
object AdjustTracker {
    val daddyBuy50 = AdjustEvent("6uh77k")
    val babyBuy50 = AdjustEvent("t0254w")
    val daddyBuy700 = AdjustEvent("5srqam")
    val babyBuy700 = AdjustEvent("uy4p22")
    val daddyBuy2000 = AdjustEvent("4vf6es")
    val babyBuy2000 = AdjustEvent("jyxdl2")
    val daddyBuy8000 = AdjustEvent("13e6df")
    val babyBuy8000 = AdjustEvent("ac39db")
    val daddyBuy16000 = AdjustEvent("8cpk5b")
    val babyBuy16000 = AdjustEvent("aoadlh")
    val daddyBuy1 = AdjustEvent("jfzubr")
    val babyBuy1 = AdjustEvent("6du0t8")
    val daddyBuy3 = AdjustEvent("lklzrd")
    val babyBuy3 = AdjustEvent("nk4i9t")
    val daddyBuy6 = AdjustEvent("kpo41w")
    val babyBuy6 = AdjustEvent("uit8ck")
    val seventeenthEvent = AdjustEvent("587u51")

    fun logEvent(event: AdjustEvent) = Adjust.trackEvent(event)
}
