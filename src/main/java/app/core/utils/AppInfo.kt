package app.core.utils

import com.core.base.application.CameraApplication

/** This app's version as the package manager knows it. */
object AppInfo {
    fun getAppVersionName(): String {
        val context = CameraApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun versionName(): String = getAppVersionName()
}
