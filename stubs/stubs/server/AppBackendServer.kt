// Stand-in for the app backend (ApiHosts host 2: feedback, agreement config, config list, version, the wallpaper
// list and its files) and the phone-area service (host 5: phonearea.php), on 127.0.0.1 with a free port, in the
// same JVM. install() points both hosts at it through the system properties api.host.2 / api.host.5 read by ApiHosts.
// The wallpaper list names each wallpaper of wallpapers.json beside this file; its pictures (files/<name>.png) are
// 360x640 in the wallpaper's colour, with noise so they are not tiny; bytes/<n> gives n bytes for plain download
// checks. Range requests get 206 with a Content-Range; chunkDelayMs slows each 4 KiB sent of a file.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class AppBackendServer(
    private val latestVersion: String = "1.0.0",
    wallpaperFile: File = File(System.getProperty("user.dir"), "stubs/stubs/server/wallpapers.json"),
    var chunkDelayMs: Long = 0
) : LoopbackServer<AppBackendServer>(listOf("api.host.2", "api.host.5")) {
    /** One request as received: path, query parameters (the app's common parameters), body and Range header. */
    class Received(val path: String, val query: Map<String, String>, val body: String, val range: String?)

    val received = CopyOnWriteArrayList<Received>()
    private val gson = Gson()
    private val wallpapers = gson.fromJson(wallpaperFile.readText(), JsonArray::class.java).map { it.asJsonObject }

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
    }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val range = exchange.requestHeaders.getFirst("Range")
        received += Received(path, query, body, range)
        if (path.startsWith("files/") || path.startsWith("bytes/")) return file(exchange, path, range)
        val json = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
        val answer: Any = when (path) {
            "ntyyap/agmbrv/feedback/add.json" -> feedback(json)
            "ntyyap/agmbrv/protocol/config/getConfig.json" -> envelope(200, "ok", configItems())
            "ntyyap/agmbrv/configInfo/list.json" -> envelope(200, "ok", mapOf("list" to configItems()))
            "ntyyap/agmbrv/version/update.json" -> envelope(200, "ok", mapOf(
                "versionName" to latestVersion,
                "downloadUrl" to baseUrl + "app-$latestVersion.apk",
                "content" to "version $latestVersion",
                "force" to false))
            "ntyyap/agmbrv/wallpaper/list.json" -> envelope(200, "ok", wallpapers.map {
                mapOf("title" to it.get("title").asString, "url" to baseUrl + "files/" + it.get("file").asString)
            })
            "phonearea.php" -> phoneArea(query["number"] ?: "")
            else -> null
        } ?: return reply(exchange, 404, "{\"code\":404,\"message\":\"no such path\"}".toByteArray())
        reply(exchange, 200, gson.toJson(answer).toByteArray())
    }

    private fun feedback(json: JsonObject): Map<String, Any?> {
        val content = json.get("content")?.asString.orEmpty().trim()
        val contact = json.get("contactInformation")?.asString.orEmpty()
        return when {
            content.isEmpty() -> envelope(400, "content is empty", null)
            !contact.matches(Regex("\\d{11}")) -> envelope(400, "contact must be 11 digits", null)
            else -> envelope(200, "ok", "feedback-" + received.size)
        }
    }

    private fun configItems() = listOf(
        mapOf("key" to "user_agreement", "value" to "file:///android_asset/web/user_agreement.html"),
        mapOf("key" to "privacy_policy", "value" to "file:///android_asset/web/privacy_policy.html"))

    /** Carrier from the number's 3-digit prefix; an invalid number gets code 1. */
    private fun phoneArea(number: String): Map<String, Any?> {
        if (!number.matches(Regex("1[3-9]\\d{9}"))) return mapOf("code" to 1, "data" to null)
        val prefix = number.substring(0, 3).toInt()
        val sp = when (prefix) {
            in listOf(134, 135, 136, 137, 138, 139, 147, 150, 151, 152, 157, 158, 159, 178, 182, 183, 184, 187, 188, 198) -> "中国移动"
            in listOf(130, 131, 132, 145, 155, 156, 166, 175, 176, 185, 186) -> "中国联通"
            in listOf(133, 149, 153, 173, 177, 180, 181, 189, 199) -> "中国电信"
            else -> ""
        }
        return mapOf("code" to 0, "data" to mapOf("province" to "", "city" to "", "sp" to sp))
    }

    private fun file(exchange: HttpExchange, path: String, range: String?) {
        val body: ByteArray = when {
            path.startsWith("files/") -> wallpapers
                .firstOrNull { "files/" + it.get("file").asString == path }?.let { picture(it.get("color").asString) }
            path.startsWith("bytes/") -> path.removePrefix("bytes/").toIntOrNull()?.let { n -> ByteArray(n) { (it % 251).toByte() } }
            else -> null
        } ?: return send(exchange, 404, "not found".toByteArray())
        val start = range?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        if (start != null && start in 1 until body.size) {
            exchange.responseHeaders.add("Content-Range", "bytes $start-${body.size - 1}/${body.size}")
            send(exchange, 206, body.copyOfRange(start, body.size))
        } else if (start != null && start >= body.size && body.isNotEmpty()) {
            send(exchange, 416, ByteArray(0))
        } else {
            send(exchange, 200, body)
        }
    }

    private fun picture(color: String): ByteArray {
        val image = BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB)
        val base = Color.decode(color).rgb
        val random = Random(color.hashCode().toLong())
        for (y in 0 until 640) for (x in 0 until 360) image.setRGB(x, y, base xor (random.nextInt() and 0x0F0F0F))
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        try {
            exchange.responseBody.use { out ->
                var i = 0
                while (i < bytes.size) {
                    val n = minOf(4096, bytes.size - i)
                    out.write(bytes, i, n)
                    out.flush()
                    i += n
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs)
                }
            }
        } catch (e: java.io.IOException) {
            // the client went away (a stopped or cancelled download)
        }
    }

    private fun envelope(code: Int, message: String, data: Any?) = mapOf("code" to code, "message" to message, "data" to data)
}
