package com.ixbeno.utils

/** An answer to the talk topicId was submitted. */
data class SubmitAnswerSuccess(val topicId: String)
