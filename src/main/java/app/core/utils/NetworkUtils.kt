package app.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.valbeto.fhdjdje.model.ApiCallResult
import com.core.base.application.CameraApplication

import java.io.IOException
import kotlinx.coroutines.CancellationException

// 检查网络状态
fun isNetworkAvailable(): Boolean {
    val connectivityManager = CameraApplication.CONTEXT
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager != null) {
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                // Checks transport type only, so Wi-Fi without internet access still returns true.
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
        }
        return false
    } else {
        if (connectivityManager != null) {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null) {
                // Before API 23 only Wi-Fi and mobile count; Ethernet returns false.
                return activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ||
                        activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
            }
        }
        return false
    }
}

// 安全包装 API 调用
suspend fun <T> safeApiCall(
    apiCall: suspend () -> ApiCallResult<T>
): ApiCallResult<T> {
    // Any Exception but a cancellation becomes an Error whose IOException message carries the
    // original exception's text; a cancellation goes on, so the caller stops.
    return try {
        // 包装 API 调用，捕捉所有异常
        apiCall()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiCallResult.Error(IOException("Failed to ad" + e))
    }
}

/** Object form of the check above, as callers name it. */
object NetworkUtils {
    fun isNetworkAvailable(): Boolean = app.core.utils.isNetworkAvailable()
}
