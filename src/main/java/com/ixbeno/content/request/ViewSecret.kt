package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Opens a user's secret photos and video: send_sugar "1" pays with 50 sugars (coins), "0" uses one
 * of the free views of the state.
 */
data class ViewSecret(val to_user_id: String, val send_sugar: String) : RequestModel<Success>() {

    override val api_name: String = "view_secret"

    override fun response(): Class<Success> = Success::class.java
}
