// Stand-in for the video API (ApiHosts host 4: p/q_col_sub, p/q_colres_vr), on 127.0.0.1 with a free
// port, in the same JVM. It serves the columns and the paged video lists of a small data file
// (video_data.json beside this file) by the id / px (page index) / ps (page size) it is asked, plus a
// cover picture and a video file for each listed video. install() points host 4 at it (api.host.4).
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class VideoApiServer(dataFile: File = File(System.getProperty("user.dir"), "stubs/stubs/server/video_data.json")) :
    LoopbackServer<VideoApiServer>(listOf("api.host.4")) {
    /** Query parameters of each API request, in order. */
    val received = CopyOnWriteArrayList<Map<String, String>>()
    private val gson = Gson()
    private val data: JsonObject = gson.fromJson(dataFile.readText(), JsonObject::class.java)

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = params(exchange.requestURI.rawQuery)
        when {
            path.startsWith("cover/") -> return reply(exchange, 200, cover(path), "image/png; charset=utf-8")
            path.startsWith("video/") -> return reply(exchange, 200, path.toByteArray(), "video/mp4; charset=utf-8")
        }
        received += query
        val id = query["id"]
        val px = query["px"]?.toIntOrNull()
        val ps = query["ps"]?.toIntOrNull()
        if (query["a"].isNullOrEmpty() || id == null || px == null || ps == null || px < 0 || ps <= 0) {
            return reply(exchange, 400, """{"code":400,"msg":"a, id, px and ps are required"}""".toByteArray())
        }
        val answer: Map<String, Any?> = when (path) {
            "p/q_col_sub" -> {
                val cols = data.getAsJsonObject("columns").getAsJsonArray(id)?.toList()
                if (cols == null) mapOf("code" to 404, "data" to null) else mapOf("code" to 0, "data" to mapOf("cols" to page(cols, px, ps)))
            }
            "p/q_colres_vr" -> {
                val col = data.getAsJsonObject("videos").getAsJsonObject(id)
                if (col == null) mapOf("code" to 404, "data" to null)
                else mapOf("code" to 0, "data" to page((1..col.get("count").asInt).toList(), px, ps).map { n ->
                    mapOf("id" to "$id-$n", "title" to col.get("title").asString + " $n",
                        "cover" to baseUrl + "cover/$id-$n.png", "url" to baseUrl + "video/$id-$n.mp4")
                })
            }
            else -> return reply(exchange, 404, """{"code":404,"msg":"no such path"}""".toByteArray())
        }
        reply(exchange, 200, gson.toJson(answer).toByteArray())
    }

    private fun <T> page(all: List<T>, px: Int, ps: Int): List<T> =
        all.drop(px.toLong().times(ps).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).take(ps)

    /** A small picture whose colour follows the video's name. */
    private fun cover(path: String): ByteArray {
        val image = BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(path.hashCode() or 0x404040)
        g.fillRect(0, 0, 90, 160)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
