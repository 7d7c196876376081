package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * verify_time is in seconds; beauty_verify_is_disabled "1" means the verification is hidden.
 */
data class BeautyVerifyInfo(
    var beauty_verify_image_url: String = "",
    var verify_time: String = "0",
    var beauty_verify_is_disabled: String = "0",
    var change_beauty_verify_state: String = "0",
    var is_verify: String = "0"
) : BaseContent()
