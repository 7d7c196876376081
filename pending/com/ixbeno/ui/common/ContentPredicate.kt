/*
 * RxJava function that ignores the content item it receives and returns the captured request's
 * accepted flag.
 */
package com.ixbeno.ui.common

import com.ixbeno.content.BaseContent
import com.ixbeno.utils.ContactRequestEvent

import io.reactivex.functions.Function

class ContentPredicate(private val request: ContactRequestEvent) : Function<BaseContent, Boolean> {
    override fun apply(it: BaseContent): Boolean = request.accepted
}
