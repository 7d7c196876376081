/*
 * RxJava function that maps a failed detail-request event to its code string.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.RequestSudyDetailFailed as DetailFailedEvent

import io.reactivex.functions.Function

object ProfileNameMapper : Function<DetailFailedEvent, String> {
    override fun apply(it: DetailFailedEvent): String = it.code
}
