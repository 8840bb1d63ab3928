/*
 * Builds Retrofit services for one host. The constructor's hostType picks the base URL through
 * ApiHosts, and getApi creates ApiService on first use and reuses it after that. Each request goes
 * through three interceptors in turn: one that hands a freshly built buildCommonParams map to
 * CommonParamsInterceptor, then basic logging, then ApiTimingInterceptor.
 */
package app.net.api

import android.annotation.SuppressLint
import app.core.utils.AppInfo
import app.core.utils.CommonParamsInterceptor
import app.core.utils.DeviceInfo
import app.core.utils.PrefsUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient(hostType: Int) {

    /**
     * Uses lazy's default synchronized mode, so concurrent first calls to getApi still build only
     * one OkHttp client, Retrofit instance and service.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        createService(
            ApiService::class.java,
            hostType
        )
    }

    @SuppressLint("BinaryOperationInTimber")
    private val timingInterceptor: Interceptor = ApiTimingInterceptor()

    fun getApi(): ApiService {
        return apiLazy.value
    }

    /**
     * 统一构建 OkHttp 客户端
     */
    fun buildHttpClient(): OkHttpClient {
        val httpBuilder = OkHttpClient.Builder()
        // 时间打印拦截
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only the request line and the response status, size and duration, not
            // headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Application interceptors run in the order added: CommonParamsInterceptor sees the request first,
        // and the timing interceptor runs last before the network.
        httpBuilder.addInterceptor(Interceptor { chain -> CommonParamsInterceptor(buildCommonParams()).intercept(chain) })
        httpBuilder.addInterceptor(logging)
        httpBuilder.addInterceptor(timingInterceptor)
        httpBuilder.connectTimeout(10, TimeUnit.SECONDS)
        httpBuilder.readTimeout(20, TimeUnit.SECONDS)
        httpBuilder.writeTimeout(20, TimeUnit.SECONDS)
        return httpBuilder.build()
    }


    /**
     * This is called for every request, so reqtime is the time of the request.
     */
    fun buildCommonParams(): MutableMap<String, Any?> {
        val map = HashMap<String, Any?>()

        val brand = DeviceInfo.getManufacturer().lowercase()
        val reqTime = System.currentTimeMillis()
        // Dots are removed before parsing, so a version name such as 1.2.3 becomes 123; any other
        // non-digit character makes toInt throw NumberFormatException during the request.
        val appver = AppInfo.getAppVersionName().replace(".", "").toInt()

        map["brand"] = brand
        map["reqtime"] = reqTime
        map["reqAppSource"] = "tyxj"
        map["appver"] = appver
        map["reqimei"] = ""
        // A missing channel preference falls back to an empty string, so the key is always
        // present.
        val channel = PrefsUtils.getString("cpt_chl") ?: ""
        map["channel"] =  channel

        return map
    }

    /**
     * host 参数为 Int 类型
     */
    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {

        // Each call builds its own OkHttpClient; clients are shared only through the lazy service
        // above.
        val retrofit = Retrofit.Builder()
            .client(buildHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ApiHosts.baseUrlFor(hostType))
            .build()

        return retrofit.create(serviceClass)
    }

}
