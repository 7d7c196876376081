package com.ixbeno.utils

/** A self-question was answered: its id, its text and the answer. */
data class AddQuestionEvent(val id: String, val question: String, val answer: String)
