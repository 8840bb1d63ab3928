/*
 * Checks runtime permissions through the shared hasPermissions helper and asks the system for both
 * external-storage permissions at once.
 */
package app.core.common.utils

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import app.permission.hasPermissions

/** Plain runtime-permission checks and the legacy storage request. */
object PermissionHelper {
    fun hasAllPermissions(permissions: Array<String>, activity: Activity): Boolean = hasPermissions(*permissions)

    fun requestLegacyStorage(activity: Activity) {
        // The answer comes back to the activity's onRequestPermissionsResult under request code
        // 1002.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            1002
        )
    }
}
