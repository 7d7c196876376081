package com.ixbeno.utils.ex

import com.ixbeno.utils.Translator
import java.util.Calendar

/** The app's own accounts among chat partners, and small helpers of the chat screens. */
object ChatTargetChecker {
    /** The account whose messages are the moments news. */
    private const val MOMENTS_ID = "3269"

    /** The Sudy service account that answers the users (the id is this app's choice). */
    private const val SERVICE_ID = "1"

    /** The app's own accounts: always open to chat, never masked, pinned and not reportable. */
    fun isSpecialUser(userId: String) = userId == SERVICE_ID || userId == MOMENTS_ID

    fun isMomentsTarget(userId: String) = userId == MOMENTS_ID

    /** Server language codes, comma separated, as a readable list: "English, French". */
    fun formatLanguages(languages: String) =
        languages.split(",").filter { it.isNotEmpty() }.joinToString(", ") { Translator.translateLanguage(it) }

    fun isSameDay(time1: Long, time2: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = time1 }
        val b = Calendar.getInstance().apply { timeInMillis = time2 }
        return a[Calendar.YEAR] == b[Calendar.YEAR] && a[Calendar.DAY_OF_YEAR] == b[Calendar.DAY_OF_YEAR]
    }
}
