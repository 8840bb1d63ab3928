// Stand-in for the app backend (ApiHosts host 2: feedback, agreement config, config list, version) and the
// phone-area service (host 5: phonearea.php), on 127.0.0.1 with a free port, in the same JVM.
// install() points both hosts at it through the system properties api.host.2 / api.host.5 read by ApiHosts.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList

class AppBackendServer(private val latestVersion: String = "1.0.0") : LoopbackServer<AppBackendServer>(listOf("api.host.2", "api.host.5")) {
    /** One request as received: path, query parameters (the app's common parameters) and body. */
    class Received(val path: String, val query: Map<String, String>, val body: String)

    val received = CopyOnWriteArrayList<Received>()
    private val gson = Gson()

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        received += Received(path, query, body)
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

    private fun envelope(code: Int, message: String, data: Any?) = mapOf("code" to code, "message" to message, "data" to data)
}
