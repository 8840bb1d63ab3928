package app.core.common.utils

import com.core.base.application.CameraApplication

/** The value stored once the hand guide was seen: tied to the app version, so a new version shows it again. */
object Ids {
    fun value(): String {
        val context = CameraApplication.CONTEXT
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        return "hand_seen:" + (version ?: "")
    }
}
