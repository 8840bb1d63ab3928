/*
 * Reads the manufacturer from Build and the ANDROID_ID from secure settings, each giving an empty
 * string instead of null.
 */
package app.core.utils

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.core.base.application.CameraApplication

/** Facts about the device the app runs on. */
object DeviceInfo {
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    @SuppressLint("HardwareIds")
    fun deviceId(): String =
        Settings.Secure.getString(CameraApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
