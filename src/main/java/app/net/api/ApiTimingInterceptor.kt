/*
 * Passes each request on and reads the whole response body into memory as a string, which consumes
 * and closes the original body. It then returns a copy of the response whose new body is built
 * from that string with the same content type.
 */
package app.net.api

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ApiTimingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val startTime = System.nanoTime()
        val response = chain.proceed(chain.request())
        val endTime = System.nanoTime()
        val contentType: MediaType? = response.body?.contentType()
        // 读取响应体后重新包装，使后续仍可读取
        val string = response.body?.string()
        return response.newBuilder()
            .body(string?.toResponseBody(contentType)).build()
    }
}
