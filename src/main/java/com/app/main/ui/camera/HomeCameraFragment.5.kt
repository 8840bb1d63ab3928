package com.app.main.ui.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.common.util.helper.PrefsHelper
import com.common.util.helper.ToastHelper
import com.common.util.helper.UriPathHelper
import com.app.main.ui.base.BaseFragment
import camera.ui.common.dialog.FilterPopupWindow
import com.xd.camera.sweetbud.R
import countdown.timer.core.AgreementPrefs
import countdown.timer.core.CountDownCallback
import java.io.File
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fragment that shows the camera preview, runs a countdown before capturing, saves each photo as a
 * PNG in the image directory and adds it to the gallery. The last photo of a series ends the
 * capture.
 */
class HomeCameraFragment : BaseFragment(R.layout.home_camera_fragment) {
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraReady = false
    private var aspectRatio = 0.0
    private var photoTotal = 0
    private var photoCount = 0.0
    private lateinit var cameraExecutor: ExecutorService
    private var cameraSelector: CameraSelector? = null
    private lateinit var countDownTimer: AgreementPrefs
    private var captureState: FilterPopupWindow? = null
    private var previewLayoutParams: FrameLayout.LayoutParams? = null
    private var cameraMode = 0
    fun initView() {
        // The popup and its selection callback are set up here, so initView must run before any
        // mode can be picked.
        captureState =
            FilterPopupWindow(requireActivity())
        captureState!!.setCallBack(object :
            FilterPopupWindow.OnSelectListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onSelected(
                modeId: Int
            ) {
                switchTabBg(modeId)
                clearTabBg()
                // Show the icon of the selected layout above the label
                when (modeId) {
                    // Only ids 1 to 6 change the icon. Any other id leaves the label's current top
                    // drawable as it is.
                    1 -> {
                        val modeOff = resources.getDrawable(
                            2131492961,
                            null
                        )
                        // setCompoundDrawables draws a drawable at its current bounds. Without
                        // setBounds the icon would have zero size and not show.
                        modeOff.setBounds(
                            0,
                            0,
                            modeOff.minimumWidth,
                            modeOff.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeOff,
                            null,
                            null
                        )
                    }

                    2 -> {
                        val modeAuto = resources.getDrawable(
                            2131492962,
                            null
                        )
                        modeAuto.setBounds(
                            0,
                            0,
                            modeAuto.minimumWidth,
                            modeAuto.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeAuto,
                            null,
                            null
                        )
                    }

                    3 -> {
                        val modeOn = resources.getDrawable(
                            2131492963,
                            null
                        )
                        modeOn.setBounds(
                            0,
                            0,
                            modeOn.minimumWidth,
                            modeOn.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeOn,
                            null,
                            null
                        )
                    }

                    4 -> {
                        val modeOpen = resources.getDrawable(
                            2131492964,
                            null
                        )
                        modeOpen.setBounds(
                            0,
                            0,
                            modeOpen.minimumWidth,
                            modeOpen.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeOpen,
                            null,
                            null
                        )
                    }

                    5 -> {
                        val modeClose = resources.getDrawable(
                            2131492965,
                            null
                        )
                        modeClose.setBounds(
                            0,
                            0,
                            modeClose.minimumWidth,
                            modeClose.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeClose,
                            null,
                            null
                        )
                    }

                    6 -> {
                        val modeTable = resources.getDrawable(
                            2131492966,
                            null
                        )
                        modeTable.setBounds(
                            0,
                            0,
                            modeTable.minimumWidth,
                            modeTable.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            modeTable,
                            null,
                            null
                        )
                    }
                }
            }
        })
    }

    fun startCountdownTimer() {
        countDownTimer.start(object :
            CountDownCallback() {
            // Integer division truncates the seconds, so 2999 ms left shows "2" and the last
            // second shows "0".
            override fun onTick(millisUntilFinished: Long) {
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).visibility =
                    View.VISIBLE
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).visibility =
                    View.GONE
                // The capture runs in a new coroutine, and its Job is passed to startCaptureJob.
                startCaptureJob(CoroutineScope(Dispatchers.おжおおж()).launch {
                    takePhoto(3)
                })
            }

            override fun onCancel() {
            }
        })
    }

    fun takePhoto(realCount: Int) {
        // Throws if no ImageCapture use case has been set up before a capture is requested.
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        // Mirroring follows the "camera_mirror" setting, with a different default per lens
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            // With no stored "camera_mirror" value, back-lens photos are saved unflipped (!true)
            // and front-lens photos flipped (!false). A stored true turns flipping off for both
            // lenses, and a stored false turns it on for both.
            metadata.isReversedHorizontal =
                !PrefsHelper.getInstance()
                    .getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal =
                !PrefsHelper.getInstance()
                    .getBoolean("camera_mirror", false)
        }
        // mkdirs also creates any missing parent directories of the image folder.
        if (!File(getImageDir()).exists()) {
            File(getImageDir()).mkdirs()
        }
        // The file is named after the capture time in milliseconds. Two captures in the same
        // millisecond would get the same name.
        val photoFile = File(
            getImageDir(),
            "${System.currentTimeMillis()}.png"
        )
        val outputFileOptions =
            ImageCapture.OutputFileOptions.Builder(
                photoFile
            ).setMetadata(metadata)
                .build()
        imageCapture.takePicture(outputFileOptions, cameraExecutor, object :
            ImageCapture.OnImageSavedCallback {
            // A failed capture is only logged. The views are not reset and finishCapture is not
            // reached, even for the last photo of a series.
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // savedUri is nullable. When it is absent, the Uri of photoFile, where the image
                // was written, is used instead.
                setImageUri(outputFileResults.savedUri ?: Uri.fromFile(photoFile))
                // onImageSaved runs on cameraExecutor, so view changes are posted to the UI
                // thread. The code after this block keeps running on the executor.
                requireActivity().runOnUiThread {
                    (getPreviewViewById(R.id.home_camera_previewView) as PreviewView).visibility =
                        View.INVISIBLE
                    Glide.with(this@HomeCameraFragment).load(getImageUri())
                        .into(getPreviewViewById(R.id.home_camera_image_show) as ImageView)
                }
                val savedPath = UriPathHelper.getPath(
                    requireActivity(),
                    getImageUri()
                )
                // Let the media scanner add the new photo to the gallery
                requireActivity().sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + savedPath)
                    )
                )
                // After the last photo of the series has been saved
                if (realCount == photoTotal - 1) {
                    // realCount is compared with photoTotal - 1, so it is zero-based. With
                    // photoTotal 4, only the save for realCount 3 resets the views, shows the
                    // toast and calls finishCapture.
                    requireActivity().runOnUiThread {
                        resetCaptureViews()
                        ToastHelper.show("\u5df2\u4fdd\u5b58\u5230\u76f8\u518c")
                        finishCapture()
                    }
                }
            }
        })
    }
}
