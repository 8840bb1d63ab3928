package com.sollario.fjhfjr.uidkke.camdmme

import android.Manifest.permission.CAMERA
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.base.common.utils.PrefsUtils
import com.camera.ui.dialog.BottomModeDialog
import com.camera.ui.dialog.CameraModeDialog
import com.app.main.ui.base.BaseFragment
import com.location.sdk.core.client.LocationClient
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xd.camera.sweetbud.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class MDHJDIEOFKM : BaseFragment() {

    private var bottomDialog: BottomModeDialog? = null
    private val handler = Handler()
    private var cameraMode = 0
    private var cameraDialog: CameraModeDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageUri: Uri? = null
    private var locationClient: LocationClient? = null
    private var cameraStarted = false

    private var cameraReady = false

    fun initHomeCameraView() {
        // Shows the camera controls again after a short delay
        CoroutineScope(Dispatchers.Main).launch {
            // The scope is not tied to the fragment lifecycle, so requireView() throws
            // IllegalStateException if the view is gone when the delay ends.
            delay(200)


            requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.VISIBLE



            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility =
                View.VISIBLE

            requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility =
                View.VISIBLE
            requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility =
                View.VISIBLE

            // The PreviewView is made visible either way; a frozen preview only hides its
            // container.
            if (previewFrozen) {
                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                    View.VISIBLE
            }


            requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility =  View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility =View.VISIBLE
            // Only state 0 shows the watermark and location rows; other values leave them as they
            // are.
            when (markState) {
                0 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE

                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE

                }
            }
        }
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    fun showCameraDialog(mode: Int, fromSettings: Boolean) {
        // With CAMERA already granted, the dialog and the stored flag are skipped entirely.
        if (RxPermissions(requireActivity()).isGranted(CAMERA)) {
            startCamera()
            return
        }

        val frontExist = PrefsUtils.getFlag("is_home_camera")
        if (!frontExist) {
            if (cameraDialog == null) {
                cameraDialog = CameraModeDialog(requireActivity())
            }
            // The dialog instance is reused across calls, and its listener is replaced each time
            // to capture the current mode.
            cameraDialog!!.setOnModeSelectedListener(object : CameraModeDialog.Listener {
                override fun onShow() {
                    // The flag is stored before the request, so later calls skip this dialog even
                    // if the permission is then denied.
                    PrefsUtils.setFlag("is_home_camera", true)
                    // requestEach emits once per permission from getCameraPermissions(), so
                    // updateCameraMode runs for every result and onCameraGranted runs once per
                    // granted permission.
                    RxPermissions(requireActivity())
                        .requestEach(*getCameraPermissions())
                        .subscribe { permission: Permission ->
                            updateCameraMode(mode)
                            if (permission.granted) {
                                onCameraGranted()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Whether or not a rationale should be shown, a denial restores
                                // the layout the same way.
                                applyLayoutForState()
                            } else {
                                applyLayoutForState()
                            }
                        }
                }
            })
            cameraDialog!!.show()
            cameraDialog!!.setTab(1)
        } else {
            if (RxPermissions(requireActivity()).isGranted(CAMERA)) {
                startCamera()
            } else {
                requestCameraPermission()
            }
        }
    }

 

    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        Log.e("startCamera", "....")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        // The listener runs on the main executor, so binding happens on the main thread once the
        // provider future completes.
        cameraProviderFuture.addListener({
            bindCameraProvider(cameraProviderFuture)
        }, ContextCompat.getMainExecutor((requireActivity())))
    }


}
