package com.ixbeno.utils.ex

import android.text.format.DateUtils
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import java.util.TimeZone

/** A post time in seconds as time passed: "5 minutes ago", "Yesterday". */
fun String.formatTime(): String {
    val millis = (toLongOrNull() ?: return this) * 1000
    return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

/** A distance in kilometres as shown: "3.2 km". */
val String.distance: String
    get() = toDoubleOrNull()?.let { R.string.distance_km.string.format("%.1f".format(it)) } ?: this

/** The device's time zone id, e.g. "America/New_York". */
val timeZone: String get() = TimeZone.getDefault().id

/** A position to use instead of the device's fix, for trying places; empty uses the fix. */
var laTitude = ""
var lonGitude = ""
