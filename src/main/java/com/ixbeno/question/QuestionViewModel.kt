package com.ixbeno.question

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2

class QuestionViewModel(initModel: ItemQuestionModel) : h_2<ItemQuestionModel>() {

    private val mModel = initModel

    /**
     * Always returns the model given at construction, since mModel is never reassigned.
     */
    override val initModel: ItemQuestionModel get() {
        return mModel
    }
}
