// Stand-in for the wallpaper file server, on 127.0.0.1 with a free port, in the same JVM. It serves
// list.json (title and relative url of each wallpaper of wallpapers.json beside this file), the
// wallpaper pictures (files/<name>.png, a 360x640 picture in the wallpaper's colour, with noise so
// it is not tiny), and bytes/<n> (n bytes) for plain download checks. Range requests get 206 with a
// Content-Range. chunkDelayMs slows each 4 KiB sent. install() sets the "wallpaper.host" property.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class WallpaperFileServer(
    dataFile: File = File(System.getProperty("user.dir"), "stubs/stubs/server/wallpapers.json"),
    var chunkDelayMs: Long = 0
) : LoopbackServer<WallpaperFileServer>(listOf("wallpaper.host")) {
    /** Path and Range header (or null) of each request, in order. */
    val received = CopyOnWriteArrayList<Pair<String, String?>>()
    private val wallpapers: JsonArray = Gson().fromJson(dataFile.readText(), JsonArray::class.java)

    init {
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
    }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val range = exchange.requestHeaders.getFirst("Range")
        received += path to range
        val body: ByteArray = when {
            path == "list.json" -> Gson().toJson(wallpapers.map { it.asJsonObject }.map {
                mapOf("title" to it.get("title").asString, "url" to "files/" + it.get("file").asString)
            }).toByteArray()
            path.startsWith("files/") -> wallpapers.map { it.asJsonObject }
                .firstOrNull { "files/" + it.get("file").asString == path }?.let { picture(it.get("color").asString) }
            path.startsWith("bytes/") -> path.removePrefix("bytes/").toIntOrNull()?.let { n -> ByteArray(n) { (it % 251).toByte() } }
            else -> null
        } ?: return send(exchange, 404, "not found".toByteArray(), null)
        val start = range?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
        if (start != null && start in 1 until body.size) {
            exchange.responseHeaders.add("Content-Range", "bytes $start-${body.size - 1}/${body.size}")
            send(exchange, 206, body.copyOfRange(start, body.size), null)
        } else if (start != null && start >= body.size && body.isNotEmpty()) {
            send(exchange, 416, ByteArray(0), null)
        } else {
            send(exchange, 200, body, null)
        }
    }

    private fun picture(color: String): ByteArray {
        val image = BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB)
        val base = Color.decode(color).rgb
        val random = Random(color.hashCode().toLong())
        for (y in 0 until 640) for (x in 0 until 360) image.setRGB(x, y, base xor (random.nextInt() and 0x0F0F0F))
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String?) {
        if (type != null) exchange.responseHeaders.add("Content-Type", type)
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
}
