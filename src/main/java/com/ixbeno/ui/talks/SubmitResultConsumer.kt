/*
 * Handles the server reply to SubmitAnswer. On success it posts SubmitAnswerSuccess with the talk
 * id, opens the reward screen and closes the answer screen. Any other reply shows a failure toast
 * and keeps the screen, so the text stays for another try.
 */
package com.ixbeno.ui.talks

import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.response.SubmitAnswerResult
import com.ixbeno.utils.SubmitAnswerSuccess
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

internal class SubmitResultConsumer(private val activity: SubmitAnswerActivity) : Consumer<SubmitAnswerResult> {
    override fun accept(result: SubmitAnswerResult) {
        // Success is the string "1"; any other value counts as failure.
        when (result.succeed) {
            "1" -> {
                val talkId = activity.talkId
                SubmitAnswerSuccess(talkId).post()
                // A posted answer earns coins: the reward screen tells how many.
                activity.startActivity<AnswerRewardActivity>()
                // Finishing removes the answer screen, so leaving the reward screen does not
                // return to the sent form.
                activity.finish()
            }
            else -> {
                ShowFailedToast(R.string.submit_answer_failed.string).post()
            }
        }
    }
}
