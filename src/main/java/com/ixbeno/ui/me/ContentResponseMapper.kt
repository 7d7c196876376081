/*
 * Maps a Fuel HTTP result to an Rx source of VideoModel, for use as an Rx mapping Function. A
 * successful body is decrypted, parsed as a Response envelope and checked for code "200". Its data
 * is then parsed again into the type that responseModel.response() gives, written to
 * responseModel's cache if one is set, and emitted. A failed result becomes an ApiThrowable.
 */
package com.ixbeno.ui.me

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.torririx.base.util.ex.RxUtils
import com.ixbeno.content.IRequestModel
import com.ixbeno.content.Response
import com.ixbeno.content.response.VideoModel
import com.ixbeno.gson
import com.ixbeno.network.aes
import com.ixbeno.network.ApiThrowable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import app.log.Logger
import kotlin.NoWhenBranchMatchedException

class ContentResponseMapper(val model: IRequestModel<*>, val responseModel: IRequestModel<VideoModel>) : Function<Result<String, FuelError>, ObservableSource<out VideoModel>> {
    override fun apply(it: Result<String, FuelError>): ObservableSource<out VideoModel> {
        when (it) {
            is Result.Success -> {
                val realResult = it.value

                val str = aes.decrypt(realResult)

                Logger.debug("${model.api_name} response  $str")
                val response = gson.fromJson(str, Response::class.java)
                // Any code other than the string "200" stops the mapping with the server's code
                // and message.
                if (response.code != "200") {
                    Logger.debug("${response.message}")
                    throw ApiThrowable(response.code, response.message)
                }
                // Turning data back into a JSON tree lets Gson convert the untyped envelope
                // payload into the concrete response type.
                val model = gson.fromJson(gson.toJsonTree(response.data), responseModel.response())

                responseModel.cache?.write(gson.toJson(model))

                return RxUtils.just(model)
            }
            is Result.Failure -> {
                val error = it.error
                // Here this.model is the constructor property; the local model above only shadows
                // it inside the success branch.
                throw ApiThrowable(ApiThrowable.NetWorkError, this.model.toString())
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
