/*
 * Each onResume checks the four permissions again, lists their state, and finishes with RESULT_OK
 * when all are held, so coming back from the system dialog or a settings page re-checks them.
 * openNext takes one step per tap: runtime permissions first, then all-files access, then drawing
 * over apps.
 */
package com.sollario.fjhfjr.uidkke.cclade

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import common.app.lib.core.support.PermissionChecker

/**
 * Shows which of the call-screen video's permissions are still missing; "去开启" asks for the
 * runtime ones, then opens the settings pages for all-files access and drawing over apps. Closes
 * with RESULT_OK once all are held.
 */
class PermissionGuideActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int = R.layout.activity_permission_guide

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_open).setOnClickListener { openNext() }
    }

    override fun initD() {}

    override fun onResume() {
        super.onResume()
        // Each row pairs a label with whether that permission is held.
        val rows = listOf(
            "存储" to PermissionChecker.hasStoragePermission(this),
            "相机" to PermissionChecker.hasCameraPermission(this),
            "麦克风" to PermissionChecker.hasAudioPermission(this),
            "悬浮窗" to PermissionChecker.hasOverlayPermission(this)
        )
        findViewById<TextView>(R.id.tv_permission_state).text =
            rows.joinToString("\n") { (name, ok) -> name + if (ok) "：已开启" else "：未开启" }
        // This also runs on the first resume, so a user who already granted everything sees the
        // page close at once.
        if (rows.all { it.second }) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun openNext() {
        val runtime = mutableListOf<String>()
        if (!PermissionChecker.hasCameraPermission(this)) runtime.add(Manifest.permission.CAMERA)
        if (!PermissionChecker.hasAudioPermission(this)) runtime.add(Manifest.permission.RECORD_AUDIO)
        // Before Android 11 (R), storage is the runtime pair of read and write; from R on, it is
        // granted on the settings page below.
        if (!PermissionChecker.hasStoragePermission(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val pkg = Uri.parse("package:$packageName")
        when {
            // The result is read by onResume, which runs again after the dialog closes.
            runtime.isNotEmpty() -> ActivityCompat.requestPermissions(this, runtime.toTypedArray(), 102)
            // Reached only once no runtime permission is missing. Below R a missing storage
            // permission lands in the runtime list, so this branch opens the all-files page only
            // from R on.
            !PermissionChecker.hasStoragePermission(this) ->
                startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pkg))
            // Overlay comes last; when every permission is held no branch matches, and the tap
            // does nothing.
            !PermissionChecker.hasOverlayPermission(this) ->
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg))
        }
    }
}
