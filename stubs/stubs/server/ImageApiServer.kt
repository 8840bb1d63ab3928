// Stand-in for the image-process API (ApiHosts host 3: rest/2.0/image-process/v1/selfie_anime, contrast_enhance,
// dehaze, stretch_restore, style_trans, age_trans), on 127.0.0.1 with a free port, in the same JVM.
// It decodes the base64 "image" form field and answers {"log_id", "image"} with a plainly transformed JPEG
// (a real operation per endpoint; age_trans also by its "target_age" field), or the API's error JSON
// {"error_code", "error_msg"}: 216100 for a missing image (or age_trans target_age), 216201 for an image that does not decode, 216202 for a side under 15 or over 4096 px, 18 when more than qpsLimit requests come within one second.
// No access_token is demanded (the app has no way to get one). install() points host 3 at it (api.host.3).
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ImageApiServer(private val qpsLimit: Int = 2) : LoopbackServer<ImageApiServer>(listOf("api.host.3"), "/rest/2.0/image-process/v1/") {
    /** Endpoint name of every request received (e.g. "dehaze"). */
    val received = CopyOnWriteArrayList<String>()
    private val gson = Gson()
    private var windowStart = 0L
    private var windowCount = 0
    private var logId = 1000L

    init {
        System.setProperty("java.awt.headless", "true")
    }

    override fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        received += name
        val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        reply(exchange, 200, gson.toJson(answer(name, form)).toByteArray())
    }

    @Synchronized
    private fun overQps(): Boolean {
        val now = System.currentTimeMillis()
        if (now - windowStart >= 1000) {
            windowStart = now
            windowCount = 0
        }
        return ++windowCount > qpsLimit
    }

    private fun error(code: Int, msg: String) = mapOf("error_code" to code, "error_msg" to msg, "log_id" to ++logId)

    private fun answer(name: String, form: Map<String, String>): Map<String, Any> {
        if (overQps()) return error(18, "Open api qps request limit reached")
        val data = form["image"]
        if (data.isNullOrEmpty()) return error(216100, "invalid param: image")
        val image = try {
            ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(data)))
        } catch (e: Exception) {
            null
        } ?: return error(216201, "image format error")
        if (min(image.width, image.height) < 15 || max(image.width, image.height) > 4096) return error(216202, "image size error")
        val out = when (name) {
            "contrast_enhance" -> contrastStretch(image)
            "dehaze" -> dehaze(image)
            "stretch_restore" -> unstretch(image)
            "selfie_anime" -> posterize(image, 4, false)
            "style_trans" -> if (form["option"] == "cartoon") posterize(image, 3, true) else grey(image)
            "age_trans" -> age(image, form["target_age"]?.toIntOrNull() ?: return error(216100, "invalid param: target_age"))
            else -> return error(3, "Unsupported openapi method")
        }
        val buf = ByteArrayOutputStream()
        ImageIO.write(out, "jpg", buf)
        return mapOf("log_id" to ++logId, "image" to Base64.getEncoder().encodeToString(buf.toByteArray()))
    }

    private fun map(src: BufferedImage, f: (IntArray) -> IntArray): BufferedImage {
        val out = BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until src.height) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            val c = f(intArrayOf(p shr 16 and 255, p shr 8 and 255, p and 255))
            out.setRGB(x, y, (c[0].coerceIn(0, 255) shl 16) or (c[1].coerceIn(0, 255) shl 8) or c[2].coerceIn(0, 255))
        }
        return out
    }

    /** Per channel, the darkest value becomes 0 and the brightest 255. */
    private fun contrastStretch(src: BufferedImage): BufferedImage {
        val lo = IntArray(3) { 255 }
        val hi = IntArray(3)
        map(src) { c -> for (i in 0..2) { lo[i] = min(lo[i], c[i]); hi[i] = max(hi[i], c[i]) }; c }
        return map(src) { c -> IntArray(3) { i -> if (hi[i] > lo[i]) (c[i] - lo[i]) * 255 / (hi[i] - lo[i]) else c[i] } }
    }

    /** Dark-channel haze removal with white airlight: J = (I - A) / t + A, t = 1 - 0.8 * min(r, g, b) / 255. */
    private fun dehaze(src: BufferedImage) = map(src) { c ->
        val t = max(0.2, 1 - 0.8 * min(c[0], min(c[1], c[2])) / 255.0)
        IntArray(3) { i -> ((c[i] - 255) / t + 255).roundToInt() }
    }

    /** Undoes a 4:3 horizontal stretch: the width is scaled by 3/4. */
    private fun unstretch(src: BufferedImage): BufferedImage {
        val w = max(1, src.width * 3 / 4)
        val out = BufferedImage(w, src.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until src.height) for (x in 0 until w) out.setRGB(x, y, src.getRGB(x * src.width / w, y))
        return out
    }

    /** Each channel reduced to [levels] values; with [edges], pixels at a strong brightness step turn black. */
    private fun posterize(src: BufferedImage, levels: Int, edges: Boolean): BufferedImage {
        val step = 255 / (levels - 1)
        val out = map(src) { c -> IntArray(3) { i -> (c[i] + step / 2) / step * step } }
        if (edges) for (y in 0 until src.height - 1) for (x in 0 until src.width - 1) {
            if (kotlin.math.abs(luma(src.getRGB(x, y)) - luma(src.getRGB(x + 1, y + 1))) > 48) out.setRGB(x, y, 0)
        }
        return out
    }

    /** Colours fade with age: each pixel is mixed with its grey by target_age / 100 (0 keeps them, 100 and over is grey). */
    private fun age(src: BufferedImage, targetAge: Int): BufferedImage {
        val f = targetAge.coerceIn(0, 100) / 100.0
        return map(src) { c -> val g = luma((c[0] shl 16) or (c[1] shl 8) or c[2]); IntArray(3) { i -> (c[i] + (g - c[i]) * f).roundToInt() } }
    }

    private fun luma(p: Int) = ((p shr 16 and 255) * 299 + (p shr 8 and 255) * 587 + (p and 255) * 114) / 1000

    private fun grey(src: BufferedImage) = map(src) { c -> IntArray(3) { luma((c[0] shl 16) or (c[1] shl 8) or c[2]) } }
}
