/*
 * Request for the "get_beauty_verify_info" call; it takes no parameters and is typed to a
 * BeautyVerifyInfo reply.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.BeautyVerifyInfo

class GetBeautyVerifyInfo : RequestModel<BeautyVerifyInfo>() {

    override val api_name: String = "get_beauty_verify_info"

    override fun response(): Class<BeautyVerifyInfo> = BeautyVerifyInfo::class.java
}
