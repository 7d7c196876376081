/*
 * One ranking row: the user, their VIP and verification flags, sugars received, coins spent and
 * place, all strings.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class RankingUser(
    var user_id: String = "",
    var user_name: String = "",
    var avatar: String = "",
    var is_vip: String = "0",
    var is_verify: String = "0",
    var verify_type: String = "",
    var received_sugars_count: String = "0",
    var cost_coins_count: String = "0",
    var ranking: String = ""
) : BaseContent()
