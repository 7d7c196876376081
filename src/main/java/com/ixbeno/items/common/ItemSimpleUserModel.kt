package com.ixbeno.items.common

import com.adgvcxz.IModel
import com.ixbeno.utils.enums.VerifyType

/**
 * Immutable row data for a simple user entry; implementing IModel lets the list hold it
 * directly.
 */
data class ItemSimpleUserModel(val id: String,
                               val username: String,
                               val avatar: String,
                               val isDaddy: Boolean,
                               val isVip: Boolean,
                               val baseInfo: String,
                               val remark: String,
                               val verifyType: VerifyType) : IModel
