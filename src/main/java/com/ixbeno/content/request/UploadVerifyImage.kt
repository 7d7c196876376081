package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Verification photos under "img[]": verify_type "baby_beautiful" (one photo) or "daddy_income"
 * (three, in step order). A verified user's new beauty photo goes as "change_beauty_verify".
 */
data class UploadVerifyImage(val verify_type: String) : RequestModel<Success>() {

    override var api_name: String = "upload_verify_image"

    override fun response(): Class<Success> = Success::class.java
}
