/*
 * Turns the Rong connect callback into the single-result Observable that IMUtil.connectWithToken
 * creates. Success loads unread counts and then emits true and completes, while a connection error
 * becomes onError, which resets IMUtil's connecting flag through its doOnError.
 */
package com.ixbeno.utils.rong

import com.ixbeno.network.request.im.GetIMTokenRequest
import com.ixbeno.utils.UnreadBadgeManager
import io.reactivex.ObservableEmitter
import io.rong.imlib.RongIMClient
import timber.log.Timber

class TokenConnectCallback(
    private val emitter: ObservableEmitter<Boolean>
) : RongIMClient.ConnectCallback() {

    /**
     * Unread counts are loaded before true is emitted, so subscribers see the connect only after
     * that load has started.
     */
    override fun onSuccess(userId: String) {
        UnreadBadgeManager.loadMessageUnread()
        emitter.onNext(true)
        emitter.onComplete()
    }

    override fun onDatabaseOpened(databaseOpenStatus: RongIMClient.DatabaseOpenStatus?) {
        Timber.e("onDatabaseOpened  $databaseOpenStatus")
    }

    override fun onError(code: RongIMClient.ConnectionErrorCode?) {
        Timber.e("连接融云发生错误  $code")
        // A disposed emitter has no subscriber left to tell.
        if (emitter.isDisposed || code == null) {
            return
        }
        // A rejected token deletes the cached token response, so it is not reused on the next
        // attempt, which must then fetch a new one.
        if (code == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
            GetIMTokenRequest().cache?.delete()
            emitter.onError(Throwable())
        } else {
            emitter.onError(Throwable(code.name))
        }
    }
}
