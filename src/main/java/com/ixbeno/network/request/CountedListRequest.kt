package com.ixbeno.network.request

import com.google.gson.JsonParser
import com.ixbeno.content.ListRequestModel
import com.ixbeno.network.base.BaseListRequest
import io.reactivex.Observable

/** A list whose reply also has "count", the whole number of items; [onCount] gets it with each page. */
open class CountedListRequest<T : Any>(model: ListRequestModel<T>, private val onCount: (String) -> Unit) :
    BaseListRequest<T>(model) {

    override val isRequireLogin = true

    private var count = "0"

    override fun parseList(json: String): List<T> = super.parseList(json).also {
        count = JsonParser.parseString(json).asJsonObject.get("count")?.asString ?: "0"
    }

    // Handed on after the page, on the main thread, since the callback shows it.
    override fun requestList(refresh: Boolean?): Observable<List<T>> = super.requestList(refresh).doOnNext { onCount(count) }
}
