package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Counts what the user did with a recommended user: action LIKE, or "3" for a message.
 */
data class UploadRecommendStatistics(val to_user_id: String, val action: String) : RequestModel<Success>() {

    override val api_name: String = "upload_recommend_statistics"

    companion object {
        const val LIKE = "1"
    }

    override fun response(): Class<Success> = Success::class.java
}
