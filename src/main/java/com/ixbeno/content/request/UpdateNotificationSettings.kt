/*
 * Holds the three push switches as required strings, with the same names as the fields of
 * NotificationSettings; the reply is Success.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** Saves all the switches at once, "1" on, "0" off. */
data class UpdateNotificationSettings(
    val new_message: String,
    val new_like: String,
    val new_visitor: String
) : RequestModel<Success>() {

    override val api_name: String = "update_notification_settings"

    override fun response(): Class<Success> = Success::class.java
}
