// Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine
// (JDK com.sun.net.httpserver) that speaks the app's protocol and keeps its state in memory.
// Protocol: the app posts form field `data` = Base64(AES(JSON of the request model)) to one
// address (multipart when it uploads files); the JSON's `api_name` picks the handler. The reply
// is Base64(AES({"code","message","data"})), code "200" for success. Handlers answer from State.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A refusal: the reply carries this code and message instead of data. */
class ApiError(val code: String, message: String = "") : Exception(message)

/** One file of a multipart upload. */
class Part(val name: String, val fileName: String?, val bytes: ByteArray)

/** One request: its JSON, the files sent with it, and the server's state. */
class Call(val body: JsonObject, val files: List<Part>, val state: State) {
    /** Fields of the reply beside data, as list replies carry their "count". */
    val extra = JsonObject()
    fun string(name: String): String = body.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    /** The signed-in user of this request (by its token), or a refusal. */
    fun user(): UserRecord = state.byToken(string("token")) ?: throw ApiError("-1", "Not signed in")
}

typealias Handler = (Call) -> Any?

class ReplacementServer(port: Int = 0) {

    val state = State()
    val gson = Gson()
    private val handlers = mutableMapOf<String, Handler>()

    /** The requests received (their JSON), oldest first. */
    val received = java.util.Collections.synchronizedList(mutableListOf<JsonObject>())
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        Handlers.registerAll(this)
        http.createContext(API_PATH) { exchange -> answer(exchange) { apiReply(exchange) } }
        // The files kept from uploads (avatars), each at its own address.
        http.createContext("$API_PATH/files/") { exchange ->
            val bytes = state.files[exchange.requestURI.path.substringAfterLast('/')]
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(bytes ?: ByteArray(0)) }
        }
        http.executor = Executors.newCachedThreadPool { Thread(it, "replacement-server").apply { isDaemon = true } }
    }

    val apiUrl: String get() = "http://127.0.0.1:${http.address.port}$API_PATH"

    /** The address of a kept file. */
    fun fileUrl(name: String) = "$apiUrl/files/$name"

    val imUrl: String get() = "http://127.0.0.1:${http.address.port}${ImEndpoint.PATH}"

    fun handle(apiName: String, handler: Handler) {
        handlers[apiName] = handler
    }

    /** Adds another path to the server (the IM endpoint). */
    fun context(path: String, reply: (String) -> String) {
        http.createContext(path) { exchange -> answer(exchange) { reply(String(exchange.requestBody.readBytes())) } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange, reply: () -> String) {
        val bytes = try {
            reply().toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
            return
        }
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun apiReply(exchange: HttpExchange): String {
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val raw = exchange.requestBody.readBytes()
        val parts = if (contentType.startsWith("multipart/")) Multipart.parse(raw, contentType) else emptyList()
        val data = if (parts.isEmpty()) formField(String(raw), "data") else parts.first { it.name == "data" }.bytes.let { String(it) }
        val body = JsonParser.parseString(decrypt(data ?: "")).asJsonObject
        val apiName = body.get("api_name")?.asString ?: ""
        received.add(body)
        val envelope = JsonObject()
        try {
            val handler = handlers[apiName] ?: throw ApiError("0", "Unknown request $apiName")
            val call = Call(body, parts.filter { it.fileName != null }, state)
            val result = synchronized(state) { handler(call) }
            envelope.addProperty("code", "200")
            envelope.addProperty("message", "")
            envelope.add("data", gson.toJsonTree(result ?: JsonObject()))
            call.extra.entrySet().forEach { envelope.add(it.key, it.value) }
        } catch (e: ApiError) {
            envelope.addProperty("code", e.code)
            envelope.addProperty("message", e.message)
        }
        return encrypt(gson.toJson(envelope))
    }

    private fun formField(form: String, name: String): String? = form.split("&")
        .map { it.split("=", limit = 2) }
        .firstOrNull { it[0] == name }
        ?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }

    companion object {
        const val API_PATH = "/public/api/app"
        private val apiKey = SecretKeySpec("AES_KEY_16_CHARS".toByteArray(), "AES")
        private val apiIv = IvParameterSpec("AES_IV_16_CHARS_".toByteArray())

        fun encrypt(text: String): String = Base64.getEncoder().encodeToString(
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, apiKey, apiIv) }.doFinal(text.toByteArray()))

        fun decrypt(text: String): String = String(
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, apiKey, apiIv) }
                .doFinal(Base64.getMimeDecoder().decode(text)))

        /** Runs the server alone: `main [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ReplacementServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("replacement server at ${server.apiUrl} (chat at ${server.imUrl})")
        }
    }
}
