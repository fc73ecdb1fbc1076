// Stand-in for the game's server and its storage service, which can't be had here: it issues
// upload parameters and storage tokens, keeps uploaded files, records reviews (it has no
// moderation, so every review passes) and serves a reviewed image's URL by its uuid, which is
// the image token it was reviewed under. It answers only from what it holds.
package standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private const val TOKEN_HEADER = "Authorization"
private const val STORAGE_PATH = "/storage/"

private fun setting(name: String, default: Int): Int = System.getProperty("standin.$name")?.toInt() ?: default

/**
 * The upload parameters that the server hands out; each can be set as a system property
 * standin.NAME, NAME being the JSON name. A null one is left out of the answer.
 */
data class Settings(
        val fileRetryCount: Int = setting("file_retry_count", 1),
        val sliceRetryCount: Int = setting("slice_retry_count", 2),
        val sliceTimeout: Int = setting("slice_timeout", 40),
        val socketNum: Int = setting("socket_num", 1),
        val maxFailTimes: Int = setting("max_fail_times", 30),
        val maxImageVolumn: Int? = setting("max_image_volumn", 10 * 1024 * 1024),
        val imageRatio: String = System.getProperty("standin.image_ratio", "2.0")
)

class StandInServer(port: Int, private val settings: Settings = Settings()) {

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** storage token -> the image token that it was issued for */
    private val storageTokens = ConcurrentHashMap<String, String>()

    /** store URI -> the file's bytes */
    private val files = ConcurrentHashMap<String, ByteArray>()

    /** reviewed image token (the image's uuid) -> its store URI */
    private val reviewed = ConcurrentHashMap<String, String>()

    val port: Int
        get() = server.address.port

    init {
        server.createContext("/gimage/api/v1/vcloud/params") { answer(it, params(query(it)["image_token"], it)) }
        server.createContext("/gimage/api/v1/review") { answer(it, review(it.requestBody.reader().use { body -> body.readText() })) }
        server.createContext("/gimage/api/v1/image/url") { answer(it, imageUrl(query(it)["image_uuid"], it)) }
        server.createContext(STORAGE_PATH + "upload", ::store)
        server.createContext(STORAGE_PATH, ::serveFile)
    }

    fun start(): StandInServer = also { server.start() }

    private fun params(imageToken: String?, exchange: HttpExchange): Map<String, Any?> {
        if (imageToken.isNullOrBlank()) return failure(40001, "image_token is blank")
        val storageToken = UUID.randomUUID().toString()
        storageTokens[storageToken] = imageToken
        return success(mapOf(
                "vcloud_token" to storageToken,
                "vcloud_host" to exchange.requestHeaders.getFirst("Host"),
                "file_retry_count" to settings.fileRetryCount,
                "slice_retry_count" to settings.sliceRetryCount,
                "slice_timeout" to settings.sliceTimeout,
                "socket_num" to settings.socketNum,
                "max_fail_times" to settings.maxFailTimes,
                "max_image_volumn" to settings.maxImageVolumn,
                "image_ratio" to settings.imageRatio
        ))
    }

    private fun review(body: String): Map<String, Any?> {
        val request = JsonParser.parseString(body).asJsonObject
        val imageToken = request["image_token"]?.asString
        val storeUri = request["review_params"]?.asJsonObject?.get("store_uri")?.asString
        if (imageToken == null || !storageTokens.containsValue(imageToken)) return failure(40002, "unknown image token")
        if (storeUri == null || !files.containsKey(storeUri)) return failure(40003, "unknown store uri")
        reviewed[imageToken] = storeUri
        return success(mapOf("review_result" to true))
    }

    private fun imageUrl(uuid: String?, exchange: HttpExchange): Map<String, Any?> {
        val storeUri = reviewed[uuid] ?: return failure(40004, "unknown image uuid")
        return success(mapOf("image_url" to "http://${exchange.requestHeaders.getFirst("Host")}$STORAGE_PATH$storeUri"))
    }

    private fun store(exchange: HttpExchange) {
        val bytes = exchange.requestBody.use { it.readBytes() }
        if (exchange.requestMethod != "POST" || !storageTokens.containsKey(exchange.requestHeaders.getFirst(TOKEN_HEADER))) {
            return send(exchange, 403, gson.toJson(mapOf("message" to "unknown upload token")).toByteArray())
        }
        val storeUri = "stand-in/" + UUID.randomUUID()
        files[storeUri] = bytes
        send(exchange, 200, gson.toJson(mapOf("store_uri" to storeUri)).toByteArray())
    }

    private fun serveFile(exchange: HttpExchange) {
        val bytes = files[exchange.requestURI.path.removePrefix(STORAGE_PATH)]
        if (bytes == null) send(exchange, 404, ByteArray(0)) else send(exchange, 200, bytes)
    }

    private fun success(data: Any) = mapOf("code" to 0, "message" to "success", "data" to data)

    private fun failure(code: Int, message: String) = mapOf("code" to code, "message" to message)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun answer(exchange: HttpExchange, body: Map<String, Any?>) {
        send(exchange, 200, gson.toJson(body).toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        println("stand-in server: ${exchange.requestMethod} ${exchange.requestURI.path} -> $code")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/**
 * Starts the server on the port given as the first argument, 8080 by default.
 */
fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("stand-in server listening on http://localhost:${server.port}/")
}
