/*
 * Row view model whose initial model is the ItemQuestionModel given to its constructor.
 */
package com.ixbeno.question

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

class QuestionViewModel(initModel: ItemQuestionModel) : RecyclerItemViewModel<ItemQuestionModel>() {

    private val mModel = initModel

    override val initModel: ItemQuestionModel get() {
        return mModel
    }
}
