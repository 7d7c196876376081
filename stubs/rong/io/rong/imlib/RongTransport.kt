// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the client's only
// link to the IM server, plain JSON over HTTP to the address in the JVM property "rong.im.server"
// (e.g. http://127.0.0.1:PORT/im).
//
// Protocol: every call is a POST of one JSON object (Content-Type application/json; charset=utf-8);
// the reply is one JSON object whose "code" is "200" on success. message_id, since, last_id and
// sent_time (ms) are numbers, everything else strings. "type" is the @MessageTag name of the body
// ("RC:TxtMsg", "RC:ImgTextMsg", "RC:LBSMsg"), "content" its encoded JSON object, kept as given.
//   connect  {"action":"connect","token":T}
//            -> {"code":"200","user_id":U,"last_id":N,"messages":[..]}  last_id (optional, default 0):
//               the highest message id this user has already pulled, so a new client does not get
//               them again; messages (optional): the history a new client starts from, what this user
//               sent and what they received up to last_id, each as pull gives them
//            -> {"code":"31004"}  unknown token (RC_CONN_TOKEN_INCORRECT); other codes: server refused
//   send     {"action":"send","token":T,"target_id":U2,"type":..,"content":{..}}
//            -> {"code":"200","message_id":N,"sent_time":MS}
//            -> "401" unknown token, "403" sender may not send (forbidden), "405" U2 has blocked the
//               sender; other codes map to ErrorCode.UNKNOWN
//   pull     {"action":"pull","token":T,"since":N}
//            -> {"code":"200","messages":[{"message_id":N,"sender_id":U,"target_id":me,"type":..,
//               "content":{..},"sent_time":MS,"read":"0"}, ..]}  messages to this user with message_id >
//               since, in ascending id order; since also acknowledges everything up to it; read "1"
//               once this user has read the message
//   read     {"action":"read","token":T,"target_id":U2} -> {"code":"200"}  U2's messages pulled so far are read
//   block    {"action":"block","token":T,"target_id":U2}   -> {"code":"200"}  U2's sends to T's user
//   unblock  {"action":"unblock","token":T,"target_id":U2} -> {"code":"200"}  are refused / allowed again
package io.rong.imlib

import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal object RongTransport {
    const val OK = "200"

    /** Throws IOException when no server is set, it cannot be reached or answers no JSON. */
    fun post(action: String, token: String?, fields: JSONObject = JSONObject()): JSONObject {
        val server = System.getProperty("rong.im.server") ?: throw IOException("no IM server: rong.im.server is not set")
        val body = fields.put("action", action).putOpt("token", token).toString().toByteArray(Charsets.UTF_8)
        val connection = URL(server).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body) }
            val stream = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
                ?: throw IOException("IM server answered HTTP ${connection.responseCode}")
            return JSONObject(stream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } catch (e: JSONException) {
            throw IOException("IM server answered no JSON", e)
        } finally {
            connection.disconnect()
        }
    }
}
