package com.ixbeno.utils

import com.adgvcxz.addTo
import com.ixbeno.UserService
import com.ixbeno.content.request.GetUnreadCount
import com.torririx.base.util.ex.catchError
import io.rong.imlib.RongIMClient

/** The signed-in user's unread counts: chat messages, new followers and received sugars. */
object UnreadBadgeManager {
    var messages = 0
        private set
    var follows = 0
        private set
    private var sugars = 0

    fun getSugar() = sugars

    /** Reads the chats' unread count from the IM. */
    fun loadMessageUnread() {
        messages = RongIMClient.getInstance().getTotalUnreadCount()
    }

    /** [done] runs once the server's counts are in. */
    fun refreshAll(done: () -> Unit = {}) {
        loadMessageUnread()
        GetUnreadCount().request().catchError(false).subscribe {
            follows = it.follow_count.toIntOrNull() ?: 0
            sugars = it.sugar_count.toIntOrNull() ?: 0
            done()
        }.addTo(UserService.disposables)
    }

    fun clearFollow() {
        follows = 0
    }

    fun clearSugar() {
        sugars = 0
    }

    fun clearAll() {
        messages = 0
        clearFollow()
        clearSugar()
    }
}
