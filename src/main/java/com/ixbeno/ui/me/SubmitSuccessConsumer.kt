/*
 * On a successful submit, posts an AddQuestionEvent with the id, the question text and the answer,
 * then finishes the activity.
 */
package com.ixbeno.ui.me

import com.torririx.base.util.ex.post
import com.ixbeno.content.response.Success
import com.ixbeno.utils.AddQuestionEvent
import io.reactivex.functions.Consumer

internal class SubmitSuccessConsumer(private val questionId: String, private val activity: AddQuestionActivity, private val answer: String) : Consumer<Success> {
    override fun accept(t: Success?) {
        AddQuestionEvent(questionId, activity.questionArg, answer).post()
        activity.finish()
    }
}
