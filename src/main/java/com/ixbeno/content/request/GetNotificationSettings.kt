/*
 * Parameterless request for the "get_notification_settings" call, typed to a NotificationSettings
 * reply, with the inherited key.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.NotificationSettings

class GetNotificationSettings : RequestModel<NotificationSettings>() {

    override val api_name: String = "get_notification_settings"

    override fun response(): Class<NotificationSettings> = NotificationSettings::class.java
}
