package com.ixbeno.items.profile

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** One of the profile's self questions with the user's answer. */
class QuestionAnswer(val question: String, val answer: String) : IModel

class ProfileQuestionViewModel(questionAnswer: QuestionAnswer) : RecyclerItemViewModel<QuestionAnswer>() {
    override val initModel = questionAnswer
}
