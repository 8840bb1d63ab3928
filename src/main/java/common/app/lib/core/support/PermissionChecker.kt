/*
 * Reports whether each permission is held right now and requests nothing. The storage and overlay
 * checks depend on the SDK level.
 */
package common.app.lib.core.support

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * What a call-screen video needs: storage (all-files access from Android 11 on, as
 * app.permission.requestStorageAccess asks), camera, microphone, and drawing over other apps.
 */
object PermissionChecker {
    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * From Android 11 on, only all-files access counts. Below that, both read and write must be
     * granted.
     */
    fun hasStoragePermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
        else granted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasCameraPermission(context: Context): Boolean = granted(context, Manifest.permission.CAMERA)

    fun hasAudioPermission(context: Context): Boolean = granted(context, Manifest.permission.RECORD_AUDIO)

    /**
     * Before Android 6 there is no runtime overlay grant, so this reports true.
     */
    fun hasOverlayPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
