package com.app.main.ui.camera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.lib.util.Constants
import com.app.lib.util.PrefsStore
import app.core.utils.ViewClickHelper
import com.app.main.ui.base.BaseFragment
import com.checker.lib.PermissionChecker
import com.permission.lib.util.PermissionUtils
import com.popup.lib.util.CameraDialog
import camera.ui.common.dialog.FilterPopupWindow
import com.preview.lib.util.camera.CameraController
import com.umeng.analytics.MobclickAgent
import com.xd.camera.sweetbud.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 相机预览
 */
class HomeCameraFragment : BaseFragment() {
    /**
     * Mode for the shutter button: 1 makes the next tap call takePicture(), and any other value
     * makes the tap switch to 2 and hide the normal controls. Cancel, the jigsaw reset and a
     * successful upload all set it back to 0.
     */
    private var cameraMode = 0
    /**
     * Bound to the main looper, so the delayed album read in the upload handler runs on the UI
     * thread, where it can touch views and navigate.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var displayRotation = 0
    private var imageCapture: ImageCapture? = null
    private var savedUri: Uri? = null
    private var cameraDialog: CameraDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var filterPopup: FilterPopupWindow? = null
    private var cameraController: CameraController? = null
    private var captureJob: Job? = null
    private var cameraExecutor: ExecutorService? = null
    private var preview: Preview? = null
    private var isFrontCamera: Boolean = false
    private var isPreviewFrozen: Boolean = false
    private var cameraSelector: CameraSelector? = null
    private var aspectRatio = 0.0
    private var screenRatio = 0.0
    private var previewSize: android.util.Size? = null
    private var displayMode: Int = 0

    private lateinit var previewLayoutParams: FrameLayout.LayoutParams
    /**
     * Registered in initView. It re-lays out the preview and the hand tutorial whenever the
     * display reports a change, such as a rotation.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {

        }

        override fun onDisplayRemoved(displayId: Int) {

        }

        override fun onDisplayChanged(displayId: Int) {
            // The rotation is read again only when it differs from the cached value.
            if (getScreenRotation() != displayRotation) {
                displayRotation = getScreenRotation()
            }
            // This runs on every display change, even when the rotation is unchanged. A
            // displayMode of 1 set by the switch or jigsaw buttons is therefore replaced by the
            // rotation value here.
            displayMode = displayRotation
            updateCameraLayout()
            updateHandAnimation()
        }
    }

    /**
     * Needed because drawables are loaded with resources.getDrawable(id, null) instead of a compat
     * loader.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {


        // 设置背景图
        ScreenUtils.initLayout(requireActivity(), requireView().findViewById(R.id.home_camera_ll_bg))

        // Width is the screen width and height is aspectRatio times that width. For example, 1080
        // px wide at 4/3 gives Size(1080, 1440). The height is truncated by toInt().
        previewSize = Size(getScreenWidth(), (aspectRatio * getScreenWidth()).toInt())

        // One worker thread, so camera tasks submitted here run one at a time and in order.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A null handler makes the callbacks arrive on the calling thread's looper, which here is
        // the main thread. That lets the listener update views directly.
        displayManager.registerDisplayListener(displayListener, null)

        // 延迟调整预览显示尺寸
        val previewView = requireView().findViewById<PreviewView>(R.id.home_camera_previewView)
        // Posted so the layout pass runs after the view has been measured. A direct call here
        // would see zero width and height.
        previewView.post { applyLayoutForState() }

        // 显示layout
        updateCameraLayout()

        // The cast requires the PreviewView's parent to be a FrameLayout. Any other parent type
        // throws ClassCastException here.
        previewLayoutParams = previewView.layoutParams as FrameLayout.LayoutParams

        // 启用教程动画
        updateHandAnimation()

        // The analytics event is logged on every tap. Navigation to settings happens only inside
        // the permission callback.
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_mine),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    MobclickAgent.onEvent(requireActivity(), "setting")
                    PermissionUtils.requestPermissions(requireActivity()) {
                        findNavControl().navigate(R.id.action_fragment_home_Setting)
                    }
                }
            })


        // 切换比例
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_proportion), 100,
            object : ViewClickHelper.ClickListener {
                // Without camera permission this only asks for it. With permission, the lens flip
                // and the popup happen only when filterPopup exists.
                override fun onClick() {
                    if (PermissionChecker(this@HomeCameraFragment).hasPermission(android.Manifest.permission.CAMERA)) {
                        PermissionUtils.requestPermissions(requireActivity()) {
                            if (filterPopup != null) {
                                setLensFacing(!isPreviewFrozen)
                                filterPopup?.showBelow(requireView().findViewById(R.id.home_camera_image_proportion))
                                filterPopup?.selectOption(isPreviewFrozen)

                            }
                        }
                    } else {
                        // 没有相机权限
                        requestCameraPermission(0, true)
                    }

                }

            })

        // 切换前后置摄像头
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_switch),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    // displayMode is set before updateCameraLayout() so the new layout uses it.
                    if (PermissionChecker(requireActivity()).hasPermission(android.Manifest.permission.CAMERA)) {
                        PermissionUtils.requestPermissions(requireActivity()) {
                            setLensFacing(!isPreviewFrozen)
                            displayMode = 1
                            updateCameraLayout()
                        }
                    } else {
                        // 没有相机权限
                        requestCameraPermission(0, true)
                    }
                }

            })

        // 拼图
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_jigsaw),
            500,
            object : ViewClickHelper.ClickListener {
                // When the continuous-shot tip is visible, this tap only exits continuous mode and
                // restores the normal controls. Otherwise it sets displayMode to 1 and re-lays
                // out.
                override fun onClick() {
                    if (PermissionChecker(requireActivity()).hasPermission(android.Manifest.permission.CAMERA)) {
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
                                            // setCompoundDrawables draws nothing unless the
                                            // drawable already has bounds, so they are set to its
                                            // minimum size here.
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
                                // The shutter button goes back to its default path, so the next
                                // tap enters mode 2 instead of calling takePicture().
                                cameraMode = 0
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
                                // Re-laid out after the visibility changes so the new layout sees
                                // the restored views.
                                updateCameraLayout()
                            } else {

                                displayMode = 1
                                updateCameraLayout()
                            }
                        }
                    } else {
                        // 没有相机权限
                        requestCameraPermission(0, true)

                    }

                }

            })

        // 将九宫格切换回之前的模式
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_jigsaw_return),
            object : ViewClickHelper.ClickListener {
                // Resets shot count, jigsaw mode, icons and overlay views, and then rebinds the
                // camera.
                override fun onClick() {
                    //切换回原相机
                    setLensFacing(!isFrontCamera)
                    // One shot per capture again.
                    shotCount = 1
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
                    // Cleared before the views are restored and the camera is rebound.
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

                    // Called last, once the mode fields and views have been reset.
                    rebindCamera()
                }

            })

        // 切换规格
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_palaces),
            object : ViewClickHelper.ClickListener {
                // Unlike the proportion button, this one does no permission check. The popup is
                // shown only when it exists.
                override fun onClick() {
                    if (filterPopup != null) {
                        filterPopup?.showBelow(requireView().findViewById(R.id.home_camera_image_palaces))
                        filterPopup?.selectOption(isPreviewFrozen)
                    }
                }

            })

        // 点击拍摄
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_take_picture), 1000,
            object : ViewClickHelper.ClickListener {
                // With camera permission, mode 1 takes a picture directly. Any other mode enters
                // capture mode 2: the main controls are hidden, only the cancel button is shown,
                // and captureHelper is initialised.
                override fun onClick() {
                    if (PermissionChecker(requireActivity()).hasPermission(android.Manifest.permission.CAMERA)) {
                        if (cameraMode == 1) {
                            takePicture()
                        } else {
                            cameraMode = 2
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
                            // cancel button visible.
                            captureHelper.initData()
                        }
                    } else {
                        // 没有相机权限
                        requestCameraPermission(0, true)
                    }
                }

            })

        // 取消拍摄
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_cancel),
            object : ViewClickHelper.ClickListener {
                // The view cache and the capture job are cleared first. The mode reset and
                // navigation follow 100 ms later on the main thread.
                override fun onClick() {
                    captureHelper.clearViewCache()
                    if (captureJob != null) {
                        captureJob?.cancel()
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(100)
                        cameraMode = 0
                        cameraController?.clearViewCache()
                        // Nulled so the later ?. calls on it do nothing until a new controller is
                        // assigned.
                        cameraController = null
                        nkback()
                    }
                }

            })

        // 控制呈现连续按钮效果
        ViewClickHelper.bindClickWithInterval(
            requireView().findViewById(R.id.home_camera_image_continuous),
            500,
            object : ViewClickHelper.ClickListener {
                // The dialog is shown only from the storage-access callback. If cameraDialog is
                // null, nothing is shown.
                override fun onClick() {
                    // 直接使用，不校验是否具备权限，权限问题交给PermissionUtils中处理
                    PermissionUtils.requestStorageAccess(requireActivity(), "isHomeCamera_picture") {
                        cameraDialog?.show()
                    }
                }

            })

        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_tip_close),
            object : ViewClickHelper.ClickListener {
                // Leaves continuous mode: one shot per capture, the default icon, the tip hidden,
                // and watermark, location and mark shown again. cameraMode is not changed here.
                override fun onClick() {
                    //关闭连续按钮，回到原始
                    shotCount = 1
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

        //返回
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_return),
            object : ViewClickHelper.ClickListener {
                // The captured image is cleared before the preview is restored.
                override fun onClick() {
                    clearCapturedImage()
                    restorePreview()
                }

            })
        //上传图片
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_upload),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    // 直接使用，不校验是否具备权限，权限问题交给PermissionUtils中处理
                    PermissionUtils.requestStorageAccess(requireActivity(), "isHomeCamera_picture") {
                        // Runs 1 s after storage access is granted, on the main looper. The latest
                        // HEIF thumbnail is tried first, then any latest thumbnail. If neither
                        // exists, nothing happens.
                        handler.postDelayed({
                            var image = Album.getLatestThumbnailHeif(500, requireContext())
                            if (null == image) {
                                image = Album.getLatestThumbnail(500, requireContext())
                            }
                            if (image == null) {
                            } else {
                                // 先保存，再显示，需要尺寸
                                var newImage = Album.cropImage(
                                    ImageTools.getImageByCopy(requireContext(), image.width),
                                    getScreenWidth(),
                                    (screenRatio * getScreenWidth()).toInt()
                                )
                                // Crop size is the screen width by screenRatio times the width.
                                // For example, 1080 px at 1.5 gives 1080 × 1620. Navigation to the
                                // template screen happens only when the crop returns a bitmap.
                                if (newImage != null) {
                                    // The mode is reset and nkback() runs before the template
                                    // screen is opened.
                                    cameraMode = 0
                                    nkback()
                                    findNavControl().navigate(
                                        R.id.action_fragment_home_Camera_to_Template,
                                        Bundle().apply { this.putParcelable(NKConstants.KEY_PICTURE, newImage) })
                                }
                            }
                        }, 1000)
                    }
                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_mhl),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    effectType = 1
                    onModeSelected(effectType)
                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_bmfg),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    effectType = 8
                    onModeSelected(effectType)
                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_tietu),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    effectType = 14
                    onModeSelected(effectType)

                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_nlbh),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    effectType = 4
                    onModeSelected(effectType)

                }

            })
        // 选择特效
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_lzpxf),
            object : ViewClickHelper.ClickListener {
                // Besides selecting the effect, this stores the cleanHand preference and marks the
                // camera as not ready.
                override fun onClick() {
                    effectType = 2
                    onModeSelected(effectType)
                    //设置清除指纹
                    PrefsStore.getInstance().put("cleanHand", Constants.cleanHand)
                    setCameraReady(false)
                }

            })
        //切图
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.home_camera_image_Cropping),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    PermissionUtils.requestPermissions(requireActivity()) {
                        // Cropping runs only inside the permission callback and only when
                        // captureHelper is non-null.
                        if (captureHelper != null)
                            thumbBitmap(captureHelper!!.mCrop)
                    }
                }

            })

        /** 点击事件 - 弹框处理 **/
        //水印
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.ll_shuiyin),
            object : ViewClickHelper.ClickListener {
                // When the returned bundle holds a bitmap, it is replaced by the watermarked
                // result.
                override fun onClick() {
                    PermissionUtils.requestPermissions(requireActivity()) {
                        jcsz(ImageTools.filepath, true,
                            doFunction = {
                                //保存至编辑界面
                                val tempBitmap = it.getParcelable<Bitmap>(NKConstants.KEY_PICTURE)
                                if (tempBitmap != null) {
                                    // Set to true only when the watermark call returns a non-null
                                    // bitmap. The bundle carries this flag under KEY_PICTURE_TEMP.
                                    var clearCacheTemp = false
                                    it.putParcelable(
                                        NKConstants.KEY_PICTURE,
                                        CameraImageUtils.addTextWatermarkSignImage(
                                            ImageTools.filepath,
                                            tempBitmap,
                                            "www.camera.example"
                                        ).apply {
                                            if (this != null) clearCacheTemp = true
                                        }
                                    )
                                    it.putBoolean(
                                        NKConstants.KEY_PICTURE_TEMP,
                                        clearCacheTemp
                                    )
                                }
                            })
                    }
                }

            })
        // The location stamp goes through the same jcsz path as the watermark, with
        // addLoactionTemp handling the result bundle.
        ViewClickHelper.bindClick(
            requireView().findViewById(R.id.ll_weizhi_nom),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    //位置
                    PermissionUtils.requestPermissions(requireActivity()) {
                        jcsz(ImageTools.filepath, true,
                            doFunction = { addLoactionTemp(it) })
                    }
                }

            })


        // Called last, after every click listener and the display listener are in place.
        setupCamera(true)
    }

}
