// Shared base of the stand-in servers in this folder (AppBackendServer, ImageApiServer, VideoApiServer):
// a com.sun.net.httpserver server on 127.0.0.1 with a free port, in the same JVM.
// install() starts it and points the given system properties (api.host.<n>) at it; stop() clears them.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

abstract class LoopbackServer<S : LoopbackServer<S>>(private val hostProperties: List<String>, context: String = "/") {
    protected val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext(context) { exchange -> handle(exchange) }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    @Suppress("UNCHECKED_CAST")
    fun install(): S {
        server.start()
        hostProperties.forEach { System.setProperty(it, baseUrl) }
        return this as S
    }

    fun stop() {
        hostProperties.forEach { System.clearProperty(it) }
        server.stop(0)
    }

    protected abstract fun handle(exchange: HttpExchange)

    /** Parameters of a query string or form body ("a=1&b=x%20y"), decoded. */
    protected fun params(text: String?): Map<String, String> = (text ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    protected fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String = "application/json; charset=utf-8") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
