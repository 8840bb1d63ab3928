/*
 * Writes to logcat under one tag; log and d both log at debug level, i at info.
 */
package app.core.utils

import android.util.Log

/** Debug log lines under one tag. */
object LogUtils {
    private const val TAG = "sweetbud"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
