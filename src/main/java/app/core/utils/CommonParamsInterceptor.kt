package app.core.utils

import okhttp3.Interceptor
import okhttp3.Response

/** OkHttp interceptor that adds the common parameters to the query of every request. */
class CommonParamsInterceptor(private val params: MutableMap<String, Any?>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        params.forEach { (key, value) -> url.addQueryParameter(key, value?.toString() ?: "") }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
