package com.ixbeno.network.base

import com.ixbeno.UserService
import com.ixbeno.content.BaseContent
import com.ixbeno.content.IRequestModel
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.parse
import com.ixbeno.network.send
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.enums.BuildType
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.httpScheduler
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.shownErrors
import io.reactivex.Observable

/**
 * Sends one request model and answers its reply body; every answer is also cached under the
 * model's cache key.
 */
abstract class BaseRequest<T : BaseContent>(val model: IRequestModel<T>) {

    /** Only sent while a user is signed in; otherwise nothing is sent and nothing answers. */
    open val checkUser: Boolean = false

    /** How errors are shown (BuildType). */
    open val error: Int = BuildType.normal()

    open fun request(): Observable<T> {
        if (checkUser && UserService.getUser() == null) return Observable.empty()
        return send(model).map { model.parse(it) }
            .httpScheduler()
            .doOnError {
                if (error == BuildType.normal() && (it !is ApiThrowable || it.isShow)) {
                    ShowFailedToast(it.message ?: "").post()
                    shownErrors.add(it)
                }
            }
    }

    /** Where the answers are kept. */
    val cache: CacheKey get() = model.cache

    /** The last answer, kept in the cache; null when there is none. */
    fun readFromCache(): T? = cache.read(model.response())
}
