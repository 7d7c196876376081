package com.ixbeno.ui.companion

import com.adgvcxz.IMutation

/** A price chosen on the service screen; the other prices of its kind are unchosen. */
class CheckPrice(val priceId: String) : IMutation

/** No price of a kind is chosen any more: "0" text, "1" voice, "2" video. */
class UnselectService(val type: String) : IMutation

/** The companion's service prices have been loaded. */
object CompanionVoiceEvent

/** The companion service was closed or opened again: profiles reload the companion voice. */
object CompanionCloseEvent : IMutation

/** The companion paused (true) or resumed the service on the time screen. */
class StopServiceEvent(val stop: Boolean)
