/*
 * Gates features behind runtime permissions: a request first checks grants against the application
 * context, then shows a PermissionDialog explaining the need, then runs the system prompt through
 * PermissionRequester, and on denial offers a PermissionTipDialog leading to the app's page in
 * system settings. Storage takes a split path: below Android 11 it asks for the legacy read and
 * write permissions, from Android 11 it sends the user to the all-files-access screen, and the
 * user's choice is saved in PrefsUtils under a key the caller gives. The file also tiles a text
 * watermark over a bitmap, fetches a cached key, and exposes the helpers through the
 * PermissionUtils object.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.core.common.utils.DisplayUtils
import app.core.common.utils.PermissionHelper
import app.core.utils.PrefsUtils
import app.request.permission.PermissionRequester
import app.ui.dialog.permission.PermissionDialog
import camera.ui.common.dialog.PermissionTipDialog
import com.core.base.application.CameraApplication
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.xd.camera.sweetbud.R

/**
 * Used only below Android 11; from Android 11 storage access is judged by
 * Environment.isExternalStorageManager instead.
 */
private val storagePermissions =
    arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

/**
 * With no arguments all returns true, so an empty request counts as granted.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    return permissions.all { permission ->
        isPermissionGranted(permission)
    }
}

/**
 * Checks against CameraApplication.CONTEXT, so no Activity is needed.
 */
fun isPermissionGranted(permission: String): Boolean {
    // Below Android 6.0 permissions are granted at install time, so every check passes.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(
            CameraApplication.CONTEXT,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}

fun FragmentActivity.requestPermissions(
    requestCode: Int,
    permissions: Array<String>,
    onGranted: (() -> Unit)?
) {
    // When everything is already granted, onGranted runs at once on the caller's thread and no
    // dialog is shown.
    if (hasPermissions(*permissions)) {
        onGranted?.invoke()
    } else {
        PermissionDialog(this).apply {
            this.setListener(object : PermissionDialog.OnPermissionListener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // Only onConfirm starts the system request, so onGranted is reached only
                    // through a grant here or the early check above.
                    PermissionRequester(this@requestPermissions)
                        .request(*permissions)
                        .subscribe { result ->
                            if (result.granted) {
                                onGranted?.invoke()
                            } else {
                                // A denial opens a tip dialog whose confirm leads to this app's
                                // details page in settings; nothing waits for the user to return,
                                // so the caller has to check again later.
                                PermissionTipDialog(
                                    this@requestPermissions,
                                    2
                                ).apply {
                                    listener = (object : PermissionTipDialog.OnPermissionListener {
                                        override fun onConfirm() {
                                            val intent =
                                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            intent.data = Uri.fromParts(
                                                "package",
                                                this@requestPermissions.packageName, null
                                            )
                                            this@requestPermissions.startActivity(intent)
                                        }

                                        // Cancelling leaves the permission denied and onGranted
                                        // uncalled.
                                        override fun cancel() {

                                        }
                                    })
                                    this.show()
                                }
                            }
                        }

                }
            })
            this.show()
            // showTip receives the caller's requestCode after the dialog is shown.
            showTip(requestCode)
        }
    }
}





/**
 *  水印
 *  @param mbitmap 原图bitmap
 *  @param text    需要添加的水印文字
 */
fun addWatermark(context: Context, mbitmap: Bitmap, text: String): Bitmap {
    // The source is copied to a mutable bitmap of the same config, and the text is tiled in white
    // at 14sp over the copy on a canvas turned 30 degrees counterclockwise about the top-left
    // corner.
    val width = mbitmap.width
    val height = mbitmap.height
    val config: Bitmap.Config = mbitmap.config
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    textPaint.color = context.resources.getColor(R.color.white);
    textPaint.textSize = DisplayUtils.spToPx(14F).toFloat()
    textPaint.isAntiAlias = true
    val bitmap: Bitmap = mbitmap.copy(config, true)
    val canvas = Canvas(bitmap)
    canvas.save()
    // A drawn point lands at screen x of about 0.87·x + 0.5·y, so lower rows shift right; rows
    // therefore start at x = -width to still reach the left edge.
    canvas.rotate(-30F)
    val textWidth = textPaint.measureText(text)
    val spaceY = 80
    if (height > width) {
        var positionY = height / 10
        var index = 0
        // The textWidth > 0 guard keeps empty text from looping forever, since a zero step would
        // never move positionX past width.
        while (textWidth > 0 && positionY <= height) {
            var positionX = -width.toFloat()
            // 奇数行错开一个文字宽度,之后每隔两个文字宽度绘制一次
            var stepSpaceX = index % 2 * textWidth
            // For a 1000 x 2000 bitmap with textWidth 200, row 0 draws at x = -1000, -600, -200,
            // 200, 600 and row 1, shifted by one width, at -800, -400, 0, 400, 800; a row stops
            // once x reaches width.
            while (true) {
                positionX += stepSpaceX
                if (!(positionX < width)) {
                    break
                }
                canvas.drawText(text, positionX, positionY.toFloat(), textPaint)
                stepSpaceX = 2 * textWidth
            }
            // Rows are height / 10 + 80 pixels apart; in that example y runs 200, 480, 760 and so
            // on while it stays at most 2000.
            positionY += height / 10 + spaceY
            index++
        }
    } else {
        var positionY = height / 10
        var index = 0
        // For landscape or square bitmaps the same tiling runs, but rows continue while y stays at
        // most width rather than height.
        while (textWidth > 0 && positionY <= width) {
            var positionX = -width.toFloat()
            var stepSpaceX = index % 2 * textWidth
            while (true) {
                positionX += stepSpaceX
                if (!(positionX < width)) {
                    break
                }
                canvas.drawText(text, positionX, positionY.toFloat(), textPaint)
                stepSpaceX = 2 * textWidth
            }
            positionY += height / 10 + spaceY
            index++
        }
    }
    // Recycling frees the caller's bitmap, so only the returned copy stays usable.
    mbitmap.recycle()
    canvas.restore()
    return bitmap
}


fun Activity.validateViewGroup(viewGroup: ViewGroup, requestCode: Int = 0) {
    // No-op.
}

fun Activity.validateView(view: ViewGroup, requestCode: Int, callback: (() -> Unit)? = null) {
    // No-op.
}




fun FragmentActivity.requestStorageAccess(
    permission: String,
    requestCode: Int = 0,
    callback: (() -> Unit)? = null
) {
    // Storage counts as granted below Android 11 when both legacy permissions are held, and from
    // Android 11 only with all-files access; either way the callback runs at once.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && PermissionHelper.hasAllPermissions(storagePermissions, this))
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())
    ) {
        callback?.invoke()
    } else {
        PermissionDialog(this).apply {
            this.setListener(object : PermissionDialog.OnPermissionListener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // The key passed as permission is written true as soon as the user accepts the
                    // explanation, before the outcome is known; requestAllFilesAccess writes it
                    // false if the user cancels later.
                    PrefsUtils.put(permission, true)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        PermissionRequester(this@requestStorageAccess)
                            .request(*storagePermissions)
                            .subscribe { result ->
                                if (result.granted) {
                                    callback?.invoke()
                                } else {
                                    // A refused legacy request falls through to the tip dialog
                                    // rather than ending there.
                                    requestAllFilesAccess(permission)
                                }
                            }
                    } else {
                        val intent =
                            Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                       // From Android 11 the callback is not run here; the settings result returns
                       // to the activity's onActivityResult with request code 1001.
                       this@requestStorageAccess.startActivityForResult(intent,1001)
                    }
                }
            })
            this.show()
            showTip(requestCode)
        }
    }
}

/**
 * Shown after storage is refused: confirming retries by the route for the API level, cancelling
 * records the refusal.
 */
fun FragmentActivity.requestAllFilesAccess(permission: String) {
    PermissionTipDialog(this, 2).apply {
        this.listener = (object : PermissionTipDialog.OnPermissionListener {
            override fun onConfirm() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Below Android 11 the retry goes through
                    // PermissionHelper.requestLegacyStorage with this activity.
                    PermissionHelper.requestLegacyStorage(this@requestAllFilesAccess)
                } else {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // Uses the same request code 1001 as requestStorageAccess, so both results
                    // arrive at onActivityResult alike.
                    this@requestAllFilesAccess.startActivityForResult(intent,1001)
                }
            }

            override fun cancel() {
                PrefsUtils.put(permission, false)
            }
        })

        this.show()
        showTip(2)
    }
}

/*
*
* 获取 callshow_key,已缓存时直接使用缓存
*
*/
fun fetchCallshowKey(callback: ((String) -> Unit)?) {
// The key is cached in PrefsUtils under callshow_key; a missing or empty value triggers a fetch
// through KeyInfro, otherwise the cached value goes straight to the callback.
if(PrefsUtils.getString("callshow_key").isNullOrEmpty()){
    KeyInfro.getAcccount(
        "YOUR_ACCOUNT_ID",
        false,
        "YOUR_ACCOUNT_SECRET",
        object : AccountCallBack {
            override fun callshowInfro(key: String?) {
                // A null or empty key is neither stored nor passed on, so the callback may never
                // run.
                if(key?.isNotEmpty() == true){
                    PrefsUtils.put("callshow_key",key)
                    callback?.invoke(key)
                }
            }});
}else{
    callback?.invoke(PrefsUtils.getString("callshow_key"))
}

}

/**
 * Each of these three runs the callback immediately with no check.
 */
fun Activity.runSafely(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.runCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.runAction(callback: (() -> Unit)?) {
    callback?.invoke()
}


fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener {
        // The cast holds because the listener is set on this same view, which it receives back.
        block(it as T)
    }
}

/** Object form of the helpers above, as the callers elsewhere name them. */
object PermissionUtils {
    /**
     * Each member forwards to the extension of the same or a near name, passing the activity as
     * receiver.
     */
    fun runSafely(activity: Activity, callback: (() -> Unit)?) = activity.runSafely(callback)

    /**
     * runWithPermission forwards to runAction, which only invokes the callback.
     */
    fun runWithPermission(activity: Activity, callback: (() -> Unit)?) = activity.runAction(callback)

    fun validateViewGroup(activity: Activity, viewGroup: ViewGroup, requestCode: Int = 0) =
        activity.validateViewGroup(viewGroup, requestCode)

    /** The camera permission (explanation first, then the system prompt), then onGranted. */
    fun requestPermissions(activity: FragmentActivity, onGranted: () -> Unit) =
        activity.requestPermissions(1, arrayOf(Manifest.permission.CAMERA), onGranted)

    /**
     * Storage requests from here always use request code 0.
     */
    fun requestStorageAccess(activity: FragmentActivity, permission: String, callback: () -> Unit) =
        activity.requestStorageAccess(permission, 0, callback)

    fun openAppSettings(activity: Activity) = activity.openAppSettings()
}

/** Opens this app's page in the system settings (where a denied permission can be granted). */
fun Activity.openAppSettings() {
    // The package URI selects this app's details page in system settings.
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
