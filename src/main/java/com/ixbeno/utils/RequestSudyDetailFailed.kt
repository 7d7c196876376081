/*
 * Pairs a user id with a code string, without any behavior.
 */
package com.ixbeno.utils

data class RequestSudyDetailFailed(val userId: String, val code: String)
