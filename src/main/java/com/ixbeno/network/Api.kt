package com.ixbeno.network

import android.util.Base64
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.reflect.TypeToken
import com.ixbeno.content.BaseContent
import com.ixbeno.content.IListRequestModel
import com.ixbeno.content.IRequestModel
import com.ixbeno.content.ListResponse
import com.ixbeno.content.Response
import com.ixbeno.gson
import com.ixbeno.utils.ex.appLanguage
import io.reactivex.Observable

/**
 * The address of the app's server. It is a setting: the JVM property `api_url` points it at another
 * server (the replacement server on this machine, in runs and tests).
 */
val apiUrl: String
    get() = System.getProperty("api_url") ?: "https://cdn.example/public/api/app"

fun Request.addHeaders(): Request = header("Accept-Language", appLanguage())

/**
 * Posts [model] as its JSON, AES-encrypted and Base64, in the form field `data`; answers the
 * reply's decrypted JSON. No answer from the server is the error "404".
 */
fun send(model: Any): Observable<String> = Observable.fromCallable {
    val data = Base64.encodeToString(aes.encrypt(gson.toJson(model)), Base64.DEFAULT)
    val (_, _, result) = apiUrl.httpPost(listOf("data" to data))
        .timeout(20000).timeoutRead(20000).addHeaders().responseString()
    when (result) {
        is Result.Success -> aes.decrypt(result.value)
        is Result.Failure -> throw ApiThrowable(ApiThrowable.NetWorkError, model.toString())
    }
}

/** The reply body of [json]: code "200" gives it (and caches it), any other code is an ApiThrowable. */
fun <T : BaseContent> IRequestModel<T>.parse(json: String): T {
    val response = gson.fromJson(json, Response::class.java)
    if (response.code != "200") throw ApiThrowable(response.code, response.message)
    val content = gson.fromJson(gson.toJsonTree(response.data), response())
    cache.write(gson.toJson(content))
    return content
}

/** The items of a list reply's JSON: code "200" gives them, any other code is an ApiThrowable. */
fun <T : Any> IListRequestModel<T>.parseList(json: String): List<T> {
    val response = gson.fromJson<ListResponse<T>>(json, TypeToken.getParameterized(ListResponse::class.java, responseItem()).type)
    if (response.code != "200") throw ApiThrowable(response.code, response.message)
    return response.data
}

/** Sends this list model; [parse] reads the reply's decrypted JSON. */
fun <T : Any> IListRequestModel<T>.requestList(parse: (String) -> List<T>): Observable<List<T>> = send(this).map(parse)
