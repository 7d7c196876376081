package com.ixbeno.network.request

import com.ixbeno.content.request.PostMeetup
import com.ixbeno.content.response.Success
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.network.upload
import com.ixbeno.ui.meetup.PlaceAddress
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import io.reactivex.Observable
import java.io.File

/**
 * Posts a meetup with its photos ([images] are file paths) and the place as shown, when [address] is
 * given; [onDone] runs when it ends either way.
 */
class PostMeetupRequest(type: String, content: String, address: PlaceAddress?, private val images: List<String>, private val onDone: () -> Unit) :
    BaseRequest<Success>(PostMeetup(type, content, address?.displayText)) {

    override val checkUser = true

    override fun request(): Observable<Success> = model.upload("img[]", images.map { File(it) })
        .doOnError { if (it !is ApiThrowable || it.isShow) ShowFailedToast(it.message ?: "").post() }
        .doFinally { onDone() }
}
