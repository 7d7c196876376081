package com.ixbeno.content.response

import java.util.Calendar

/**
 * Whole years from a birthday given in seconds up to today; 0 when the value is not a number.
 */
internal fun ageFrom(birthdaySeconds: String): Int {
    val seconds = birthdaySeconds.toLongOrNull() ?: return 0
    val birth = Calendar.getInstance().apply { timeInMillis = seconds * 1000 }
    val now = Calendar.getInstance()
    var years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
    // Not yet had this year's birthday.
    if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
        (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
    ) years--
    return years.coerceAtLeast(0)
}
