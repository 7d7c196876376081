/*
 * Sent-sugar variant of the sugar row view model. It builds its model from
 * sugar_send_last_three_days and cost_coins_count, and takes its sugar pairs from
 * sugar_send_detail.
 */
package com.ixbeno.items.profile

import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import kotlin.Pair

class ProfileSugarSendViewModel(user: UserProfile, detail: UserDetail) : ItemProfileSugarViewModel(detail) {

    /**
     * The flag is true only for exactly "1"; a non-numeric cost_coins_count, such as "abc", gives
     * a count of 0.
     */
    private val state = ProfileSugarModel(user.user_id, detail.sugar_send_last_three_days == "1", detail.cost_coins_count.toIntOrNull() ?: 0)

    override fun sugarPairs(detail: UserDetail): List<Pair<String, String>> {
        return detail.sugar_send_detail.map { Pair(it.sugar_id, it.sugar_num) }
    }

    override val initModel: ProfileSugarModel get() {
        return state
    }
}
