package com.app.main.ui.camera

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.navigation.fragment.findNavController
import app.core.storage.prefs.AgreementPrefs
import com.bumptech.glide.Glide
import com.app.main.ui.base.BaseFragment
import com.xd.camera.sweetbud.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class HomeCameraFragment : BaseFragment(),CallBackInterface {

    private var imageCapture: ImageCapture? = null//拍照
    private var cameraProvider: ProcessCameraProvider? = null
    var imageUri: Uri? = null//图片地址
    private var camera: Camera? = null

    private  var cameraReady = false  // 相机初始化完成标志

    private var isPreviewFrozen = false

    private var cameraSelector: CameraSelector? = CameraSelector.DEFAULT_BACK_CAMERA

    private lateinit var cameraExecutor: ExecutorService

    private var previewSize: Size? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_camera
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        //启动预览显示页面
        requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).setOnClickListener {
            // The shutter only captures when the camera is bound and the preview is not frozen.
            // When not ready, the whole of initView runs again after 500 ms, but only if bndding
            // is non-null at that time.
            if (cameraReady && !isPreviewFrozen) {
                capturePhoto()
            } else if (!cameraReady) {
                // 相机未就绪时延迟重试
                Handler(Looper.getMainLooper()).postDelayed({
                    if(bndding!=null){
                        initView()
                    }

                }, 500)
            }
        }

        requireView().findViewById<ImageView>(R.id.home_camera_image_mine).setOnClickListener {
            findNavController().navigate(HomeCameraFragmentDirections.toMineFragment())
        }

        //切换摄像头
        requireView().findViewById<ImageView>(R.id.home_camera_image_switch).setOnClickListener {
            // Switching is ignored while frozen. Only the two default selectors are toggled, and
            // anything other than the back camera becomes the back camera.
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
            // aspectRatio holds the CameraX ratio constant as a double. Any value other than 4:3
            // becomes 4:3, and 4:3 becomes 16:9. callChange below reads the new value to pick the
            // preview size and rebind.
            val bn = aspectRatio != AspectRatio.RATIO_4_3.toDouble()
            aspectRatio = if (bn) AspectRatio.RATIO_4_3.toDouble() else AspectRatio.RATIO_16_9.toDouble()
            WriteReadEntityData.ee(callBackInterface = this@HomeCameraFragment)
        }

        // The executor must exist before any capture, since takePicture delivers its callback on
        // it. onDestroy also shuts it down.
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

        changeDateLine()

        startCamera()

        //重新拍摄
        requireView().findViewById<ImageView>(R.id.home_camera_image_return).setOnClickListener {
            // Retake sets layoutState back to 0, so the next photo uses the single-shot branch,
            // and isPreviewFrozen false re-enables shutter and switch. cameraMode is not reset
            // here.
            layoutState = 0
            isPreviewFrozen = false
            requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
            requireView().findViewById<PreviewView>(R.id.home_camera_previewView).apply {
                visibility = View.GONE  // 重置可见性
                layoutParams = layoutParams?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }as? ConstraintLayout.LayoutParams
            }
            requireView().findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.VISIBLE

            requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.GONE

        }

        //上传数据
        requireView().findViewById<ImageView>(R.id.home_camera_image_upload).setOnClickListener {
            findNavController().navigate(HomeCameraFragmentDirections.toFundingOptionsFragment())
        }
    }

    //取景界面相机
    @OptIn(ExperimentalGetImage::class)
    private fun bindCamera() {

        // Every rebind recomputes previewSize from aspectRatio and applies it as fixed pixel
        // sizes. A null size becomes 0 width and height.
        previewSize = calculatePreviewSize(aspectRatio)

        // 获取ConstraintLayout并设置尺寸
        requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).apply {
            layoutParams = layoutParams.apply {
                width = previewSize?.width ?: 0
                height = previewSize?.height ?: 0
            }
        }

        // previewLayoutParams is kept as a field because capturePhoto later resizes and moves this
        // same object for collage tiles.
        previewLayoutParams = FrameLayout.LayoutParams(
            previewSize?.width ?: 0,
            previewSize?.height ?: 0
        )

        // Only the width follows the preview here; the height keeps its value from the layout.
        requireView().findViewById<LinearLayout>(R.id.home_camera_preview_linearall).apply {
            layoutParams = layoutParams.apply {
                width = previewSize?.width ?: 0
            }
        }

        // 查找PreviewView并设置固定尺寸
        requireView().findViewById<PreviewView>(R.id.home_camera_previewView).apply {
            layoutParams = previewLayoutParams
        }

        // This runs again after previewSize is set, so imLine can be sized from it.
        changeDateLine()

        try {
            // The try only covers getInstance and addListener. An exception thrown inside the
            // listener, including from get() or bindToLifecycle, is not caught here.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder()
                    .setTargetAspectRatio(
                        when(aspectRatio) {
                            // This maps the stored double back to the CameraX constant. Any other
                            // value falls back to 4:3, the same as for ImageCapture below.
                            AspectRatio.RATIO_4_3.toDouble() -> AspectRatio.RATIO_4_3
                            AspectRatio.RATIO_16_9.toDouble() -> AspectRatio.RATIO_16_9
                            else -> AspectRatio.RATIO_4_3 // 默认值
                        }
                    )
                    .build()
                preview.setSurfaceProvider(
                    requireActivity().findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider
                )

                // The first bind attaches only the preview. The rebind at the end of this block
                // adds imageCapture with the same selector and preview, and its Camera handle is
                // the one kept.
                cameraProvider?.bindToLifecycle(this, cameraSelector!!, preview)

                // cameraReady is set before imageCapture exists, but the whole listener runs on
                // the main executor. A shutter click, also on the main thread, cannot run between
                // this line and the bind below, so capturePhoto sees a non-null imageCapture.
                cameraReady = true  // 标记初始化完成
                imageCapture = ImageCapture.Builder()
                    .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    .setTargetAspectRatio(
                        when(aspectRatio) {
                            AspectRatio.RATIO_4_3.toDouble() -> AspectRatio.RATIO_4_3
                            AspectRatio.RATIO_16_9.toDouble() -> AspectRatio.RATIO_16_9
                            else -> AspectRatio.RATIO_4_3 // 默认值
                        }
                    )
                    .build()
                camera = cameraProvider?.bindToLifecycle(this, cameraSelector!!, preview, imageCapture)
            }, ContextCompat.getMainExecutor(requireContext()))
        } catch (e: Exception) {
            // A failure is only logged. cameraReady stays false, so the shutter keeps taking the
            // delayed retry path.
            Log.d("Ccc", "bindCamera: ${e.message}")
        }
    }

    //开启相机
    private fun startCamera() {
        // The flag is cleared so that shutter presses during binding take the retry path.
        cameraReady = false  // 重置初始化状态
        bindCamera()
        bindingBack()
    }

    //摄像头按键监听
    private fun bindingBack(){
        // startTime is taken once, when the key is bound, not per press, so `second` is the time
        // since bindingBack ran, in seconds. Example: a press 1500 ms after binding gives 1.5.
        // That is compared with the AgreementPrefs value as a double: below it the camera is
        // switched, otherwise the shutter button is clicked.
        val startTime = System.currentTimeMillis()
        // bndding must be non-null here. The key action is the package name plus
        // ".BndActionVolumeDown".
        bndding!!.volumeDown.bindKey("${requireContext().packageName}.BndActionVolumeDown") {
            if (!isPreviewFrozen) {  // 只有在非冻结状态才响应
                val second = (System.currentTimeMillis() - startTime) / 1000.0
                if (second < AgreementPrefs.getInstance()!!.双击灵敏度区间(300, 500).toDouble()) {
                    cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    } else {
                        CameraSelector.DEFAULT_BACK_CAMERA
                    }
                    bindCamera()
                } else {
                    // Going through performClick applies the same ready and frozen checks as a tap
                    // on the shutter.
                    requireView().findViewById<ImageView>(R.id.home_camera_image_take_picture).performClick()
                }
            }
        }
    }

    private var countDownTimer: CountDownTimer? = null

    //取景拍照
    fun capturePhoto() {
        // This throws if the capture use case was never built. The shutter listener only calls
        // here after cameraReady, which is set in the same main-thread block that builds
        // imageCapture.
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metada = ImageCapture.Metadata().also {
            // Both cameras read the same "camera_mirror" key, inverted, with different defaults.
            // When the key is unset, back shots are not flipped and front shots are. Once it is
            // stored, both cameras follow the same stored value.
            it.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                !AgreementPrefs.getInstance()!!.getBoolean("camera_mirror", true)
            } else {
                !AgreementPrefs.getInstance()!!.getBoolean("camera_mirror", false)
            }
        }


        // Names have millisecond resolution. Two captures in the same millisecond get the same
        // name, and the existing file is reused: createNewFile returns false, but exists() is
        // still true.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")//文件名
        val path = requireActivity().getExternalCacheDir()
        // With no external cache directory available, nothing is captured and nothing is shown to
        // the user.
        if (path != null && path.exists() && path.isDirectory) {
            val fila = File(path.absolutePath + String.format("/%s.jpg", sdf.format(System.currentTimeMillis())))
            // createNewFile may throw IOException, which is not caught in this method.
            fila.createNewFile()
            if (fila.exists()) {
                val options = ImageCapture.OutputFileOptions.Builder(fila)
                    .setMetadata(metada)
                    .build()
                // The callback runs on cameraExecutor, a background thread, so all view changes
                // below are posted with runOnUiThread.
                imageCapture.takePicture(
                    options,
                    cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {

                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            // savedUri can be null for a File output, so the Uri of the file
                            // created above is used instead.
                            imageUri = output.savedUri ?: fila.toUri()
                            requireActivity().runOnUiThread {
                                // 隐藏原始布局
                                requireView().findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.home_camera_preview_all).visibility = View.GONE
                                // layoutState picks the screen layout after a shot. 0 shows the
                                // single photo full screen and hides all capture controls. 1 to 6
                                // are collage layouts: the photo just taken goes into one tile of
                                // shotContainer, and the preview is resized and moved through
                                // previewLayoutParams to the next tile.
                                when (layoutState) {
                                    0 -> {
                                        layoutState = 1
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
                                    1 -> {
                                        layoutState = 3
                                        // previewLayoutParams is the same object assigned to the
                                        // PreviewView in bindCamera, so these writes change the
                                        // view's params in place. previewSize must be set or `!!`
                                        // throws. Example with 1920x1080: two tiles of 1920x540,
                                        // the second at topMargin 540.
                                        previewLayoutParams?.width=previewSize!!.width
                                        previewLayoutParams?.height=previewSize!!.height/2

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        // cameraMode is the index of the tile being filled in this
                                        // layout. It advances by one per shot. On the last tile it
                                        // wraps to 0, shows upload, and hides the shutter, switch
                                        // button and preview.
                                        when(cameraMode){
                                            0 -> {
                                                cameraMode = 1
                                                previewLayoutParams?.topMargin=previewSize!!.height/2
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(2131231616) as ImageView)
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
                                                previewLayoutParams?.gravity=Gravity.TOP
                                                previewLayoutParams?.topMargin=0
                                            }
                                        }
                                    }
                                    2 -> {
                                        layoutState = 3
                                        // Four quadrants. With 1920x1080 each tile is 960x540.
                                        // Gravity and topMargin step through top-right,
                                        // bottom-left and bottom-right.
                                        previewLayoutParams?.width=previewSize!!.width/2
                                        previewLayoutParams?.height=previewSize!!.height/2

                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE

                                        when(cameraMode){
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
                                            3 -> {
                                                cameraMode = 0
                                                Glide.with(this@HomeCameraFragment).load(imageUri).
                                                into(shotContainer?.findViewById<ImageView>(2131231632) as ImageView)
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
                                    3 -> {
                                        layoutState = 3
                                        // Two side-by-side tiles of half width and full height.
                                        // Example: 960x1080 for 1920x1080, with gravity switching
                                        // from END back to START.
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
                                                into(shotContainer?.findViewById<ImageView>(2131231627) as ImageView)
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
                                    4 -> {
                                        layoutState = 3
                                        previewLayoutParams?.width=previewSize!!.width
                                        // Three stacked rows. With 1920x1080 each row is 1920x360,
                                        // with topMargin 360 and then 720.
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
                                                // Integer division runs before the multiply. For
                                                // height 1000 this gives 333*2 = 666, not 667.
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
                                                into(shotContainer?.findViewById<ImageView>(2131231614) as ImageView)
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
                                    5 -> {
                                        layoutState = 3
                                        requireView().findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                        when(cameraMode){
                                            0 -> {
                                                // Here the params are reassigned to the PreviewView
                                                // explicitly, so the half-size tile takes effect
                                                // before gravity and margin are changed.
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
                                                into(shotContainer?.findViewById<ImageView>(2131231610) as ImageView)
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
                                                // The last tile of this layout restores a
                                                // full-width, half-height preview at the top and
                                                // reassigns it to the PreviewView.
                                                previewLayoutParams?.width=previewSize!!.width
                                                previewLayoutParams?.height=previewSize!!.height/2
                                                requireView().findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams=previewLayoutParams
                                            }
                                        }
                                    }
                                    6 -> {
                                        layoutState = 3
                                        // Six tiles of half width and third height. With 1920x1080
                                        // each is 960x360, and topMargin goes 0, 360, 360, 720,
                                        // 720.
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
                                                into(shotContainer?.findViewById<ImageView>(2131231624) as ImageView)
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

                        // Errors are only printed. The layout stays as it was, and the file
                        // created above remains in the cache directory.
                        override fun onError(exception: ImageCaptureException) {
                            exception.printStackTrace()
                        }

                    })
            }
        }
    }

    private var layoutState = 0

    private var cameraMode = 0
    
    @SuppressLint("MissingInflatedId", "SetTextI18n")
    private fun changeDateLine(){
        // Overlay flags are read from bndding. "camera_line" shows the mark view and the grid
        // image; otherwise both are hidden.
        if (bndding!!.getBoolean("camera_line", false)) {
            requireView().findViewById<CircleAndDateView>(R.id.home_camera_mark).let { markView ->
                markView.context=requireActivity()
                markView.visibility = View.VISIBLE
                val setResult = bndding!!.getString("device_setting")
                setResult.execute {
                    // On failure a toast is shown and the mark view keeps its previous list.
                    if (it.isFailure) {
                        Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        it.getOrNull()?.let {result->
                            val list = result.split("\n")
                            val lines = arrayOfNulls<DataLine?>(list.size)
                            for (i in list.indices) {
                                // Each line must look like "key: value": a key without spaces, a
                                // colon, then one whitespace character. "Model: X1" gives
                                // DataLine("Model", "X1"). Lines that do not match leave nulls,
                                // which are dropped before setList.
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
                val params = layoutParams as? ConstraintLayout.LayoutParams
                params?.apply {
                    // The grid image is 70% of the preview in each direction: 1920x1080 gives
                    // 1344x756. previewSize must be set first, or `!!` throws.
                    width = (previewSize!!.width * 0.7).toInt()
                    height = (previewSize!!.height * 0.7).toInt()
                }
            }
        } else {
            requireView().findViewById<CircleAndDateView>(R.id.home_camera_mark).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imLine).visibility = View.GONE
        }
        // When "camera_position" is on, the location row is shown with fixed placeholder text.
        if (bndding!!.getBoolean("camera_position", false)) {
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_weizhi).text="暂无位置信息"
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
        }
    }

    /**
     * In 4:3 the ll_shuiyin row is hidden. In 16:9 changeDateLine reruns with the 1920x1080 size
     * before bindCamera recomputes previewSize from aspectRatio.
     */
    override fun callChange() {
        if (aspectRatio == AspectRatio.RATIO_4_3.toDouble()) {
            previewSize="1600x1200".toSize()
            requireView().findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.drawable.tx)
        } else {
            previewSize="1920x1080".toSize()
            changeDateLine()
            requireView().findViewById<ImageView>(R.id.home_camera_image_proportion).setImageResource(R.drawable.tx4)
        }
        bindCamera()
    }

    /**
     * 0.0 equals AspectRatio.RATIO_4_3 (0) as a double, so the fragment starts in 4:3.
     */
    private var aspectRatio =  0.0

    private var previewLayoutParams: FrameLayout.LayoutParams? = null

    // 拼图图片所在的布局
    private var shotContainer: View? = null

    /**
     * unbindAll releases the camera use cases before the executor stops. shutdownNow drops capture
     * callbacks still queued on it. If initView never ran, the lateinit executor throws; that is
     * caught here, so super.onDestroy always runs.
     */
    @SuppressLint("CheckResult")
    override fun onDestroy() {
        try {
            cameraProvider?.unbindAll()
            cameraExecutor.shutdownNow()
        } catch (e: Exception) {
            Log.d("Ccc", "onDestroy: ${e.message}")
        }
        super.onDestroy()
    }
}
