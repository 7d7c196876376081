/*
 * Reply to SubmitAnswer, with one string field, succeed, empty by default.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class SubmitAnswerResult(var succeed: String = "") : BaseContent()
