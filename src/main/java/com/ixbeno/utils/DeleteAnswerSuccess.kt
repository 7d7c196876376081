package com.ixbeno.utils

/** An answer was deleted; id is its talk's id. */
data class DeleteAnswerSuccess(val answerId: String, val id: String)
