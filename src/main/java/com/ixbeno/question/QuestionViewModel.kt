package com.ixbeno.question

import com.adgvcxz.recyclerviewmodel.h_2

class QuestionViewModel(initModel: ItemQuestionModel) : h_2<ItemQuestionModel>() {

    private val mModel = initModel

    /**
     * Always returns the model given at construction, since mModel is never reassigned.
     */
    override fun i(): ItemQuestionModel {
        return mModel
    }
}
