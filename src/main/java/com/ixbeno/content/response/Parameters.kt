package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * Server settings. Numbers come as strings and callers fall back to their own defaults when one
 * is empty; companion_is_close "1" closes the companion feature.
 */
data class Parameters(
    var tapit_interval: String = "",
    var tapit_skim_through_times_old: String = "",
    var tapit_skim_through_times_new: String = "",
    var tapit_skim_through_times_vip: String = "",
    var tapit_cout_per_time: String = "",
    var companion_is_close: String = "",
    var moments_comment_restricted_b: String = "",
    var moments_comment_restricted_d: String = "",
    var moments_post_interval_baby: String = "",
    var moments_post_interval_daddy: String = "",
    var baby_trial_switch: String = "",
    var is_open_five_star_pass: String = "",
    var register_receive_coins: String = "",
    var sudytalks_answer_receive_coins: String = ""
) : BaseContent()
