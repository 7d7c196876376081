// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the send callback.
// onAttached comes when the message enters the local store, then onSuccess or onError from the server.
package io.rong.imlib

import io.rong.imlib.model.Message

interface IRongCallback {
    interface ISendMessageCallback {
        fun onAttached(p0: Message?)
        fun onSuccess(p0: Message?)
        fun onError(p0: Message?, p1: RongIMClient.ErrorCode?)
    }
}
