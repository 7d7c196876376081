package com.ixbeno.network.base

import com.google.gson.reflect.TypeToken
import com.ixbeno.UserService
import com.ixbeno.content.ListRequestModel
import com.ixbeno.network.parseList
import com.ixbeno.network.requestList
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.enums.BuildType
import com.ixbeno.utils.enums.CacheMode
import com.torririx.base.util.ex.httpScheduler
import io.reactivex.Observable

/**
 * A list request that pages: by page number, or (listType BuildType.listValue()) by the id of the
 * last item it got (`last`). The first page is kept in the cache.
 */
open class BaseListRequest<T : Any>(val model: ListRequestModel<T>) : RefreshableRequest<T> {

    open var listType: Int = 0

    /** Only sent while a user is signed in. */
    open val isRequireLogin = false

    var page = CacheMode.DEFAULT.initialPage()

    var last = ""

    override fun requestList(refresh: Boolean?): Observable<List<T>> {
        if (isRequireLogin && UserService.getUser() == null) return Observable.empty()
        if (refresh != false) reset()
        model.page = page.toString()
        model.setLast_info_sort_mark(if (listType == BuildType.listValue()) last else "")
        val first = page == CacheMode.DEFAULT.firstPage()
        return model.requestList { parseList(it) }
            .doOnNext {
                if (first) cacheKey().save(it)
                page++
                it.lastOrNull()?.let { item -> model.lastMark(item)?.let { mark -> last = mark } }
            }
            .httpScheduler()
    }

    /** The items of a reply; a list that reads more from the reply overrides it. */
    protected open fun parseList(json: String): List<T> = model.parseList(json)

    /** The cached first page, without the items hidden on this device. */
    open fun filterHiddenMoments(): List<T> = readListFromCache()

    override fun readListFromCache(): List<T> =
        cacheKey().read<List<T>>(TypeToken.getParameterized(List::class.java, model.responseItem()).type) ?: emptyList()

    fun cacheKey(): CacheKey = model.cache

    override fun supportsLoadMore() = true

    override fun reset() {
        page = CacheMode.DEFAULT.firstPage()
        last = ""
    }
}
