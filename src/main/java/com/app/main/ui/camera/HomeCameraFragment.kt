/*
 * Runs the camera tab as a fragment. It offers a CameraX preview with single, countdown and burst
 * shots, collage layouts that fill one tile per shot, a draggable watermark mark that can show the
 * current location, and saving of the finished picture to the device gallery. initView wires every
 * button and, after layout, posts showCameraDialog; when camera permission is already granted,
 * that calls startCamera. startCamera's bindCamera sizes the preview from previewSize and binds
 * preview and imageCapture to the fragment's lifecycle. previewSize and one shared
 * previewLayoutParams object drive all sizing: updateCameraLayout cuts the preview down to a
 * collage tile, and capturePhoto moves it tile by tile, with layoutState naming the collage and
 * cameraMode the next tile. The shutter reads captureMode, photoCount and isCountDown to choose
 * between a direct shot and a sequence, and updateHomeCameraViews or initHomeCameraView restore
 * the controls afterwards.
 */
package com.app.main.ui.camera

import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ComicCameraActivity
import android.Manifest
import android.Manifest.permission.CAMERA
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.common.storage.path.StoragePaths
import app.core.common.utils.AlbumUtils
import app.core.common.utils.Ids
import app.core.storage.prefs.AgreementPrefs
import app.core.utils.LocationHelper
import app.core.utils.PrefsUtils
import app.core.utils.ToastUtil
import app.core.utils.ViewClickHelper
import app.permission.PermissionUtils
import app.ui.age.CancelDialog
import app.ui.dialog.permission.PermissionDialog
import camera.ui.common.dialog.FilterPopupWindow
import camera.ui.common.dialog.PermissionTipDialog
import com.airbnb.lottie.LottieAnimationView
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.app.main.ui.base.BaseFragment
import com.app.core.utils.SystemInfo
import com.bumptech.glide.Glide
import com.core.base.application.CameraApplication
import com.data.bean.watermark.type.TypeItem
import com.google.common.util.concurrent.ListenableFuture
import com.ralritec.cbvbbf.markpicker.MarkPickerDialog
import com.sollario.fjhfjr.uidkke.camdmme.ContinuousModeRequestAction
import com.sollario.fjhfjr.uidkke.camdmme.CountdownTickAction
import com.sollario.fjhfjr.uidkke.camdmme.OpenPictureAction
import com.sollario.fjhfjr.uidkke.camdmme.OpenSettingsAction
import com.sollario.fjhfjr.uidkke.camdmme.PreviewLayoutAction
import com.sollario.fjhfjr.uidkke.camdmme.RefreshModeAction
import com.sollario.fjhfjr.uidkke.camdmme.ToggleFlashAction
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.valbeto.fhdjdje.model.CityLocation
import com.xd.camera.sweetbud.R
import common.timer.countdown.widget.PhotoCountdownTimer
import common.util.view.ViewUtils
import countdown.timer.core.CountDownCallback
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.common.base.core.util.DisplayUtils

/**
 * The camera tab: preview, shutter, countdown and burst shots, collage layouts, watermark marks with
 * location, and saving to the gallery.
 */
open class HomeCameraFragment : BaseFragment(),CallBackInterface {

    /**
     * Built inside bindCamera's provider callback. capturePhoto and takePhoto throw
     * IllegalStateException while it is null, and toggleFlash changes its flash mode in place.
     */
    private var imageCapture: ImageCapture? = null//拍照
    /**
     * Set once the provider future completes. onPause and onDestroy unbind every use case through
     * it, and it stays null if the camera was never started.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Uri of the most recent saved shot, taken from CameraX's result or from the file itself. The
     * upload button does nothing while it is null, and getPhotoSaved reports whether a shot
     * exists.
     */
    var imageUri: Uri? = null//图片地址
    private var camera: Camera? = null

    private  var cameraReady = false  // 相机初始化完成标志

    private var isPreviewFrozen = false

    /**
     * The chosen lens. Every toggle compares it against DEFAULT_BACK_CAMERA, so any other value
     * flips to the back camera. The jigsaw return button restores it from isFrontCamera.
     */
    private var cameraSelector: CameraSelector? = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Single worker thread for the capture callbacks, created in initView and shut down in
     * onDestroy. Because onImageSaved runs on this thread, all view work inside those callbacks is
     * posted with runOnUiThread.
     */
    private lateinit var cameraExecutor: ExecutorService

    private val requiredPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
    private var preview: Preview? = null
    /**
     * Holds -1 until applyLayoutForState finds the preview attached to a display.
     */
    private var previewDisplayId = -1
    private var cameraMustMode = 1
    /**
     * Flipped by refreshMode. When true, the shutter starts startCountdownTimer instead of a
     * burst.
     */
    private var isCountDown = false
    private var currentSnapshotView: View? = null
    /**
     * Burst size chosen through the continuous button's action; 1 means a single shot. The shutter
     * copies it into photoTotal, and the jigsaw, tip-close and return buttons set it back to 1.
     */
    var photoCount = 1
    private var selectedPosition = 0
    /**
     * Target size of the live preview in pixels. initView replaces the 1080 × 1440 default with
     * screen width × ratio4To3. On a 1080 px wide screen that gives 1080 × 1439, because
     * 1.3333333333 × 1080 lands just under 1440 and toInt truncates it. Every collage tile size is
     * a division of this value.
     */
    var previewSize = Size(1080, 1440)
    /**
     * Height-to-width factor. It sizes the default preview in initView and sets the threshold in
     * applyPreviewSize.
     */
    var ratio4To3 = 1.3333333333
    var ratio16To9 = 1.7777777777
    /**
     * Built with 5000L and 1000L. onTick shows millisUntilFinished / 1000 with integer division,
     * so 4999 ms left shows as 4. onDestroy and the cancel button stop it.
     */
    var countDownTimer = PhotoCountdownTimer(5000L, 1000L)

    /**
     * Only onPause sets this, so every onResume after the first pause restarts the camera,
     * provided camera permission is still granted.
     */
    private var isPaused = false
    // Views looked up by id, cached for reuse
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Resolved lazily because requireActivity only works once the fragment is attached. It
     * registers and unregisters displayListener.
     */
    private val displayManager by lazy {
        requireActivity().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    // Folder named after the app under the storage root
    private val saveDirPath by lazy {
        // Resolved on first use by takePhoto, which creates the folder when it is missing. Photos
        // from capturePhoto go to the external cache instead.
        StoragePaths.getRootDirectory().path + "/" + resources.getString(R.string.app_name)
    }

    /**
     * Shutter state: 2 while a countdown or burst sequence runs, 0 when idle. A value of 1 makes
     * the shutter take one picture directly, whatever photoCount and isCountDown say.
     * showCameraDialog and setCaptureMode can store other values.
     */
    private var captureMode = 0
    /**
     * Main-looper handler. onDestroy clears all of its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last rotation seen by displayListener; it is copied into displayMode on each display change.
     */
    private var displayRotation = 0
    private var savedUri: Uri? = null
    private var filterPopup: FilterPopupWindow? = null
    /**
     * Job of the running burst or countdown shot, kept so the cancel button can cancel it.
     * finishCapture drops it after the last photo.
     */
    private var captureJob: Job? = null
    /**
     * Lens in use when collage mode was entered. The jigsaw return button switches back to it.
     */
    private var isFrontCamera: Boolean = false
    private var screenRatio = 0.0
    private var displayMode: Int = 0

    /**
     * photoCount frozen at the moment the shutter starts a sequence. takePhoto treats realCount ==
     * photoTotal - 1 as the last photo.
     */
    private var photoTotal = 0
    /**
     * 0 for a single full preview, 1 to 6 for the collage layouts inflated by updateCameraLayout.
     * The filter popup and setPreviewMode keep it equal to layoutState.
     */
    var layoutMode : Int = 0
    /**
     * Root of the current collage layout, replaced on each collage switch in updateCameraLayout.
     * capturePhoto and updateImageLayout look up tiles in it, and their casts fail if it is null.
     */
    var inflatedView: View? = null
    val handGuideKey by lazy { Ids.value() }
    /**
     * Shared by showLocationPermissionDialog and showCameraPermissionDialog, and created by
     * whichever of them runs first.
     */
    private var bottomDialog: PermissionTipDialog? = null
    private var uri: Uri? = null
    private var locationDialog: PermissionDialog? = null
    private var isReady = false
    private var contentView: View? = null
    private var lensFacing = 0
    private var canUseTheCamera = false
    /**
     * Watermark picked in MarkPickerDialog. Null means no mark, and adjustPreviewMark then leaves
     * the mark layer untouched.
     */
    private var markItem: TypeItem? = null
    private var markPickerDialog: MarkPickerDialog? = null
    private var cameraDialog: PermissionDialog? = null
    /**
     * 1 while collage mode is on (set through setJigsawMode), 0 otherwise. refreshContinuousMode
     * reads it.
     */
    private var jigsawMode = 0
    /**
     * Code passed to onTabSelected. Values below 12 open FunctionalDisplayActivity; others open
     * the image picker with type 14.
     */
    private var effectType = 0
    /**
     * Flash setting carried into each new ImageCapture that bindCamera builds. toggleFlash
     * switches it between ON and OFF.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    /**
     * Typed as nullable but always built from the activity on first use, so callers use !!.
     * Because it calls requireActivity, first use fails before the fragment is attached.
     */
    private val cameraSettings: CameraSettings? by lazy { CameraSettings(requireActivity()) }

    /**
     * Registered in initView with a null handler, so callbacks arrive on the registering thread's
     * looper, the main one here. It is removed in onDestroy, and only onDisplayChanged does any
     * work.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            // Returns early while the preview view cannot be found, so events that arrive before
            // the view exists are dropped.
            val view = findCachedView(R.id.home_camera_previewView) as PreviewView? ?: return

            // previewDisplayId holds the display id of the preview's display, so only rotations of that
            // display reach capture; it stays -1 until the preview view is ready, so earlier
            // events are ignored.
            if (displayId == previewDisplayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                    // The capture's target rotation follows the preview's display, so saved photos
                    // match the current screen rotation.
                    imageCapture?.targetRotation = view.display.rotation
            }
            // Rotation read from the preview's display, or 0 when it has none.
            if (getScreenRotation() != displayRotation) {
                displayRotation = getScreenRotation()
            }
            displayMode = displayRotation
            // Both refreshes run on every display change: collage sizes are reapplied and the hand
            // guide is checked against its pref again.
            updateCameraLayout()
            updateHandAnimation()
        }
    }

    // Remembers the preview's display and starts the camera once permission is granted
    private fun onPreviewViewReady() {
        previewDisplayId = (findCachedView(R.id.home_camera_previewView) as PreviewView).display.displayId
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }
        val metrics = DisplayMetrics()
        (findCachedView(R.id.home_camera_previewView) as PreviewView).display.getRealMetrics(metrics)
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
        provider.unbindAll()
        try {
            provider.bindToLifecycle(this, cameraSelector!!, preview, imageCapture, imageAnalysis)
            preview?.setSurfaceProvider(
                (findCachedView(R.id.home_camera_previewView) as PreviewView).surfaceProvider
            )
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    /**
     * Camera teardown sits in a try because reading cameraExecutor before initView created it
     * throws for an uninitialised lateinit. The catch only logs, so the display listener, timer
     * and handler are still released before super.onDestroy.
     */
    @SuppressLint("CheckResult")
    override fun onDestroy() {
        try {
            cameraProvider?.unbindAll()
            cameraExecutor.shutdownNow()
        } catch (e: Exception) {
            Log.d("Ccc", "onDestroy: ${e.message}")
        }
        // Matches the registration in initView, so no display events reach a destroyed fragment.
        displayManager.unregisterDisplayListener(displayListener)
        countDownTimer.stop()
        displayManager.let {
            // Drops every pending runnable and message posted through handler.
            handler.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    /**
     * Releases the camera while the fragment is not in front. onResume binds it again.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
        cameraProvider?.unbindAll()
    }

    /**
     * On the first resume isPaused is still false, so the camera is started by the
     * showCameraDialog call that initView posts.
     */
    override fun onResume() {
        super.onResume()

        if (isPaused) {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
        }
    }

    /**
     * The cached views belong to the view being destroyed. Clearing them makes findCachedView look
     * up the new view's children after recreation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_camera
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {


        // 设置背景图
        ScreenUtils.initLayout(requireActivity(), requireView().findViewById(R.id.home_camera_ll_bg))

        // Must run before updateCameraLayout and bindCamera, because both size the preview and the
        // tiles from previewSize.
        previewSize = Size(getScreenWidth(), (ratio4To3 * getScreenWidth()).toInt())


        displayManager.registerDisplayListener(displayListener, null)

        // 延迟调整预览显示尺寸
        val previewView = requireView().findViewById<PreviewView>(R.id.home_camera_previewView)
        // Posted so it runs after the first layout pass, when the preview is attached to a display
        // and its displayId can be read.
        previewView.post { applyLayoutForState() }

        // Keeps the preview's own params object, so later writes through previewLayoutParams
        // change the preview's params in place. The cast requires the preview to sit in a
        // FrameLayout.
        previewLayoutParams = previewView.layoutParams as FrameLayout.LayoutParams

        // 显示layout
        updateCameraLayout()

        // 启用教程动画
        updateHandAnimation()

        // Logs the analytics event "setting" first. Settings then open only through the callback
        // of PermissionUtils.requestPermissions.
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_mine),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    MobclickAgent.onEvent(requireActivity(), "setting")
                    PermissionUtils.requestPermissions(requireActivity()) {
                        OpenSettingsAction(this@HomeCameraFragment)()
                    }
                }
            })


        // 拼图
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_jigsaw),
            500,
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    if (checkPermissions(android.Manifest.permission.CAMERA)) {
                        PermissionUtils.requestPermissions(requireActivity()) {
                            //如果处于连续模式，先切换回来
                            if (requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility == View.VISIBLE) {
                                //默认图标为原形
                                requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                                    .setCompoundDrawables(
                                        null,
                                        resources.getDrawable(
                                            R.mipmap.img_camera_ic_century_normal_pre,
                                            null
                                        ).apply {
                                            // setCompoundDrawables draws with the drawable's own
                                            // bounds, so they are set to its minimum size first;
                                            // without bounds the icon would have no size.
                                            setBounds(
                                                0,
                                                0,
                                                minimumWidth,
                                                minimumHeight
                                            )
                                        },
                                        null,
                                        null
                                    )
                                requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                                    ""
                                // captureMode 0 and photoCount 1 return the shutter to single
                                // shots.
                                captureMode = 0
                                photoCount = 1
                                // 切换其它模式
                                requireView().findViewById<TextView>(R.id.home_camera_image_jigsaw)
                                    .setCompoundDrawables(
                                        null,
                                        resources.getDrawable(
                                            R.mipmap.img_one_regular_pre,
                                            null
                                        ).apply {
                                            setBounds(
                                                0,
                                                0,
                                                minimumWidth,
                                                minimumHeight
                                            )
                                        },
                                        null,
                                        null
                                    )
                                requireView().findViewById<TextView>(R.id.home_camera_image_continuous).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.home_camera_image_palaces).visibility =
                                    View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility =
                                    View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                                    View.VISIBLE
                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                                    View.VISIBLE
                                // Reapplies preview and tile sizes for the unchanged layoutMode
                                // once the views are restored.
                                updateCameraLayout()
                            } else {
                                // The lens in use before the collage, which 返回 goes back to.
                                if (jigsawMode == 0) isFrontCamera = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
                                // The switch into collage mode itself is done by
                                // CameraModeUiUpdater.
                                CameraModeUiUpdater(this@HomeCameraFragment)()
                            }
                        }
                    } else {
                        // 没有相机权限
                        showCameraDialog(0, true)

                    }

                }

            })

        // 将九宫格切换回之前的模式
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_jigsaw_return),
            object : ViewClickHelper.ClickAction {
                // Leaves collage mode: restores the saved lens, clears the burst count and icons,
                // and shows the watermark and position rows again.
                override fun onClick() {
                    //切换回原相机
                    cameraSelector = if (isFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                    photoCount = 1
                    //默认图标为原形
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                        .setCompoundDrawables(
                            null, resources.getDrawable(
                                R.mipmap.img_camera_ic_century_normal_pre,
                                null
                            ).apply {
                                setBounds(0, 0, minimumWidth, minimumHeight)
                            }, null, null
                        )
                    requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                        ""
                    jigsawMode = 0

                    // 切换其它模式
                    requireView().findViewById<TextView>(R.id.home_camera_image_jigsaw)
                        .setCompoundDrawables(
                            null, resources.getDrawable(
                                R.mipmap.img_one_regular_pre,
                                null
                            ).apply { setBounds(0, 0, minimumWidth, minimumHeight) }, null, null
                        )
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.home_camera_image_palaces).visibility =
                        View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                        View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.VISIBLE

                    // Called last, once the mode fields and views have been reset: the layout, then the
                    // camera rebound on the restored lens.
                    setPreviewMode(this@HomeCameraFragment, 0)
                    bindCamera()
                }

            })

        // 切换规格
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_palaces),
            object : ViewClickHelper.ClickAction {
                // filterPopup is created at the end of initView, so the null check only matters
                // for clicks before that. The popup opens with the current layoutMode preselected.
                override fun onClick() {
                    if (filterPopup != null) {
                        filterPopup?.showBelow(requireView().findViewById(R.id.home_camera_image_palaces))
                        filterPopup?.selectOption(layoutMode)
                    }
                }

            })

        // 点击拍摄
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_take_picture), 1000,
            object : ViewClickHelper.ClickAction {
                // With camera permission, mode 1 takes a picture directly. Any other mode enters
                // capture mode 2: the main controls are hidden, only the cancel button is shown,
                // and the countdown or the burst starts.
                override fun onClick() {
                    // Worked cases: photoCount 1 without countdown shoots at once. photoCount 1
                    // with countdown, or photoCount 3 without it, takes the sequence branch. The
                    // click is bound with an interval of 1000.
                    if (cameraReady && checkPermissions(android.Manifest.permission.CAMERA)) {
                        if (captureMode == 1 || (photoCount == 1 && !isCountDown)) {
                            capturePhoto()
                        } else {
                            // captureMode 2 marks a running sequence. updateHomeCameraViews or the
                            // cancel button bring the hidden controls back.
                            captureMode = 2
                            requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility =
                                View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                                View.GONE
                            requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.home_camera_image_cancel).visibility =
                                View.VISIBLE
                            // Runs after the views are hidden, so capture starts with only the
                            // cancel button visible: a countdown shot, or a burst of photoCount shots.
                            photoTotal = photoCount
                            // Countdown mode hands off to startCountdownTimer. Otherwise
                            // CountdownTickAction drives the burst in a main-thread coroutine,
                            // whose Job is stored for the cancel button.
                            if (isCountDown) startCountdownTimer() else startCaptureJob(CoroutineScope(Dispatchers.Main).launch { CountdownTickAction(this@HomeCameraFragment).execute() })
                        }
                    } else {
                        // 没有相机权限
                        showCameraDialog(0, true)
                    }
                }

            })

        // 取消拍摄
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_cancel),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // Stops both kinds of sequence, then restores the idle controls 100 ms later
                    // on the main thread with captureMode back to 0. captureJob keeps the
                    // cancelled Job.
                    countDownTimer.stop()
                    if (captureJob != null) {
                        captureJob?.cancel()
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(100)
                        captureMode = 0
                        updateHomeCameraViews()
                    }
                }

            })

        // 控制呈现连续按钮效果
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_continuous),
            500,
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // 直接使用，不校验是否具备权限，权限问题交给PermissionUtils中处理
                    PermissionUtils.requestStorageAccess(requireActivity(), "isHomeCamera_picture") {
                        // Storage access is requested under the key "isHomeCamera_picture", and
                        // choosing the burst is left to ContinuousModeRequestAction.
                        ContinuousModeRequestAction(this@HomeCameraFragment)()
                    }
                }

            })

        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_tip_close),
            object : ViewClickHelper.ClickAction {
                // Leaves burst mode from the tip's close button. Unlike the jigsaw path, it leaves
                // captureMode and the collage layout unchanged.
                override fun onClick() {
                    //关闭连续按钮，回到原始
                    photoCount = 1
                    //默认图标为原形
                    requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                        .setCompoundDrawables(
                            null,
                            resources.getDrawable(
                                R.mipmap.img_camera_ic_century_normal_pre,
                                null
                            ).apply {
                                setBounds(
                                    0,
                                    0,
                                    minimumWidth,
                                    minimumHeight
                                )
                            },
                            null,
                            null
                        )
                    requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                        ""
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility =
                        View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.VISIBLE
                }

            })

        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_mhl),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // Each effect button stores a code and passes it to onTabSelected. Codes 1, 2,
                    // 4 and 8 open FunctionalDisplayActivity; 14 opens the image picker.
                    effectType = 1
                    onTabSelected(effectType)
                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_bmfg),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    effectType = 8
                    onTabSelected(effectType)
                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_tietu),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    effectType = 14
                    onTabSelected(effectType)

                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_nlbh),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    effectType = 4
                    onTabSelected(effectType)

                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_lzpxf),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // Storing Ids.value() under "cleanHand" makes updateHandAnimation hide the
                    // hand guide from then on. With cameraReady false, the shutter takes its
                    // permission branch, which restarts the camera, until bindCamera sets the flag
                    // again.
                    effectType = 2
                    onTabSelected(effectType)
                    //设置清除指纹
                    PrefsUtils.put("cleanHand", Ids.value())
                    cameraReady = false
                }

            })
        //切图
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_Cropping),
            object : ViewClickHelper.ClickAction {
                // The picker's type 12 is the nine-grid cut (CropActivity with crop_type 9).
                override fun onClick() {
                    PermissionUtils.requestPermissions(requireActivity()) {
                        startActivity(Intent(requireActivity(), ImagePickerActivity::class.java).putExtra("type", 12))
                    }
                }

            })

        /** 点击事件 - 弹框处理 **/
        //水印
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.ll_shuiyin),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // Opens the watermark picker. The inner view of the position row triggers
                    // onMarkClick instead.
                    showPickerDialog()
                }

            })
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.ll_weizhi_nom),
            object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    onMarkClick()
                }

            })



        //切换摄像头
        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).setOnClickListener {
            // Ignored while the preview is frozen. Unlike switchCamera, it rebinds through
            // bindCamera only, so the volume key binding is not renewed.
            if (!isPreviewFrozen) {  // 冻结状态不允许切换
                cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }
                bindCamera()
            }
        }

        //切换显示比例
        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setOnClickListener {
            // The proportion button steps the preview through 3:4, 1:1, 9:16 and full height.
            PreviewLayoutAction(this@HomeCameraFragment)()
        }

        // Created after the listeners are set. Captures need it, and they wait for cameraReady,
        // which only bindCamera's callback sets.
        cameraExecutor = Executors.newSingleThreadExecutor()

        //显示部分
        for (xValue in 1..6 ) {
            val xTextView = TextView(context)
            xTextView.text = xValue.toString()
            xTextView.gravity = Gravity.CENTER
            xTextView.setTextColor(Color.parseColor("#FFFFFF"))
            val layoutParamsX = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  // 宽度占满父布局
                LinearLayout.LayoutParams.WRAP_CONTENT   // 高度按内容适应
            ).apply {
                weight = 1f
            }
            requireView().findViewById<LinearLayout>(R.id.from_top_to_bottom).addView(xTextView, layoutParamsX)
        }
        // Adds labels 1 to 3 along from_left_to_right, weighted the same way.
        for (yValue in 1..3 ) {
            val yTextView = TextView(context)
            yTextView.text = yValue.toString()
            yTextView.gravity = Gravity.CENTER
            yTextView.setTextColor(Color.parseColor("#FFFFFF"))
            val layoutParamsY = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 1f
            }
            requireView().findViewById<LinearLayout>(R.id.from_left_to_right).addView(yTextView, layoutParamsY)
        }

        // Applies the overlay settings before any camera binding. bindCamera runs it again after
        // resizing.
        changeDateLine()


        //重新拍摄
        requireView().findViewById<ImageView>(R.id.home_camera_image_return).setOnClickListener {
            // Returns to the live preview after a single shot's result screen. It unfreezes the
            // preview, sets layoutState to 0 and restores the controls. The preview gets
            // MATCH_PARENT both ways until the next bindCamera or updateCameraLayout sizes it
            // again.
            layoutState = 0
            isPreviewFrozen = false
            requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
            requireView().findViewById<PreviewView>(R.id.home_camera_previewView).apply {
                visibility = View.VISIBLE  // 重置可见性
                layoutParams = layoutParams?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE

            requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.GONE

        }

        //上传数据
        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).setOnClickListener {
            // Without a saved photo the click returns. Layout mode 0 snapshots the single result
            // image; any collage mode snapshots the frame that holds the filled tiles.
            saveSnapshot(imageUri ?: return@setOnClickListener, requireView().findViewById(if (layoutMode == 0) R.id.home_camera_image_show else R.id.home_camera_frame_show))
        }
        // The flash, countdown and gallery buttons delegate to action objects that call back into
        // this fragment.
        requireView().findViewById<ImageView>(R.id.home_camera_image_flash).setOnClickListener { ToggleFlashAction(this@HomeCameraFragment)() }
        requireView().findViewById<ImageView>(R.id.home_camera_image_countdown).setOnClickListener { RefreshModeAction(this@HomeCameraFragment)() }
        requireView().findViewById<ImageView>(R.id.home_camera_image_picture).setOnClickListener { OpenPictureAction(this@HomeCameraFragment)() }

        // Built after the listeners, so later clicks on the palaces button find filterPopup set.
        initFilterPopup()

        // Called last, after every click listener and the display listener are in place, once the
        // fragment has resumed (asking for permissions adds a fragment of its own).
        requireView().post { showCameraDialog(0, true) }
    }


    //取景界面相机
    @OptIn(ExperimentalGetImage::class)
    private fun bindCamera() {


        // 获取ConstraintLayout并设置尺寸
        requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).apply {
            // Sizing happens before the asynchronous binding. The preview container, a new
            // previewLayoutParams and the preview all take previewSize at once, so the layout is
            // right even before frames arrive.
            layoutParams = layoutParams.apply {
                width = previewSize?.width ?: 0
                height = previewSize?.height ?: 0
            }
        }

        // A fresh params object replaces the one taken in initView. From here on,
        // updateCameraLayout and capturePhoto edit this object, which the preview holds.
        previewLayoutParams = FrameLayout.LayoutParams(
            previewSize?.width ?: 0,
            previewSize?.height ?: 0
        )

        requireView().findViewById<LinearLayout>(R.id.home_camera_preview_linearall).apply {
            layoutParams = layoutParams.apply {
                width = previewSize?.width ?: 0
            }
        }

        // 查找PreviewView并设置固定尺寸
        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).apply {
            layoutParams = previewLayoutParams
        }

        // Runs again here so the grid line takes 70% of the new previewSize.
        changeDateLine()

        try {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            // The listener runs on the main executor once the provider future is done, so get()
            // returns without waiting.
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder()
                    .setTargetAspectRatio(
                        when(aspectRatio) {
                            // aspectRatio holds CameraX's constant as a Double: 0.0 is RATIO_4_3
                            // and 1.0 is RATIO_16_9. Any other value falls back to 4:3.
                            AspectRatio.RATIO_4_3.toDouble() -> AspectRatio.RATIO_4_3
                            AspectRatio.RATIO_16_9.toDouble() -> AspectRatio.RATIO_16_9
                            else -> AspectRatio.RATIO_4_3 // 默认值
                        }
                    )
                    .build()
                preview.setSurfaceProvider(
                    requireActivity().findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider
                )

                // Bound to this fragment's lifecycle, so CameraX stops the camera when the
                // fragment stops.
                cameraProvider?.bindToLifecycle(this, cameraSelector!!, preview)

                // Set on the main thread just before imageCapture is assigned in the same
                // callback. A shutter click that sees cameraReady therefore also finds
                // imageCapture set.
                cameraReady = true  // 标记初始化完成
                // Rebuilt on each bind with the stored flashMode, so a flash toggle survives lens
                // and ratio changes.
                imageCapture = ImageCapture.Builder()
                    .setFlashMode(flashMode)
                    .setTargetAspectRatio(
                        when(aspectRatio) {
                            AspectRatio.RATIO_4_3.toDouble() -> AspectRatio.RATIO_4_3
                            AspectRatio.RATIO_16_9.toDouble() -> AspectRatio.RATIO_16_9
                            else -> AspectRatio.RATIO_4_3 // 默认值
                        }
                    )
                    .build()
                // Binds preview and imageCapture together on the selected lens and keeps the
                // returned Camera.
                camera = cameraProvider?.bindToLifecycle(this, cameraSelector!!, preview, imageCapture)
            }, ContextCompat.getMainExecutor(requireContext()))
        } catch (e: Exception) {
            Log.d("Ccc", "bindCamera: ${e.message}")
        }
    }

    //开启相机
    private fun startCamera() {
        // Clears cameraReady so the shutter waits for the new binding. bindingBack then binds the
        // volume key again.
        cameraReady = false  // 重置初始化状态
        bindCamera()
        bindingBack()
    }

    //摄像头按键监听
    private fun bindingBack(){
        // lastPressTime is the time of the previous press. A press sooner after it than the AgreementPrefs
        // interval (in milliseconds) switches the camera; otherwise the shutter button is clicked.
        var lastPressTime = System.currentTimeMillis()
        // cameraSettings must be non-null here. The key action is the package name plus
        // ".BndActionVolumeDown".
        cameraSettings!!.volumeDown.bindKey("${requireContext().packageName}.BndActionVolumeDown") {
            if (!isPreviewFrozen) {  // 只有在非冻结状态才响应
                // Worked example: if the interval read below is 400, a second press 250 ms after
                // the first switches lenses, while a press 600 ms later clicks the shutter.
                // lastPressTime starts at binding time, so a first press within the interval after
                // startCamera also switches.
                val elapsedMs = (System.currentTimeMillis() - lastPressTime).toDouble()
                lastPressTime = System.currentTimeMillis()
                if (elapsedMs < AgreementPrefs.getInstance()!!.双击灵敏度区间(300, 500).toDouble()) {
                    cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    } else {
                        CameraSelector.DEFAULT_BACK_CAMERA
                    }
                    bindCamera()
                } else {
                    // performClick runs the shutter listener, including its own cameraReady and
                    // permission checks.
                    requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).performClick()
                }
            }
        }
    }

    //取景拍照
    fun capturePhoto() {
        // Throws when called before bindCamera has built imageCapture. The shutter guards against
        // this with cameraReady.
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val captureMetadata = ImageCapture.Metadata().also {
            // isReversedHorizontal is the inverse of "camera_mirror". With the pref unset, the
            // back lens reads true and gets false, and the front lens reads false and gets true,
            // so front shots are mirrored by default.
            it.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                !AgreementPrefs.getInstance()!!.getBoolean("camera_mirror", true)
            } else {
                !AgreementPrefs.getInstance()!!.getBoolean("camera_mirror", false)
            }
        }


        // Millisecond pattern, so two shots in the same second still get different file names.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")//文件名
        val path = requireActivity().getExternalCacheDir()
        // Without an external cache directory nothing is captured and no feedback is shown.
        if (path != null && path.exists() && path.isDirectory) {
            val captureFile = File(path.absolutePath + String.format("/%s.jpg", sdf.format(System.currentTimeMillis())))
            // The empty file is created first, and the capture only starts if it exists
            // afterwards.
            captureFile.createNewFile()
            if (captureFile.exists()) {
                val options = ImageCapture.OutputFileOptions.Builder(captureFile)
                    .setMetadata(captureMetadata)
                    .build()
                // Writes the JPEG into captureFile. The callbacks run on cameraExecutor, so all
                // view changes are posted to the UI thread.
                imageCapture.takePicture(
                    options,
                    cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {

                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            imageUri = output.savedUri ?: Uri.fromFile(captureFile)
                            requireActivity().runOnUiThread {
                                // Hosted by ComicCameraActivity (the picker's camera tile): the shot goes back to the picker.
                                (activity as? ComicCameraActivity)?.let { it.onPhotoTaken(captureFile.absolutePath); return@runOnUiThread }
                                // 隐藏原始布局
                                requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
                                // layoutState picks the collage and cameraMode the tile just shot.
                                // Each shot loads the photo into that tile, moves the preview to
                                // the next tile by editing previewLayoutParams in place, and
                                // advances cameraMode. The last tile wraps cameraMode to 0, hides
                                // the preview and capture controls, and shows upload. Tile lookups
                                // need inflatedView to hold the collage of the same mode, or the
                                // cast fails.
                                when (layoutState) {
                                    // Single shot: shows the photo at full size and swaps the
                                    // capture controls for return and upload.
                                    0 -> {
                                        layoutState = 0
                                        Glide.with(this@HomeCameraFragment)
                                            .load(imageUri)
                                            .into(requireView().findViewById<ImageView>(R.id.home_camera_image_show))
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                        requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    }
                                    // Two stacked halves. With 1080 × 1439, each half is 1080 ×
                                    // 719. The first shot fills tile_m1_1 and the preview drops to
                                    // topMargin 719 for the second shot.
                                    1 -> {
                                        layoutState = 1
                                        previewLayoutParams?.width=previewSize!!.width
                                        previewLayoutParams?.height=previewSize!!.height/2

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m1_1) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            1 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshottop) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                // Puts the preview back at the top so the next
                                                // collage starts from its first position.
                                                previewLayoutParams?.gravity=Gravity.TOP
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                    // Four cells of width/2 × height/2, for 540 × 719 on a 1080 ×
                                    // 1439 preview.
                                    2 -> {
                                        layoutState = 2
                                        previewLayoutParams?.width=previewSize!!.width/2
                                        previewLayoutParams?.height=previewSize!!.height/2

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
                                            // First shot: the photo goes into imageshottopright
                                            // and the preview moves to TOP|END. The switch button
                                            // stays visible between shots.
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.gravity=Gravity.TOP or Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshottopright) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            // Second shot: the preview moves to START with
                                            // topMargin height/2, which is 719 for a 1439 px
                                            // preview.
                                            1 -> {
                                                cameraMode = 2
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                previewLayoutParams?.gravity=Gravity.START
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomleft) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            2 -> {
                                                cameraMode = 3
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                previewLayoutParams?.gravity=Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomright) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            // The fourth shot completes the grid, and the params
                                            // return to TOP|START with margin 0.
                                            3 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m2_4) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.TOP or Gravity.START
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                    // Two columns of width/2 × full height. The first shot sends
                                    // the preview to END; the second completes tile_m3_2 and moves
                                    // it back to START.
                                    3 -> {
                                        layoutState = 3
                                        previewLayoutParams?.width=previewSize!!.width/2
                                        previewLayoutParams?.height=previewSize!!.height

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.gravity=Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotright) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            1 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m3_2) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.START
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                    // Three rows of height/3. For a 1439 px preview each row is
                                    // 479 px, so the second and third positions use topMargin 479
                                    // and 958 (height/3*2 divides first).
                                    4 -> {
                                        layoutState = 4
                                        previewLayoutParams?.width=previewSize!!.width
                                        previewLayoutParams?.height=previewSize!!.height/3

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.topMargin=previewSize!!.height/3
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotcenter) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            1 -> {
                                                cameraMode = 2
                                                previewLayoutParams?.topMargin=previewSize!!.height/3*2
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotcenterbottom) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.START
                                            }
                                            2 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m4_3) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.TOP
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                    // Unlike the other branches, this one assigns
                                    // previewLayoutParams to the preview directly. Shots one and
                                    // two shrink it to a quarter at bottom START and then bottom
                                    // END, and the third resets it to full width × half height at
                                    // the top.
                                    5 -> {
                                        layoutState = 5
                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                        when(cameraMode){
                                            0 -> {
                                                previewLayoutParams?.width=previewSize!!.width/2
                                                previewLayoutParams?.height=previewSize!!.height/2
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams=previewLayoutParams
                                                cameraMode = 1
                                                previewLayoutParams?.gravity=Gravity.START
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotstart) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            1 -> {
                                                previewLayoutParams?.width=previewSize!!.width/2
                                                previewLayoutParams?.height=previewSize!!.height/2
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams=previewLayoutParams
                                                cameraMode = 2
                                                previewLayoutParams?.gravity=Gravity.END
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotend) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            2 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m5_3) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.TOP
                                                previewLayoutParams?.topMargin=0
                                                previewLayoutParams?.width=previewSize!!.width
                                                previewLayoutParams?.height=previewSize!!.height/2
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams=previewLayoutParams
                                            }
                                        }
                                    }
                                    // Six cells of width/2 × height/3. The preview moves through
                                    // TOP|END, then START and END at topMargin height/3, then
                                    // START and END at height/3*2. The sixth shot fills tile_m6_6
                                    // and resets the preview to TOP|START.
                                    6 -> {
                                        layoutState = 6
                                        previewLayoutParams?.width=previewSize!!.width/2
                                        previewLayoutParams?.height=previewSize!!.height/3

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.gravity=Gravity.TOP or Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshottopright2) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            1 -> {
                                                cameraMode = 2
                                                previewLayoutParams?.topMargin=previewSize!!.height/3
                                                previewLayoutParams?.gravity=Gravity.START
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomleft2) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            2 -> {
                                                cameraMode = 3
                                                previewLayoutParams?.topMargin=previewSize!!.height/3
                                                previewLayoutParams?.gravity=Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomright2) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            3 -> {
                                                cameraMode = 4
                                                previewLayoutParams?.topMargin=previewSize!!.height/3*2
                                                previewLayoutParams?.gravity=Gravity.START
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomleft3) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            4 -> {
                                                cameraMode = 5
                                                previewLayoutParams?.topMargin=previewSize!!.height/3*2
                                                previewLayoutParams?.gravity=Gravity.END
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.imageshotbottomright3) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                            }
                                            5 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(R.id.tile_m6_6) as ImageView)
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_mine).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                                requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                                requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                                requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                                requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                                previewLayoutParams?.gravity=Gravity.TOP or Gravity.START
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A failed capture is only printed. The views stay as they were, and the
                        // shutter can be pressed again.
                        override fun onError(exception: ImageCaptureException) {
                            exception.printStackTrace()
                        }

                    })
            }
        }
    }

    /**
     * Collage that the next capture belongs to, 0 for a single shot. It is set together with
     * layoutMode, and the re-shoot button resets it to 0.
     */
    private var layoutState = 0

    /**
     * Index of the next tile within the collage. It is 0 at the start of each collage and again
     * after its last tile.
     */
    private var cameraMode = 0
    
    @SuppressLint("MissingInflatedId", "SetTextI18n")
    private fun changeDateLine(){
        // Overlay flags are read from cameraSettings. "camera_line" shows the mark view and the grid
        // image; otherwise both are hidden.
        if (cameraSettings!!.getBoolean("camera_line", false)) {
            requireView().findViewById<CircleAndDateView>(R.id.home_camera_mark).let { markView ->
                markView.visibility = View.VISIBLE
                // The value's execute callback hands back a Result. A failure shows a format-error
                // toast and leaves the mark list unchanged.
                val deviceSetting = cameraSettings!!.getString("device_setting")
                deviceSetting.execute {
                    if (it.isFailure) {
                        Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        it.getOrNull()?.let {result->
                            val list = result.split("\n")
                            val lines = arrayOfNulls<DataLine?>(list.size)
                            for (i in list.indices) {
                                // Keeps lines shaped "key: value" with one whitespace after the
                                // colon. "ISO: 100" becomes DataLine("ISO", "100"), while
                                // "ISO:100" or an empty line stays null and is dropped by
                                // filterNotNull.
                                Regex("(\\S+):\\s(.+)").find(list[i])?.let{match ->
                                    lines[i] = DataLine(match.groupValues[1],match.groupValues[2])

                                }
                            }
                            markView.setList(lines.filterNotNull())
                        }
                    }
                }
            }
            requireView().findViewById<ImageView>(R.id.imLine).apply {
                visibility = View.VISIBLE
                val params = layoutParams as? ConstraintLayout.LayoutParams
                params?.apply {
                    // 70% of the preview: 1080 × 1439 gives 756 × 1007 after truncation. The
                    // params object is edited in place.
                    width = (previewSize!!.width * 0.7).toInt()
                    height = (previewSize!!.height * 0.7).toInt()
                }
            }
        } else {
            // The mark layer also carries the picked watermark, so only its overlay lines are cleared.
            requireView().findViewById<CircleAndDateView>(R.id.home_camera_mark).setList(emptyList())
            requireView().findViewById<ImageView>(R.id.imLine).visibility = View.GONE
        }
        // The position row only appears when "camera_position" is on, and it starts with
        // placeholder text until a location arrives.
        if (cameraSettings!!.getBoolean("camera_position", false)) {
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_weizhi).text="暂无位置信息"
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
        }
    }

    /**
     * In 4:3 the ll_shuiyin row is hidden; in 16:9 changeDateLine reruns. The camera is then rebound
     * at the current previewSize.
     */
    override fun callChange() {
        if (aspectRatio == AspectRatio.RATIO_4_3.toDouble()) {
            requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.drawable.tx)
        } else {
            changeDateLine()
            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.drawable.tx4)
        }
        bindCamera()
    }

    /**
     * CameraX AspectRatio constant held as a Double for bindCamera's when. 0.0 is RATIO_4_3, so
     * the ratio is 4:3 until applyPreviewSize changes it.
     */
    private var aspectRatio =  0.0

    /**
     * The params object the preview currently holds. updateCameraLayout, updateImageLayout and
     * capturePhoto edit it, and adjustPreviewMark gives the same object to the mark layer.
     */
    private var previewLayoutParams: FrameLayout.LayoutParams? = null

    // 拼图图片所在的布局
    private val shotContainer: View? get() = inflatedView



    fun getCameraPermissions(): Array<String> {
        // Spread into RxPermissions.requestEach by showCameraDialog.
        return requiredPermissions
    }

    fun isGpsEnabled(): Boolean {
        // Checks only the GPS provider, so network-based location on its own counts as off.
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false
        }
        return true
    }

    fun hasLocationPermissions(): Boolean {
        // All three must be granted; any denied one makes this false.
        return checkPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }




    /**
     * 重置预览标记的位置
     */
    fun adjustPreviewMark() {
        // Without a mark, the old mark views stay in place and nothing is rebuilt.
        if (markItem == null) return
        //获取预览的长和宽
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
        val previewWidth = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width
        val previewHeight = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height
        //更新mark区域的布局
        val params: FrameLayout.LayoutParams = requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as (FrameLayout.LayoutParams)
        // The mark layer takes the preview's own params object, so it covers exactly the preview's
        // area and follows later in-place edits.
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).layoutParams = params

        //重置mark标记的位置
        val line = createLocationMarkView()
        // Measured with unspecified specs to get the mark's natural height for the clamp below.
        line.measure(0, 0)

        //默认边距
        val margin = DisplayUtils.dp2px(requireActivity(), 20)

        //类型为9或13时横向铺满
        val lp: ViewGroup.LayoutParams
        if (markItem!!.getType() == 9 || markItem!!.getType() == 13) {
            lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val lp2 = ViewGroup.MarginLayoutParams(lp)
        // Worked example with a 1439 px preview and a 200 px mark: a stored y of 1300 exceeds 1239
        // and is clamped to 1239. A stored -1 (not yet placed) also lands on 1239, the bottom
        // edge.
        val y = if (markItem!!.getPositionY() != -1 && markItem!!.getPositionY() <= previewHeight - line.measuredHeight) {
            markItem!!.getPositionY()
        } else {
            previewHeight - line.measuredHeight
        }
        // A stored x is used as is. Unplaced full-width types 9 and 13 start at 0, and other types
        // at a 20 dp margin.
        val x = if (markItem!!.getPositionX() != -1) {
            markItem!!.getPositionX()
        } else if (markItem!!.getType() == 9 || markItem!!.getType() == 13) {
            0
        } else {
            margin
        }
        lp2.topMargin = y
        lp2.leftMargin = x
        // Written back so the next rebuild, after a relayout or a location update, keeps the mark
        // where it was.
        markItem!!.setPositionX(x)
        markItem!!.setPositionY(y)
        line.layoutParams = FrameLayout.LayoutParams(lp2)
        // The drag listener receives the preview bounds in IntRef holders, plus this fragment.
        line.setOnTouchListener(DragTouchListener(Ref.IntRef().apply { element = previewWidth }, Ref.IntRef().apply { element = previewHeight }, this))
        //添加到布局中
        requireView().findViewById<FrameLayout>(R.id.home_camera_mark).addView(line)
    }

    /**
     * 切换镜头
     */
    fun switchCamera() {
        // Unlike the switch button, this restarts through startCamera, which also clears
        // cameraReady and binds the volume key again.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * 检测是否已经授予权限
     */
    fun checkPermissions(vararg permissions: String): Boolean {
        // Stops at the first denied permission. An empty list returns true.
        for (x in permissions) {
            if (isPermissionDenied(x)) {
                return false
            }
        }
        return true
    }

    /**
     * 选择与预览宽高比最接近的比例
     * 4:3 = 4.0 / 3.0 = 1.3333333333333333
     * 16:9 = 16.0 / 9.0 = 1.7777777777777777
     */
    fun chooseAspectRatio(rotatePreviewWidth: Int, rotatePreviewHeight: Int): Int {
        // The ratio ignores orientation. For 1080 × 2340 it is 2.1667, which is 0.389 from 16:9
        // and 0.833 from 4:3, so the result is RATIO_16_9. Ties go to 4:3. One zero side makes the
        // ratio Infinity, which picks 4:3; two zero sides give NaN, which picks 16:9.
        val previewRatio: Double = Math.max(rotatePreviewWidth, rotatePreviewHeight).toDouble() / Math.min(rotatePreviewWidth, rotatePreviewHeight)
        val previewRatio_4_3: Double = 4.0 / 3.0
        val previewRatio_16_9: Double = 16.0 / 9.0
        return if (Math.abs(previewRatio - previewRatio_4_3) <= Math.abs(previewRatio - previewRatio_16_9)) {
            AspectRatio.RATIO_4_3
        } else AspectRatio.RATIO_16_9
    }

    /**
     * 获取可用高度
     */
    fun getAvailableHeight(): Int {
        // Screen height minus the top bar's laid-out height (bottom − top), for example 2340 − 200
        // = 2140. measure does not change bottom or top, so before the first layout both are 0 and
        // the full height is returned.
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).measure(0,0)
        Log.e("123::","bottom-"+ requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom+"===top-"+ requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).top)
        return dm.heightPixels - requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom + requireView().findViewById<RelativeLayout>(R.id.home_camera_top_all).top
    }

    /**
     * 判断网络状况
     */
    fun isNetworkAvailable(): Boolean {
        // From API 23, a network only counts if it has a Wi-Fi, cellular or Ethernet transport;
        // below 23, only the Wi-Fi or mobile type counts. Other links, such as Bluetooth, count as
        // offline.
        val cm: ConnectivityManager = CameraApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        if (Build.VERSION.SDK_INT >= 23) { //android SDK - 版本大于等于23,这里是6.0以上的判断方法
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else { // android版本小于23,则调用旧方法来判断网络情况
            val netWorkInfo: NetworkInfo = cm.activeNetworkInfo ?: return false
            return netWorkInfo.type == ConnectivityManager.TYPE_WIFI || netWorkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    private fun initFilterPopup() {
        // Picking a layout sets layoutMode and layoutState together and restarts at the first tile
        // (cameraMode 0). updateCameraLayout then inflates the chosen collage.
        filterPopup =
            FilterPopupWindow(requireActivity())
        filterPopup!!.callBack = (object :
            FilterPopupWindow.OnSelectListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onSelected(
                modeId: Int
            ) {
                layoutMode = modeId; layoutState = modeId; cameraMode = 0
                updateCameraLayout()
                // Show the icon of the selected layout above the label
                when (modeId) {
                    // Modes 1 to 6 put that layout's icon above the palaces label, with the same
                    // bounds step the other icons use. Mode 0 leaves the icon as it was.
                    1 -> {
                        val layoutIcon1 = resources.getDrawable(
                            R.mipmap.img_one_regular_pre,
                            null
                        )
                        layoutIcon1.setBounds(
                            0,
                            0,
                            layoutIcon1.minimumWidth,
                            layoutIcon1.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon1,
                            null,
                            null
                        )
                    }

                    2 -> {
                        val layoutIcon2 = resources.getDrawable(
                            R.mipmap.camera_layout_2,
                            null
                        )
                        layoutIcon2.setBounds(
                            0,
                            0,
                            layoutIcon2.minimumWidth,
                            layoutIcon2.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon2,
                            null,
                            null
                        )
                    }

                    3 -> {
                        val layoutIcon3 = resources.getDrawable(
                            R.mipmap.camera_layout_3,
                            null
                        )
                        layoutIcon3.setBounds(
                            0,
                            0,
                            layoutIcon3.minimumWidth,
                            layoutIcon3.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon3,
                            null,
                            null
                        )
                    }

                    4 -> {
                        val layoutIcon4 = resources.getDrawable(
                            R.mipmap.camera_layout_4,
                            null
                        )
                        layoutIcon4.setBounds(
                            0,
                            0,
                            layoutIcon4.minimumWidth,
                            layoutIcon4.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon4,
                            null,
                            null
                        )
                    }

                    5 -> {
                        val layoutIcon5 = resources.getDrawable(
                            R.mipmap.camera_layout_5,
                            null
                        )
                        layoutIcon5.setBounds(
                            0,
                            0,
                            layoutIcon5.minimumWidth,
                            layoutIcon5.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon5,
                            null,
                            null
                        )
                    }

                    6 -> {
                        val layoutIcon6 = resources.getDrawable(
                            R.mipmap.camera_layout_6,
                            null
                        )
                        layoutIcon6.setBounds(
                            0,
                            0,
                            layoutIcon6.minimumWidth,
                            layoutIcon6.minimumHeight
                        )
                        (getPreviewViewById(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(
                            null,
                            layoutIcon6,
                            null,
                            null
                        )
                    }
                }
            }
        })
    }

    fun startCountdownTimer() {
        // Each tick shows the whole seconds left in the chronometer. onCancel runs no cleanup; the
        // cancel button restores the views itself.
        countDownTimer.start(object :
            CountDownCallback() {
            override fun onTick(millisUntilFinished: Long) {
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).visibility =
                    View.VISIBLE
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                (getPreviewViewById(R.id.home_camera_chronometer) as TextView).visibility =
                    View.GONE
                // takePhoto(photoTotal - 1) counts as the last photo, so the countdown ends its
                // series after one shot even when photoCount is larger. The Job is stored for the
                // cancel button.
                startCaptureJob(CoroutineScope(Dispatchers.Main).launch {
                    takePhoto(photoTotal - 1)
                })
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Saves one photo of a countdown or burst series to saveDirPath. realCount is this photo's
     * 0-based index: in a burst of 3, only the call with realCount 2 restores the controls, shows
     * the toast and clears the capture state. Earlier photos only update the preview image.
     */
    fun takePhoto(realCount: Int) {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        // Mirroring follows the "camera_mirror" setting, with a different default per lens
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal =
                !AgreementPrefs.getInstance()!!
                    .getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal =
                !AgreementPrefs.getInstance()!!
                    .getBoolean("camera_mirror", false)
        }
        // Creates the app folder, with any missing parents, before the first save.
        if (!File(saveDirPath).exists()) {
            File(saveDirPath).mkdirs()
        }
        val photoFile = File(
            saveDirPath,
            "${System.currentTimeMillis()}.jpg"
        )
        val outputFileOptions =
            ImageCapture.OutputFileOptions.Builder(
                photoFile
            ).setMetadata(metadata)
                .build()
        imageCapture.takePicture(outputFileOptions, cameraExecutor, object :
            ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                imageUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)
                // Freezes the screen on the new photo: the preview turns INVISIBLE but keeps its
                // space, and image_show displays the saved file.
                requireActivity().runOnUiThread {
                    (getPreviewViewById(R.id.home_camera_previewView) as PreviewView).visibility =
                        View.INVISIBLE
                    Glide.with(this@HomeCameraFragment).load(imageUri)
                        .into(getPreviewViewById(R.id.home_camera_image_show) as ImageView)
                }
                val savedPath = imageUri?.path
                // Let the media scanner add the new photo to the gallery
                requireActivity().sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + savedPath)
                    )
                )
                // After the last photo of the series has been saved
                if (realCount == photoTotal - 1) {
                    // Runs on the UI thread because this callback runs on cameraExecutor.
                    // finishCapture resets captureMode and drops captureJob.
                    requireActivity().runOnUiThread {
                        updateHomeCameraViews()
                        ToastUtil.show("\u5df2\u4fdd\u5b58\u5230\u76f8\u518c")
                        finishCapture()
                    }
                }
            }
        })
    }

    // Sizes the camera preview and the frame images for the current layout mode.
    fun updateCameraLayout() {

        // image_show is made visible in every mode before the mode-specific sizing.
        ViewUtils.setVisibility(findViewById(R.id.home_camera_image_show) as ImageView, View.VISIBLE)
        when(layoutMode) {
            // Single mode: clears any collage, gives the preview and image_show the full
            // previewSize, and rebuilds the mark once the preview's new size is set.
            0 -> {

                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)
                adjustPreviewMark()

                val layoutParams = (findViewById(R.id.home_camera_image_show) as ImageView).getLayoutParams()
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                (findViewById(R.id.home_camera_image_show) as ImageView).setLayoutParams(layoutParams)

            }
            // Each collage mode discards the previous collage, inflates its own layout into
            // frame_show, and sizes the preview and the tiles, so earlier tile images are lost.
            // The tiles get LinearLayout params, so their parents are expected to be
            // LinearLayouts.
            1 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_1, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(R.id.tile_m1_1)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.imageshottop)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))

            }
            2 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_2, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                // Mode 2 with 1080 × 1439: the preview and each of the four tiles become 540 ×
                // 719.
                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(R.id.imageshottopright)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomleft)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomright)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.tile_m2_4)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
            }
            3 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_3, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(R.id.imageshotright)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height))
                inflatedView?.findViewById<ImageView>(R.id.tile_m3_2)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height))
            }
            4 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_4, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height/3
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(R.id.imageshotcenter)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.imageshotcenterbottom)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.tile_m4_3)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/3))
            }
            5 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_5, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height/2
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                // Mode 5 mixes sizes: imageshotstart spans the full width, and the other two tiles
                // take half of it.
                inflatedView?.findViewById<ImageView>(R.id.imageshotstart)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.imageshotend)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
                inflatedView?.findViewById<ImageView>(R.id.tile_m5_3)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/2))
            }
            6 -> {
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                inflatedView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_collage_6, null)
                (findViewById(R.id.home_camera_frame_show) as FrameLayout).addView(inflatedView)

                // Mode 6 gives six tiles of 540 × 479 for a 1080 × 1439 preview.
                previewLayoutParams?.width = previewSize.width/2
                previewLayoutParams?.height = previewSize.height/3
                (findViewById(R.id.home_camera_previewView) as PreviewView).setLayoutParams(previewLayoutParams)

                inflatedView?.findViewById<ImageView>(R.id.imageshottopright2)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomleft2)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomright2)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomleft3)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.imageshotbottomright3)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
                inflatedView?.findViewById<ImageView>(R.id.tile_m6_6)?.setLayoutParams(LinearLayout.LayoutParams(previewSize.width/2,previewSize.height/3))
            }
        }
    }

    fun showLocationLoading() {
        // Swaps the position row for a progress bar until LocationHelper answers. All view lookups
        // go through view?., so an answer that arrives after the view is gone skips them.
        view?.findViewById<LinearLayout>(R.id.ll_weizhi_nom)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.pb_weizhi_progress)?.visibility = View.VISIBLE

        LocationHelper.instance.requestLocation(object : LocationHelper.LocationCallback {
            override fun onLocated(bean: CityLocation) {
                view?.findViewById<LinearLayout>(R.id.ll_weizhi_nom)?.visibility =
                    View.VISIBLE
                view?.findViewById<ProgressBar>(R.id.pb_weizhi_progress)?.visibility =
                    View.GONE
                // State 1 is a successful fix. The label "city·aoiName" is stored, falling back to
                // the district when aoiName is null or empty, so city A and district B give "A·B".
                // The coordinates are stored as strings for mark type 11.
                when(bean.state){
                    1 ->{
                        if(!bean.aoiName.isNullOrEmpty()){
                            PrefsUtils.put("location_city_aoiname",bean.city + "·" + bean.aoiName)
                        }else{
                            PrefsUtils.put("location_city_aoiname",bean.city + "·" + bean.district)
                        }
                        PrefsUtils.put("location_city_latitude",bean.latitude.toString())
                        PrefsUtils.put("location_city_longitude",bean.longitude.toString())
                        // The mark is rebuilt first with the new place, then the open dialog, if there
                        // is one, is refreshed so it reads the new prefs.
                        adjustPreviewMark()
                        markPickerDialog?.apply {
                            refresh()
                        }
                    }
                    else ->{
                        // Any other state is explained by a toast: no network is checked first,
                        // then GPS off, and otherwise a plain failure.
                        if(isNetworkAvailable()){
                            if(isGpsEnabled()){
                                ToastUtil.show("定位失败")
                            }else {
                                ToastUtil.show("请打开系统定位开关");
                            }
                        }else {
                            ToastUtil.show("请连接网络");
                        }
                    }
                }
            }
        })
    }

    // ==================== 权限与UI辅助 ====================

    fun showLocationPermissionDialog() {
        // bottomDialog is shared with showCameraPermissionDialog. Its constructor type comes from
        // whichever method ran first, so showTip sets the tip on each call. The listener is
        // replaced every time.
        if (bottomDialog == null) {
            bottomDialog = PermissionTipDialog(requireActivity(), 3)
        }
        bottomDialog!!.apply {
            setListener(object : PermissionTipDialog.OnPermissionListener {
                override fun cancel() {
                    // Declining clears is_request_location, so the next mark click shows the
                    // first-time location dialog again.
                    PrefsUtils.put("is_request_location", false)
                }

                override fun onConfirm() {
                    PermissionUtils.openAppSettings(requireActivity())
                }
            })
            show()
            showTip(3)
        }
    }


    /**
     * Save path below API 29: writes the bitmap as PNG into DCIM/<fileName>, creating the folder
     * if needed, then asks AlbumUtils to refresh the album. createTempFile adds a random part
     * after "IMG_", so names do not collide. Quality 100 has no effect for PNG. An IOException is
     * swallowed and nothing is reported.
     */
    fun saveBitmapToGallery(fileName: String, bitmap: Bitmap) {

        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + fileName
        val folder_file = File(folder)
        val success = folder_file.exists() && folder_file.isDirectory
        if (success || folder_file.mkdirs()) {

            try {
                val imageFile = File.createTempFile("IMG_", ".png", folder_file)
                val fos = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
                AlbumUtils.refreshAlbum(requireActivity().applicationContext, imageFile)
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Camera counterpart of showLocationPermissionDialog, using the shared bottomDialog. Declining
     * clears is_home_camera, so the next showCameraDialog starts from the first-time dialog again.
     */
    fun showCameraPermissionDialog() {
        if (bottomDialog == null) {
            bottomDialog = PermissionTipDialog(requireActivity(), 1)
        }
        bottomDialog!!.apply {
            setListener(object : PermissionTipDialog.OnPermissionListener {
                override fun cancel() {
                    PrefsUtils.put("is_home_camera", false)
                }

                override fun onConfirm() {
                    PermissionUtils.openAppSettings(requireActivity())
                }
            })
            show()
            showTip(1)
        }
    }

    /**
     * The hand guide plays until the "cleanHand" pref equals Ids.value(), which the lzpxf effect
     * button stores. Passing false hides it regardless. Each visible call reloads hand/data.json
     * and plays the animation again.
     */
    fun updateHandAnimation(show: Boolean = true) {
        if (show) {
            val saved = PrefsUtils.getString("cleanHand")
            if (!saved.equals(Ids.value())) {
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.visibility = View.VISIBLE
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.setImageAssetsFolder("hand/images")
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.setAnimation("hand/data.json")
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.playAnimation()
            } else {
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.visibility = View.GONE
                view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.pauseAnimation()
            }
        } else {
            view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.visibility = View.GONE
            view?.findViewById<LottieAnimationView>(R.id.lottie_hand)?.pauseAnimation()
        }
    }

    /**
     * Restores the idle camera screen after a sequence or a cancel. With photoCount above 1, the
     * burst tip comes back and the watermark, position and mark rows keep their current
     * visibility; otherwise the tip is hidden and those rows are shown. isPreviewFrozen decides
     * whether the preview block returns.
     */
    fun updateHomeCameraViews() {
        val ml_data_mine=view?.findViewById<ImageView>(R.id.home_camera_image_mine)
        ml_data_mine?.visibility = View.VISIBLE

        val ml_data_proportion=view?.findViewById<ImageView>(R.id.home_camera_image_proportion)
        ml_data_proportion?.visibility = View.VISIBLE

        val ml_data_switch=view?.findViewById<ImageView>(R.id.home_camera_image_switch)
        ml_data_switch?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.home_camera_image_mine)?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.home_camera_image_proportion)?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.home_camera_image_switch)?.visibility = View.VISIBLE

        val ml_camera_left_all=view?.findViewById<LinearLayout>(R.id.home_camera_left_all)
        ml_camera_left_all?.visibility = View.VISIBLE

        val ml_previewView=view?.findViewById<PreviewView>(R.id.home_camera_previewView)
        ml_previewView?.visibility = View.VISIBLE
        val ml_chronometer=view?.findViewById<TextView>(R.id.home_camera_chronometer)
        ml_chronometer?.visibility = View.GONE
        // 预览控制
        if (isPreviewFrozen) view?.findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.GONE else view?.findViewById<ConstraintLayout>(R.id.home_camera_preview_all)?.visibility = View.VISIBLE
        // 拍照按钮
        view?.findViewById<ImageView>(R.id.home_camera_image_take_picture)?.visibility = View.VISIBLE

        view?.findViewById<RelativeLayout>(R.id.home_camera_complete_all)?.visibility = View.GONE
        // 提示区域
        if (photoCount > 1) {
            view?.findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.home_camera_tip_continuous)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_shuiyin)?.visibility = View.VISIBLE

            view?.findViewById<LinearLayout>(R.id.ll_weizhi)?.visibility = View.VISIBLE

            view?.findViewById<FrameLayout>(R.id.home_camera_mark)?.visibility = View.VISIBLE
        }
        // 取消按钮
        view?.findViewById<ImageView>(R.id.home_camera_image_cancel)?.visibility = View.GONE
    }

    // ==================== Mark 点击处理 ====================

    fun onMarkClick() {
        // Needs a chosen mark whose layer is visible; otherwise CancelDialog is shown. With
        // location permission it starts locating at once. Without it, a user asked before gets the
        // settings tip dialog. A user not yet asked gets the reused PermissionDialog, whose
        // confirm records the ask and requests the permissions.
        if (markItem != null && (view?.findViewById<FrameLayout>(R.id.home_camera_mark)?.visibility ?: View.GONE) == View.VISIBLE) {
            // 有定位权限
            if (hasLocationPermissions()) {
                showLocationLoading()
                return
            } else {
                if (PrefsUtils.getBoolean("is_request_location")) {
                    if (hasLocationPermissions()) {
                        showLocationLoading()
                    } else {
                        showLocationPermissionDialog()
                    }
                } else {
                    // 首次请求定位
                    if (locationDialog == null) {
                        locationDialog = PermissionDialog(requireActivity())
                    }
                    val dialog = locationDialog!!
                    dialog.setListener(object : PermissionDialog.OnPermissionListener {
                        override fun onConfirm() {
                            PrefsUtils.put("is_request_location", true)
                            requestLocationPermissions()
                        }
                    })
                    dialog.show()
                    dialog.showTip(2)
                }
            }
        } else {
            CancelDialog(requireActivity()).show()
        }
    }

    fun onTabSelected(position: Int) {
        // Codes below 12, negatives included, open the effect detail page. 12 and above open the
        // image picker with type 14, whatever the code.
        if (position < 12) {
            openDetailPage(position)
        } else {
            val intent = Intent(requireActivity(), ImagePickerActivity::class.java)
            intent.putExtra("type", 14)
            startActivity(intent)
        }
    }

    fun isPermissionDenied(permission: String): Boolean {
        // checkSelfPermission only returns GRANTED or DENIED, so this is true exactly when the
        // permission is not granted.
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            permission,
        ) == PackageManager.PERMISSION_DENIED
    }





    // Shows the guide images of the current layout mode and positions the camera preview.
    fun updateImageLayout() {
        // Reached through refreshCameraUi and onPhotoSaved. Each collage mode needs inflatedView
        // to hold that mode's layout, because a missing guide view makes the cast to ImageView
        // fail. Mode 5 also applies a full-width, half-height preview; the other modes only edit
        // previewLayoutParams in place.
        when (layoutMode) {
            0->{
                val imageShow= findCachedViewById(R.id.home_camera_image_show) as ImageView
                ViewUtils.setVisibility(imageShow, View.VISIBLE)
            }
            1 -> {
                lensFacing = 0
                val leftCenter = inflatedView?.findViewById<View>(R.id.leftCenter) as ImageView
                ViewUtils.setVisibility(leftCenter, View.VISIBLE)
                val rightCenter = inflatedView?.findViewById<View>(R.id.rightCenter) as ImageView
                ViewUtils.setVisibility(rightCenter, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0


            }
            2 -> {
                lensFacing = 0
                val leftTopCornerImageView = inflatedView?.findViewById<View>(R.id.leftTopCornerImageView) as ImageView
                ViewUtils.setVisibility(leftTopCornerImageView, View.VISIBLE)
                val rightBottomCornerImageView = inflatedView?.findViewById<View>(R.id.rightBottomCornerImageView) as ImageView
                ViewUtils.setVisibility(rightBottomCornerImageView, View.VISIBLE)
                val rightTopCornerImageView = inflatedView?.findViewById<View>(R.id.rightTopCornerImageView) as ImageView
                ViewUtils.setVisibility(rightTopCornerImageView, View.VISIBLE)
                val leftBottomCornerImageView = inflatedView?.findViewById<View>(R.id.leftBottomCornerImageView) as ImageView
                ViewUtils.setVisibility(leftBottomCornerImageView, View.VISIBLE)
                // TOP (0x30) plus START (0x800003) share no bits, so the sum equals TOP | START.
                previewLayoutParams?.gravity = Gravity.TOP+ Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                lensFacing = 0
                val rightCornerImageView = inflatedView?.findViewById<View>(R.id.rightCornerImageView) as ImageView
                ViewUtils.setVisibility(rightCornerImageView, View.VISIBLE)
                val leftCornerImageView = inflatedView?.findViewById<View>(R.id.leftCornerImageView) as ImageView
                ViewUtils.setVisibility(leftCornerImageView, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                lensFacing = 0
                val bottomCenterImageView = inflatedView?.findViewById<View>(R.id.bottomCenterImageView) as ImageView
                ViewUtils.setVisibility(bottomCenterImageView, View.VISIBLE)
                val leftCornerBottomImageView = inflatedView?.findViewById<View>(R.id.leftCornerBottomImageView) as ImageView
                ViewUtils.setVisibility(leftCornerBottomImageView, View.VISIBLE)
                val rightCornerBottomImageView = inflatedView?.findViewById<View>(R.id.rightCornerBottomImageView) as ImageView
                ViewUtils.setVisibility(rightCornerBottomImageView, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0

            }
            5 -> {
                lensFacing = 0
                val backImageView = inflatedView?.findViewById<View>(R.id.enter_camera_back_image) as ImageView
                ViewUtils.setVisibility(backImageView, View.VISIBLE)
                val downImageView = inflatedView?.findViewById<View>(R.id.enter_camera_down_image) as ImageView
                ViewUtils.setVisibility(downImageView, View.VISIBLE)
                val topImageView = inflatedView?.findViewById<View>(R.id.enter_camera_top_image) as ImageView
                ViewUtils.setVisibility(topImageView, View.VISIBLE)

                previewLayoutParams?.gravity =  Gravity.TOP
                previewLayoutParams?.topMargin = 0
                previewLayoutParams?.width  =  previewSize!!.width

                previewLayoutParams?.height  =  previewSize!!.height/2

                val previewView =  findCachedViewById(R.id.home_camera_previewView) as PreviewView
                previewView.layoutParams = previewLayoutParams


            }
            6 -> {
                lensFacing = 0
                val leftCornerTop = inflatedView?.findViewById<View>(R.id.leftCornerTop) as ImageView
                ViewUtils.setVisibility(leftCornerTop, View.VISIBLE)
                val leftCornerBottom = inflatedView?.findViewById<View>(R.id.leftCornerBottom) as ImageView
                ViewUtils.setVisibility(leftCornerBottom, View.VISIBLE)
                val centerCornerTop = inflatedView?.findViewById<View>(R.id.centerCornerTop) as ImageView
                ViewUtils.setVisibility(centerCornerTop, View.VISIBLE)
                val centerCornerBottom = inflatedView?.findViewById<View>(R.id.centerCornerBottom) as ImageView
                ViewUtils.setVisibility(centerCornerBottom, View.VISIBLE)
                val rightCornerTop = inflatedView?.findViewById<View>(R.id.rightCornerTop) as ImageView
                ViewUtils.setVisibility(rightCornerTop, View.VISIBLE)
                val rightCornerBottom = inflatedView?.findViewById<View>(R.id.rightCornerBottom) as ImageView
                ViewUtils.setVisibility(rightCornerBottom, View.VISIBLE)
                previewLayoutParams?.gravity = Gravity.START+Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
        }

    }




    /**
     * 保存截图（带水印）
     */
    //保存每个页面的布局（分别绘制到两个 Bitmap 上进行处理）
    private fun saveSnapshot(photoUri: Uri, targetView: View?) {
        // The target view is drawn at its current size into an ARGB_8888 bitmap. A zero width or
        // height makes createBitmap throw, and the outer catch then drops both the save and the
        // follow-up without notice.
        try {
            // 第一个 Bitmap 用于实时取景区域
            val cameraBitmap = Bitmap.createBitmap(targetView?.width ?: 0, targetView?.height ?: 0, Bitmap.Config.ARGB_8888)
            val cameraCanvas = Canvas(cameraBitmap)
            targetView?.draw(cameraCanvas)

            // 第二个 Bitmap 用于水印（home_camera_mark）
            val markView = requireView().findViewById<FrameLayout>(R.id.home_camera_mark)
            // The watermark layer is drawn from its own top-left corner into a bitmap of the
            // target's size and laid over the photo at 0,0, so anything beyond that size is cut
            // off.
            if (markView.visibility == View.VISIBLE) {
                val markBitmap = Bitmap.createBitmap(targetView?.width ?: 0, targetView?.height ?: 0, Bitmap.Config.ARGB_8888)
                val markCanvas = Canvas(markBitmap)

                markView.draw(markCanvas) // 绘制 markView

                // 将水印 Bitmap 绘制到相机 Bitmap 上
                //后续如果有新的层的话就在这里修改
                cameraCanvas.drawBitmap(markBitmap, 0f, 0f, null)
            }

            // ✅ 这里是保存逻辑
            if (cameraBitmap != null) {
                try {
                    val context = requireActivity()
                    val packageManager = context.packageManager
                    // The app's label names the gallery folder.
                    val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                    val appName = packageManager.getApplicationLabel(applicationInfo) as String

                    // 保存到相册的具体逻辑（Android 版本兼容）
                    if (android.os.Build.VERSION.SDK_INT < 29) {
                        saveBitmapToGallery(appName, cameraBitmap)
                    } else {
                        saveImageToGallery(requireActivity(), appName, cameraBitmap)
                    }

                    // 回收内存
                    if (!cameraBitmap.isRecycled) {
                        // Recycled only after either save path has finished writing the bitmap.
                        cameraBitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            // ✅ 保存图片后，提示用户并刷新界面
            viewLifecycleOwner.lifecycleScope.launch { OnEventClickContinuation(this@HomeCameraFragment).invokeSuspend() }

        } catch (e: Exception) {
            // 截图保存失败时忽略
        }
    }


    /**
     * 请求定位权限并启动流程
     */
    @SuppressLint("CheckResult")
    private fun requestLocationPermissions() {
        // requestEach reports the three permissions one at a time, so accept runs once per
        // permission. Each granted one calls onLocationGranted and starts a location request. A
        // denial without rationale opens the settings tip dialog, and a denial that still allows a
        // rationale does nothing.
        RxPermissions(this@HomeCameraFragment)
            .requestEach( Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission?) {

                    PrefsUtils.put("is_request_location", true)

                        if (permission!!.granted) {
                            onLocationGranted(this@HomeCameraFragment) // 真正执行定位导航等逻辑
                        } else {
                            val shouldShowRationale = permission.shouldShowRequestPermissionRationale
                            if (!shouldShowRationale) showLocationPermissionDialog()
                        }

                }
            })
    }
    //打开对应类型的详情页
    fun openDetailPage(type: Int) {
        // The effect code travels as the "type" extra.
        val intent = Intent(requireActivity(), FunctionalDisplayActivity::class.java).apply {
            putExtra("type", type)
        }
        startActivity(intent)
    }

    /**
     * 对于 Android 10 (API 29) 及以上版本，直接保存到系统相册。
     */
    @androidx.annotation.RequiresApi(android.os.Build.VERSION_CODES.Q)
    private fun saveImageToGallery(context: Activity, appName: String, bitmap: Bitmap)
    {
        // Inserts a new image row named IMG_<millis>.jpg under DCIM/<appName>, in external storage
        // when it is mounted and in internal storage otherwise. A null insert result ends the save
        // silently, and an IOException while writing is only printed.
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$appName") // 存到 DCIM 下用户可查看的目录
        }

        val resolver = context.contentResolver
        val collection = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }

        val itemUri = resolver.insert(collection, values) ?: return

        try {
            val fos: OutputStream? = resolver.openOutputStream(itemUri)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos?.flush()
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 显示底部 MarkerView 配置弹窗
     * 注意：仅当 markPickerDialog 为 null 时才新建，否则直接再次 show。
     */
    private fun showPickerDialog() {
        // The listener is attached only when the dialog is first built, so later shows reuse it.
        // Picking a mark stores it and rebuilds the mark view inside PermissionUtils.runSafely.
        // Clearing it nulls markItem and empties the layer, so adjustPreviewMark does nothing
        // until a new pick.
        if (markPickerDialog == null) {
            markPickerDialog = MarkPickerDialog(requireActivity())
            markPickerDialog?.setListener(object : MarkPickerDialog.SelectionListener {
                override fun onItemSelected(mode: TypeItem) {
                    setMarkMode(this@HomeCameraFragment, mode)
                    PermissionUtils.runSafely(requireActivity()) {
                        // Rebuilt through adjustPreviewMark, so the one mark view is placed and draggable.
                        adjustPreviewMark()
                    }
                }

                override fun onSelectionCleared() {
                    setMarkMode(this@HomeCameraFragment, null)
                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
                }
            })
        }

        markPickerDialog?.show()
    }

    /**
     * 根据当前 mark 类型创建水印视图
     */

    private fun createLocationMarkView(): View {
        val cityName = PrefsUtils.getString("location_city_aoiname")
        // The stored place label fills tv_location_right, or a fixed placeholder when no place has
        // been located.
        val displayText = if (cityName.isNullOrEmpty()) "我在这里" else cityName
        val type = markItem?.type

        //先根据type确定加载的布局是哪个
        val layoutId = when (type) {
            // Types 1 to 15 map to layout_mark1 to layout_mark15; a null or unknown type falls
            // back to layout_mark1.
            1 -> R.layout.layout_mark1
            2 -> R.layout.layout_mark2
            3 -> R.layout.layout_mark3
            4 -> R.layout.layout_mark4
            5 -> R.layout.layout_mark5
            6 -> R.layout.layout_mark6
            7 -> R.layout.layout_mark7
            8 -> R.layout.layout_mark8
            9 -> R.layout.layout_mark9
            10 -> R.layout.layout_mark10
            11 -> R.layout.layout_mark11
            12 -> R.layout.layout_mark12
            13 -> R.layout.layout_mark13
            14 -> R.layout.layout_mark14
            15 -> R.layout.layout_mark15
            else -> {
                R.layout.layout_mark1
            }
        }
        //这里就加载具体布局
        val inflate: View = LayoutInflater.from(requireActivity()).inflate(layoutId,null)

        // Types 6, 7, 9 and 15 skip the location text. The other layouts must contain
        // tv_location_right, or the non-null TextView assignment fails.
        if (type != 6 && type != 7 && type != 9 && type != 15){
            val locationTextView: TextView = inflate.findViewById(R.id.tv_location_right)
            locationTextView.text = displayText
        }
        //这里就根据type动态设置每一个布局的文本值，这里只写写动态加载类型的布局
        when(type){
            2 ->{
                val markCom: TextView = inflate.findViewById(R.id.tv_remark_text)
                markCom.text = "铭记这一刻- -" + getString(R.string.app_name)
            }
            7 ->{
                val markCom: TextView = inflate.findViewById(R.id.tv_bottom)
                markCom.text = SystemInfo.getMarkText()
            }
            11 ->{
                // Type 11 shows the stored latitude and longitude, or "--" for both when either is
                // missing.
                val lat = PrefsUtils.getString("location_city_latitude")
                val lng = PrefsUtils.getString("location_city_longitude")
                if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) {
                    inflate.findViewById<TextView>(R.id.tv_v_location_left).text = "--"
                    inflate.findViewById<TextView>(R.id.tv_location_right2).text = "--"
                } else {
                    inflate.findViewById<TextView>(R.id.tv_v_location_left).text = lat.toString()
                    inflate.findViewById<TextView>(R.id.tv_location_right2).text = lng.toString()
                }
            }

        }

        return inflate
    }

    /**
     * 返回屏幕宽度（像素）
     */
    fun getScreenWidth(): Int {
        // Width of the default display in pixels, read through the activity's window manager.
        // initView sizes previewSize from it.
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }


    fun initHomeCameraView() {
        // Shows the camera controls again after a short delay
        CoroutineScope(Dispatchers.Main).launch {
            // Reached through resetCaptureState. After 200 ms on the main thread it shows the
            // capture controls again. With photoCount above 1, the watermark, position and mark
            // rows keep their visibility.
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

            if (isPreviewFrozen) {
                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility =
                    View.VISIBLE
            }


            requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility =  View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility =View.VISIBLE
            when (if (photoCount > 1) 1 else 0) {
                0 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE

                    requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE

                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun showCameraDialog(mode: Int, fromSettings: Boolean) {
        // With camera permission granted it only starts the camera. Otherwise a user not yet asked
        // gets PermissionDialog; confirming records is_home_camera and requests the permission.
        // Each answer stores mode in captureMode, then runs RefreshAction on a grant or lays out
        // the preview on a denial. A user asked before gets the settings tip dialog.
        if (RxPermissions(requireActivity()).isGranted(CAMERA)) {
            startCamera()
            return
        }

        val cameraAsked = PrefsUtils.getBoolean("is_home_camera")
        if (!cameraAsked) {
            if (cameraDialog == null) {
                cameraDialog = PermissionDialog(requireActivity())
            }
            cameraDialog!!.setListener(object : PermissionDialog.OnPermissionListener {
                override fun onConfirm() {
                    PrefsUtils.put("is_home_camera", true)
                    RxPermissions(requireActivity())
                        .requestEach(*getCameraPermissions())
                        .subscribe { permission: Permission ->
                            updateCameraMode(mode)
                            if (permission.granted) {
                                RefreshAction(this@HomeCameraFragment)()
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                applyLayoutForState()
                            } else {
                                applyLayoutForState()
                            }
                        }
                }
            })
            cameraDialog!!.show()
            cameraDialog!!.showTip(1)
        } else {
            if (RxPermissions(requireActivity()).isGranted(CAMERA)) {
                startCamera()
            } else {
                showCameraPermissionDialog()
            }
        }
    }

    // Finds a view of this fragment once and keeps it; findCachedViewById, getPreviewViewById and findViewById forward here.
    fun findCachedView(id: Int): View? {
        // A null lookup is not cached, so a view that is missing now is searched for again on the
        // next call.
        viewCache[id]?.let { return it }
        return view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    fun findCachedViewById(id: Int) = findCachedView(id)

    fun getPreviewViewById(id: Int) = findCachedView(id)

    fun findViewById(id: Int) = findCachedView(id)

    /**
     * Returns 0 when the preview has no display yet.
     */
    private fun getScreenRotation(): Int = findCachedView(R.id.home_camera_previewView)?.display?.rotation ?: 0

    // Lays the preview out for the current collage state once it is measured, and notes its display.
    private fun applyLayoutForState() {
        // -1 while the preview is not attached to a display, which no real displayId matches.
        previewDisplayId = findCachedView(R.id.home_camera_previewView)?.display?.displayId ?: -1
        updateCameraLayout()
    }

    // The proportion step: the new preview size, with the camera's ratio following its shape.
    fun applyPreviewSize(size: Size) {
        previewSize = size
        // The +1 absorbs rounding: 1080 × 1440 stays 4:3 because 1440 is not above about 1441.0,
        // while 1080 × 1920 becomes 16:9. The new aspectRatio only reaches the camera on the next
        // bindCamera.
        aspectRatio = (if (size.height > size.width * ratio4To3 + 1) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3).toDouble()
    }

    fun refreshCameraState() = bindCamera()

    fun refreshPreviewLayout() = updateCameraLayout()

    // Entering a burst leaves collage mode and makes the shutter start a capture sequence.
    fun refreshContinuousMode() {
        // CameraModeUiUpdater runs only while collage mode is on. captureMode 0 lets the shutter
        // decide again from photoCount.
        if (jigsawMode == 1) CameraModeUiUpdater(this)()
        captureMode = 0
    }

    // Countdown shot on/off.
    fun refreshMode() {
        // captureMode is reset so the shutter re-evaluates, and the button's selected state
        // mirrors the flag.
        isCountDown = !isCountDown
        captureMode = 0
        view?.findViewById<View>(R.id.home_camera_image_countdown)?.isSelected = isCountDown
    }

    fun toggleFlash() {
        // Worked: OFF becomes ON, ON becomes OFF, and any other value such as AUTO also becomes
        // ON. A live imageCapture changes at once; a null one is skipped, and the next bindCamera
        // picks up flashMode.
        flashMode = if (flashMode == ImageCapture.FLASH_MODE_ON) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON
        imageCapture?.flashMode = flashMode
        view?.findViewById<View>(R.id.home_camera_image_flash)?.isSelected = flashMode == ImageCapture.FLASH_MODE_ON
    }

    private fun startCaptureJob(job: Job) {
        // Only records the Job, which was launched before this call.
        captureJob = job
    }

    private fun finishCapture() {
        // Called after the last photo of a series. The cancel button does not go through here.
        captureMode = 0
        captureJob = null
    }

    private fun updateCameraMode(mode: Int) {
        // Stores the mode passed to showCameraDialog as the shutter state.
        captureMode = mode
    }

    // Static accessor forms the helper classes call the fragment through.
    companion object {
        /**
         * Stores collage on or off as 1 or 0 in jigsawMode.
         */
        fun setJigsawMode(fragment: HomeCameraFragment, on: Boolean) {
            fragment.jigsawMode = if (on) 1 else 0
        }

        fun isJigsawMode(fragment: HomeCameraFragment) = fragment.jigsawMode == 1

        fun setCaptureMode(fragment: HomeCameraFragment, mode: Int) {
            fragment.captureMode = mode
        }

        fun setPreviewMode(fragment: HomeCameraFragment, mode: Int) {
            // Sets layoutMode and layoutState together and starts at tile 0. updateCameraLayout
            // then inflates the collage again, dropping any filled tiles.
            fragment.layoutMode = mode
            fragment.layoutState = mode
            fragment.cameraMode = 0
            fragment.updateCameraLayout()
        }

        fun refreshCameraUi(fragment: HomeCameraFragment) = fragment.updateImageLayout()

        fun getMarkItem(fragment: HomeCameraFragment) = fragment.markItem

        fun setMarkMode(fragment: HomeCameraFragment, mode: TypeItem?) {
            fragment.markItem = mode
        }

        fun onLocationGranted(fragment: HomeCameraFragment) = fragment.showLocationLoading()

        fun refreshCamera(fragment: HomeCameraFragment) = fragment.startCamera()

        fun onPhotoSaved(fragment: HomeCameraFragment) = fragment.updateImageLayout()

        fun resetCaptureState(fragment: HomeCameraFragment) = fragment.initHomeCameraView()

        fun getPhotoMode(fragment: HomeCameraFragment) = fragment.layoutMode

        fun getInflatedView(fragment: HomeCameraFragment) = fragment.inflatedView

        /**
         * True once any shot has been saved into imageUri.
         */
        fun getPhotoSaved(fragment: HomeCameraFragment) = fragment.imageUri != null

        // Shows the photo in the given tile: an ImageView directly, a container through an image added to it.
        fun displayImage(fragment: HomeCameraFragment, uri: Uri?, target: View) {
            // A target that is not an ImageView must be a ViewGroup, or the cast fails. Each such
            // call adds another ImageView to that container.
            val image = target as? ImageView ?: ImageView(target.context).also { (target as ViewGroup).addView(it) }
            Glide.with(fragment).load(uri).into(image)
        }
    }
}
