package com.app.main.ui.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.camera.view.popup.tips.TipsDialog
import app.common.storage.path.StoragePaths
import app.ui.widget.dialog.CameraDialog
import app.ui.widget.dialog.CenterDialog
import camera.ui.common.dialog.FilterPopupWindow
import com.app.main.ui.base.BaseFragment
import com.ralritec.cbvbbf.markpicker.MarkPickerDialog
import com.google.common.util.concurrent.ListenableFuture
import com.xd.camera.sweetbud.R
import common.timer.countdown.widget.PhotoCountdownTimer
import java.util.LinkedHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import media.model.PhotoInfo

class HomeCameraFragment : BaseFragment() {
    private val requiredPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
    private var previewLayoutParams: FrameLayout.LayoutParams? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraExecutor: ExecutorService
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var displayMode = Surface.ROTATION_90
    private var cameraMode = -1
    private var cameraMustMode = 1
    private var imageUri: Uri? = null
    private val handler = Handler()
    private var isCountDown = false
    private var currentSnapshotView: View? = null
    private var aspectRatio = AspectRatio.RATIO_4_3
    private var photoCount = 0
    private var selectedPosition = 0
    /**
     * Default 1080 x 1440 is 3:4, matching the RATIO_4_3 default (1440 / 1080 ≈ 1.333).
     */
    private var previewSize = Size(1080, 1440)
    /**
     * 4 / 3 and 16 / 9 as decimals, about 1.333 and 1.778.
     */
    private var ratio4To3 = 1.3333333333
    private var ratio16To9 = 1.7777777777
    var listener: MarkPickerDialog? = null
    var countDownTimer = PhotoCountdownTimer(5000L, 1000L)

    private var isPreviewFrozen = false

    private var cameraDialog: CameraDialog? = null

    private var bottomDialog: CenterDialog? = null

    private var tipsDialog: TipsDialog? = null

    private var lastPhotoInfo: PhotoInfo? = null

    // Views looked up by id, cached for reuse
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val displayManager by lazy {
        requireActivity().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    // Folder named after the app under the storage root
    private val saveDirPath by lazy {
        StoragePaths.getRootDirectory().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            val view = findCachedView(R.id.home_camera_previewView) as PreviewView? ?: return

            // cameraMode holds the display id of the preview's display, so only rotations of that
            // display reach capture; it stays -1 until the preview view is ready, so earlier
            // events are ignored.
            if (displayId == cameraMode) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                    imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    // Remembers the preview's display and starts the camera once permission is granted
    private fun onPreviewViewReady() {
        // Kept so the display listener can tell this display's changes apart from other displays.
        cameraMode = (findCachedView(R.id.home_camera_previewView) as PreviewView).display.displayId
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // get() blocks until the provider is ready; on interruption or failure nothing is bound
        // and the preview stays blank.
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }
        val metrics = DisplayMetrics()
        (findCachedView(R.id.home_camera_previewView) as PreviewView).display.getRealMetrics(metrics)
        // Real metrics give the full screen size, including system bars, before the ratio is
        // chosen.
        chooseAspectRatio(metrics.widthPixels, metrics.heightPixels)
        val rotation = (findCachedView(R.id.home_camera_previewView) as PreviewView).display.rotation
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(previewSize)
            .setTargetRotation(rotation)
            .build()
        imageAnalysis.setAnalyzer(cameraExecutor) { image ->
            image.imageInfo.rotationDegrees
        }
        // Clears earlier bindings first, so a restart from onResume does not bind the same use
        // cases twice.
        provider.unbindAll()
        try {
            // Tied to this fragment's lifecycle, so the camera stops and starts with it; a bind
            // failure is only logged.
            provider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
            // The surface is attached only after binding succeeds; on failure the preview gets no
            // surface.
            preview?.setSurfaceProvider(
                (findCachedView(R.id.home_camera_previewView) as PreviewView).surfaceProvider
            )
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The analyzer runs on this executor, so it is shut down once the fragment is gone.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        countDownTimer.stop()
        displayManager.let {
            // A null token removes every pending callback and message, so nothing posted runs
            // after destroy.
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onPause() {
        super.onPause()
        // Flags the pause so onResume rebinds; the first start comes from onPreviewViewReady
        // instead.
        isPreviewFrozen = true
        cameraProvider?.unbindAll()
    }

    override fun onResume() {
        super.onResume()

        // Rebinds only after a pause and only while camera permission is still granted.
        if (isPreviewFrozen) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
        }
    }

    var photoCountDialog: FilterPopupWindow? = null


    fun getCameraPermissions(): Array<String> {
        return requiredPermissions
    }

    fun isGpsEnabled(): Boolean {
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked; network location being on does not count.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false
        }
        return true
    }

    fun hasLocationPermissions(): Boolean {
        return checkPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

}
