/*
 * One question and its answer, carried as a list item model.
 */
package com.ixbeno.question

import com.adgvcxz.IModel

data class ItemQuestionModel (val question: Pair<String, String>): IModel
