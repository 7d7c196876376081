package com.ixbeno.network.request.user

import com.ixbeno.content.request.AddToBlacklist
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.BlockUser
import com.torririx.base.util.ex.post
import io.reactivex.Observable

/** Blocks a user; the lists showing that user drop it on the BlockUser event. */
class BlockUserRequest(private val userId: String) : BaseRequest<Success>(AddToBlacklist(userId)) {

    override val checkUser = true

    override fun request(): Observable<Success> = super.request().doOnNext { BlockUser(userId).post() }
}
