package com.ixbeno.ui.me

import android.view.View
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.content.response.Success
import io.reactivex.functions.Consumer

/** Once the server has deleted a self question, its row goes and the stored detail drops it. */
internal class QuestionDeleteConsumer(private val activity: EditProfileActivity, private val pair: Pair<SelfQuestion, View>) : Consumer<Success> {
    override fun accept(t: Success) {
        pair.second.visibility = View.GONE
        activity.userDetail = activity.userDetail.copy(self_questions = activity.userDetail.self_questions - pair.first)
    }
}
