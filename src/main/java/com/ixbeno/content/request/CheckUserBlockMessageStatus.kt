/*
 * Names one other user by to_user_id and is sent under api_name "check_user_block_message_status";
 * its reply parses as BlockMessageStatus.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.BlockMessageStatus

data class CheckUserBlockMessageStatus(val to_user_id: String) : RequestModel<BlockMessageStatus>() {

    override val api_name: String = "check_user_block_message_status"

    override fun response(): Class<BlockMessageStatus> = BlockMessageStatus::class.java
}
