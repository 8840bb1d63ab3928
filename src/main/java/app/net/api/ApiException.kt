package app.net.api

/**
 * 携带 code 与 message 的接口异常
 */
class ApiException(
    var code: Int,
    override var message: String

): RuntimeException()
