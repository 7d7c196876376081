/*
 * Shifts an hour of day from a named zone into the device's zone, using raw offsets that ignore
 * daylight saving.
 */
package com.ixbeno.utils

import java.util.TimeZone
import java.util.concurrent.TimeUnit

fun getAdjustedHour(hour: Int, timeZone: String): Int {
    val userTz = TimeZone.getDefault().rawOffset
    val serverTz = TimeZone.getTimeZone(timeZone).rawOffset
    val dif = TimeUnit.MILLISECONDS.toHours((userTz - serverTz).toLong())
    val newHour = hour + dif.toInt()
    // Hour 2 with dif −5 gives −3, which becomes 21; sums of 24 or more are returned unchanged.
    return if (newHour < 0) newHour + 24 else newHour
}
