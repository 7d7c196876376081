// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a message body. Each
// type is tagged with @MessageTag, encodes itself to JSON bytes and has a constructor taking those bytes.
package io.rong.imlib.model

import org.json.JSONObject

abstract class MessageContent {
    abstract fun encode(): ByteArray

    // Shared by the built-in types: JSON text <-> bytes
    protected fun json(data: ByteArray) = JSONObject(String(data, Charsets.UTF_8))
    protected fun bytes(json: JSONObject) = json.toString().toByteArray(Charsets.UTF_8)
}
