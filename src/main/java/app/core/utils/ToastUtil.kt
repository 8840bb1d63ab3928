/*
 * Shows a short toast through the application context and skips null or empty messages.
 */
package app.core.utils

import android.widget.Toast
import com.core.base.application.CameraApplication

/** Short toasts from anywhere. */
object ToastUtil {
    fun show(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(CameraApplication.CONTEXT, message, Toast.LENGTH_SHORT).show()
    }
}
