package com.ixbeno.network

import android.util.Base64
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.result.Result
import com.ixbeno.content.BaseContent
import com.ixbeno.content.IRequestModel
import com.ixbeno.content.ListRequestModel
import com.ixbeno.gson
import com.torririx.base.util.ex.httpScheduler
import io.reactivex.Observable
import java.io.File

/**
 * Posts this model as a multipart request: the encrypted model in the part `data` (as plain
 * requests send it), then each file under its part name. [read] gets the reply's decrypted JSON.
 */
fun <R> IRequestModel<*>.upload(parts: List<Pair<String, File>>, read: (String) -> R): Observable<R> =
    Observable.fromCallable {
        val data = Base64.encodeToString(aes.encrypt(gson.toJson(this)), Base64.DEFAULT)
        val (_, _, result) = apiUrl.httpUpload().apply {
            add(InlineDataPart(data, "data"))
            parts.forEach { (name, file) -> add(FileDataPart(file, name = name, filename = file.name)) }
        }.timeout(20000).timeoutRead(20000).addHeaders().responseString()
        when (result) {
            is Result.Success -> aes.decrypt(result.value)
            is Result.Failure -> throw ApiThrowable(ApiThrowable.NetWorkError, toString())
        }
    }.map(read).httpScheduler()

/** [files] all under the part [name]. */
fun <R> IRequestModel<*>.upload(name: String, files: List<File>, read: (String) -> R): Observable<R> =
    upload(files.map { name to it }, read)

/** The reply body, parsed and cached like a plain request's. */
fun <T : BaseContent> IRequestModel<T>.upload(parts: List<Pair<String, File>>): Observable<T> = upload(parts) { parse(it) }

fun <T : BaseContent> IRequestModel<T>.upload(name: String, files: List<File>): Observable<T> = upload(name, files) { parse(it) }

/** A list model's upload answers the reply's items. */
fun <T : Any> ListRequestModel<T>.upload(name: String, files: List<File>): Observable<List<T>> = upload(name, files) { parseList(it) }
