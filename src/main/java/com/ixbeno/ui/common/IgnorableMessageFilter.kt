/*
 * Predicate over failure toasts that returns true only when the message matches one of a fixed set
 * of texts, mostly by exact equality with a localized string resource. Resources are looked up
 * again on each test, so matching follows the current locale.
 */
package com.ixbeno.ui.common

import com.torririx.base.util.ShowFailedToast
import com.sudy.cougar.R
import com.torririx.base.util.ex.ResourceUtils.getString as getStringRes

import io.reactivex.functions.Predicate

object IgnorableMessageFilter : Predicate<ShowFailedToast> {
    override fun test(it: ShowFailedToast): Boolean =
        it.message == getStringRes(R.string.privilege_message_fm)
                || it.message == getStringRes(R.string.after_passing_the_profile_review_invite)
                || it.message == getStringRes(R.string.after_passing_the_profile_review_sugar)
                || it.message.contains(getStringRes(R.string.privilege_moment).dropLast(15))
                || it.message == getStringRes(R.string.after_passing_the_profile_review_you_can_comment_on_answers)
                || it.message == getStringRes(R.string.err_50088)
                || it.message == getStringRes(R.string.daddy_cannot_see_me)
                || it.message == getStringRes(R.string.baby_cannot_see_me)
                || it.message == getStringRes(R.string.after_passing_the_profile_review_message_)
                || it.message == getStringRes(R.string.after_passing_the_profile_review_moment)
                || it.message == getStringRes(R.string.error_take_order)
                || it.message == getStringRes(R.string.err_60030)
                || it.message == getStringRes(R.string.error_user_certify_failed)
                || it.message == getStringRes(R.string.oops_no_internect)
                || it.message == getStringRes(R.string.companion_close_action_toast)
                || it.message == "Can only be seen once a day"
}
