// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): a text message,
// JSON {"content", "extra"}.
package io.rong.message

import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import org.json.JSONObject

@MessageTag("RC:TxtMsg")
class TextMessage(var content: String) : MessageContent() {
    var extra: String? = null

    constructor(data: ByteArray) : this("") {
        val json = json(data)
        content = json.optString("content")
        extra = if (json.has("extra")) json.getString("extra") else null
    }

    override fun encode() = bytes(JSONObject().put("content", content).putOpt("extra", extra))

    companion object {
        @JvmStatic
        fun obtain(text: String) = TextMessage(text)
    }
}
