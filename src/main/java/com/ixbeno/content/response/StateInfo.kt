package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * The signed-in user's server state: counters are numbers, flags "1"/"0". The three ban lengths
 * are own fields whose names the code does not show: message in minutes, moments and story in
 * seconds; 0 or empty means not banned.
 */
data class StateInfo(
    var super_like_count: String = "0",
    var contact_remaining_views: String = "0",
    var secret_remaining_views: String = "0",
    var is_third_user: String = "0",
    var beauty_verify_is_disabled: String = "0",
    var blockmessage_is_open: String = "0",
    var is_open_control_who_see_you: String = "0",
    var deleted_account_count: String = "0",
    var can_send_moment_number: String = "0",
    var is_purchased_vip: String = "0",
    var user_sid: String = "",
    var vip_vote_out_times: String = "0",
    var profile_degree_of_completion: String = "0",
    var has_moments: String = "0",
    var has_video: String = "0",
    var has_sent_sugar: String = "0",
    var message_forbidden_minutes: String = "0",
    var moments_forbidden_seconds: String = "0",
    var story_forbidden_seconds: String = "0",
    /** When a bought feature ends, in seconds; empty or past when none runs. */
    var feature_expiry_date: String = ""
) : BaseContent() {
    /** Minutes left of a messaging ban. */
    fun messageForbidden(): Int = message_forbidden_minutes.toIntOrNull() ?: 0

    /** Seconds left of a moments ban. */
    fun momentsForbidden(): Int = moments_forbidden_seconds.toIntOrNull() ?: 0

    /** Seconds left of a story ban. */
    fun storyForbidden(): Int = story_forbidden_seconds.toIntOrNull() ?: 0
}
