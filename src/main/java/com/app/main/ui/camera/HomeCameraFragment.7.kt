package com.app.main.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.valbeto.fhdjdje.model.CityLocation
import com.app.main.ui.base.BaseFragment
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.ralritec.cbvbbf.markpicker.MarkPickerDialog
import com.xd.camera.sweetbud.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import app.core.common.utils.AlbumUtils
import app.core.common.utils.Ids
import app.core.utils.LocationHelper
import app.core.common.utils.PermissionUtils
import app.core.common.utils.PrefsUtils
import app.core.common.utils.SharedPrefs
import app.core.common.utils.ToastUtils
import app.data.common.model.mark.MarkTemplate
import app.widget.common.dialog.Cancel
import app.widget.common.dialog.LocationTipDialog
import camera.ui.common.dialog.PermissionTipDialog

class HomeCameraFragment : BaseFragment() {

    /**
     * Lazy and built with requireContext(), so the first access must come after the fragment is
     * attached or it throws.
     */
    val displayManager by lazy { requireContext().getSystemService(DisplayManager::class.java) }

    val handGuideKey by lazy { Ids.value() }
    private var displayRotation = 0
    private var cameraMode = 0
    private var bottomDialog: PermissionTipDialog? = null
    private var uri: Uri? = null
    private var locationDialog: LocationTipDialog? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var isReady = false
    private var currentMark: MarkTemplate? = null
    private var markPickerDialog: MarkPickerDialog? = null
    private var contentView: View? = null
    private var isPreviewFrozen = false

    fun showLocationLoading() {
        view?.findViewById<LinearLayout>(R.id.ll_weizhi_nom)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.pb_weizhi_progress)?.visibility = View.VISIBLE

        // Every view lookup here goes through view?, so a result that arrives after the view is
        // destroyed skips the UI changes but still writes the prefs.
        LocationHelper.getInstance().setCallback(object : LocationHelper.LocationCallback {
            override fun onLocated(bean: CityLocation) {
                view?.findViewById<LinearLayout>(R.id.ll_weizhi_nom)?.visibility =
                    View.VISIBLE
                view?.findViewById<ProgressBar>(R.id.pb_weizhi_progress)?.visibility =
                    View.GONE
                // Only state 1 counts as a fix. Any other state shows one of three toasts, chosen
                // by the location-enabled and permission checks.
                when(bean.state){
                    1 ->{
                        if(!bean.aoiName.isNullOrEmpty()){
                            // Stored as "city·aoiName", with the district used when aoiName is
                            // null or empty. For example, city "A", aoiName "", district "B" gives
                            // "A·B".
                            PrefsUtils.put("location_city_aoiname",bean.city + "·" + bean.aoiName)
                        }else{
                            PrefsUtils.put("location_city_aoiname",bean.city + "·" + bean.district)
                        }
                        PrefsUtils.put("location_city_latitude",bean.latitude.toString())
                        PrefsUtils.put("location_city_longitude",bean.longitude.toString())
                        // The picker is cleared first, then the open dialog, if there is one, is
                        // refreshed so it reads the new prefs.
                        clearMarkPicker()
                        markPickerDialog?.apply {
                            refresh()
                        }
                    }
                    else ->{
                        if(isLocationEnabled()){
                            if(isLocationPermissionDenied()){
                                ToastUtils.showToast("定位失败")
                            }else {
                                ToastUtils.showToast("请打开系统定位开关");
                            }
                        }else {
                            ToastUtils.showToast("请连接网络");
                        }
                    }
                }
            }
        })
    }

    // ==================== 权限与UI辅助 ====================

    fun showCameraPermissionDialog() {
        // bottomDialog is shared with showStoragePermissionDialog. Its constructor type comes from
        // whichever method ran first, so showTip sets the tip on each call. The listener is
        // replaced every time.
        if (bottomDialog == null) {
            bottomDialog = PermissionTipDialog(requireActivity(), 3)
        }
        bottomDialog!!.apply {
            setListener(object : PermissionTipDialog.OnPermissionListener {
                override fun cancel() {
                    // Clearing this flag makes the next onMarkClick show the first-time location
                    // prompt again instead of this settings dialog.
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


    fun saveBitmapToGallery(fileName: String, bitmap: Bitmap) {

        // fileName names a folder under DCIM, not the image. If the folder is missing and mkdirs
        // fails, nothing is saved.
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + fileName
        val folder_file = File(folder)
        val success = folder_file.exists() && folder_file.isDirectory
        if (success || folder_file.mkdirs()) {

            try {
                // createTempFile adds a unique part, as in IMG_<random>.png, so repeated saves
                // never overwrite each other.
                val imageFile = File.createTempFile("IMG_", ".png", folder_file)
                val fos = FileOutputStream(imageFile)
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
                // The gallery is refreshed only after the stream is flushed and closed, so it sees
                // the whole file.
                AlbumUtils.refreshAlbum(requireActivity().applicationContext, imageFile)
            } catch (e: IOException) {
            }
        }
    }

    fun showStoragePermissionDialog() {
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

    fun updateHandAnimation(show: Boolean) {
        if (show) {
            val saved = SharedPrefs.instance.getString("cleanHand", "")
            // The hand animation plays only while the stored "cleanHand" value differs from
            // Ids.value(). Whenever it is hidden, it is also paused.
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
        if (displayRotation > 1) {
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
        // A missing view counts as GONE, so without a current mark or a visible mark container the
        // Cancel dialog opens.
        if (currentMark != null && (view?.findViewById<FrameLayout>(R.id.home_camera_mark)?.visibility ?: View.GONE) == View.VISIBLE) {
            // 有定位权限
            if (hasLocationPermissions()) {
                showLocationLoading()
                return
            } else {
                // The flag is true only after the first-time prompt was confirmed. If permission
                // is still missing, the user is sent to the settings dialog.
                if (PrefsUtils.getBoolean("is_request_location")) {
                    if (hasLocationPermissions()) {
                        showLocationLoading()
                    } else {
                        showCameraPermissionDialog()
                    }
                } else {
                    // 首次请求定位
                    if (locationDialog == null) {
                        locationDialog = LocationTipDialog(requireActivity())
                    }
                    val dialog = locationDialog!!
                    // The dialog is reused across clicks and gets a new listener each time. The
                    // flag is set before requesting, so later clicks take the branch above.
                    dialog.setListener(object : LocationTipDialog.OnConfirmListener {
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
            Cancel(requireActivity()).show()
        }
    }

    fun onTabSelected(position: Int) {
        // Positions below 12, negatives included, open the detail page. Twelve and above open
        // ImagePickerActivity with type 14.
        if (position < 12) {
            openDetailPage(position)
        } else {
            val intent = Intent(requireActivity(), ImagePickerActivity::class.java)
            intent.putExtra("type", 14)
            startActivity(intent)
        }
    }

}
