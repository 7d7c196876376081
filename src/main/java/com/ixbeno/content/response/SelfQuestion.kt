package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** question_id is an index into the questions array. */
data class SelfQuestion(var question_id: String = "", var answer: String = "") : BaseContent()
