/*
 * Default methods wrap the implementing object in an anonymous BaseRequest subclass and return its
 * Observable. The variants differ only in which setting they override: checkUser or error. Cache
 * entries pair the response class's simple name with a key built from api_name, user_id and the
 * current user's type.
 */
package com.ixbeno.content

import com.torririx.base.util.ex.catchError
import com.ixbeno.UserService
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.enums.BuildType
import io.reactivex.Observable

interface IRequestModel<T : BaseContent> {

    /**
     * With api_name "feed", user_id null and no logged-in user, the key is "feed_null_". A null
     * template value prints as null, and the missing type falls back to empty.
     */
    val key: String
        get() = "${api_name}_${user_id}_${UserService.getUser()?.type ?: ""}"

    val cache: CacheKey
        get() = CacheKey(response().simpleName, key)

    val api_name: String
    val user_id: String?

    fun checkUserRequest(): Observable<T> {
        return object : BaseRequest<T>(this) {
            override val checkUser: Boolean = true
        }.request()
    }

    fun request(): Observable<T> {
        return object : BaseRequest<T>(this) {}.request()
    }

    fun response(): Class<T>

    fun requestCustomCatch(function: (Throwable) -> Unit): Observable<T> {
       return object : BaseRequest<T>(this) {
            // The error goes to the callback alone, which then ends the stream quietly.
            override val error: Int = BuildType.custom()
        }.request().catchError { function(it) }
    }

    /**
     * silent picks BuildType.silent() over BuildType.normal() for the error setting. The
     * no-argument request() leaves error as BaseRequest declares it.
     */
    fun request(silent: Boolean): Observable<T> {
        return object : BaseRequest<T>(this) {
            override val error: Int = if (silent) BuildType.silent() else BuildType.normal()
        }.request()
    }
}
