package com.app.main.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.app.main.ui.base.BaseFragment
import com.app.camera.ui.home.effect.FunctionalDisplayActivity
import com.ralritec.cbvbbf.markpicker.MarkPickerDialog
import com.xd.camera.sweetbud.R
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import com.app.core.utils.ToastUtils
import com.app.core.utils.PrefsUtils
import com.app.core.utils.SystemInfo
import app.permission.PermissionUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.watermark.template.data.model.TypeItem
import com.widget.dialog.bottom.BottomDialog
import io.reactivex.functions.Consumer

class HomeCameraFragment : BaseFragment() {

    private var cameraExecutor: ExecutorService? = null
    private var imageCapture2: TypeItem? = null
    private val handler = Handler(Looper.getMainLooper())
    private var bottomDialog: BottomDialog? = null
    private var cameraReady = false
    private var markPickerDialog: MarkPickerDialog? = null

    /**
     * 保存截图（带水印）
     */
    //保存每个页面的布局（分别绘制到两个 Bitmap 上进行处理）
    private fun saveSnapshot(photoUri: Uri, targetView: View?) {
        // Any failure in this block is swallowed, so the toast and the view refresh only run when
        // every step before them succeeded.
        try {
            // 第一个 Bitmap 用于实时取景区域
            val cameraBitmap = Bitmap.createBitmap(targetView?.width ?: 0, targetView?.height ?: 0, Bitmap.Config.ARGB_8888)
            val cameraCanvas = Canvas(cameraBitmap)
            targetView?.draw(cameraCanvas)

            // 第二个 Bitmap 用于水印（home_camera_mark）
            val markView = requireView().findViewById<FrameLayout>(R.id.home_camera_mark)
            if (markView.visibility == View.VISIBLE) {
                // The mark layer is sized to targetView and drawn at 0,0, so the watermark lines
                // up only if both views share the same origin.
                val markBitmap = Bitmap.createBitmap(targetView?.width ?: 0, targetView?.height ?: 0, Bitmap.Config.ARGB_8888)
                val markCanvas = Canvas(markBitmap)

                val markcieWe = requireView().findViewById<FrameLayout>(R.id.home_camera_mark)
                markcieWe?.draw(markCanvas) // 绘制 markView

                // 将水印 Bitmap 绘制到相机 Bitmap 上
                //后续如果有新的层的话就在这里修改
                cameraCanvas.drawBitmap(markBitmap, 0f, 0f, null)
            }

            // ✅ 这里是保存逻辑
            if (cameraBitmap != null) {
                try {
                    val context = requireActivity()
                    val packageManager = context.packageManager
                    val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                    // The label must be a String; any other CharSequence throws here and the outer
                    // catch drops the save.
                    val appName = packageManager.getApplicationLabel(applicationInfo) as String

                    // 保存到相册的具体逻辑（Android 版本兼容）
                    if (android.os.Build.VERSION.SDK_INT < 29) {
                        saveBitmapToGallery(appName, cameraBitmap)
                    } else {
                        saveImageToGallery(requireActivity(), appName, cameraBitmap)
                    }

                    // 回收内存
                    if (!cameraBitmap.isRecycled) {
                        cameraBitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            // ✅ 保存图片后，提示用户并刷新界面
            ToastUtils.showShort("已保存到相册")
            updateImageLayout()
            initHomeCameraView()

        } catch (e: Exception) {
            // 截图保存失败时忽略
        }
    }


    /**
     * 请求定位权限并启动流程
     */
    @SuppressLint("CheckResult")
    private fun requestLocationPermissions() {
        RxPermissions(this@HomeCameraFragment)
            .おжおおжжжお( Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission?) {

                    // The flag is stored before the grant check, so it is set whether the
                    // permission was granted or denied.
                    PrefsUtils.put("is_request_location", true)

                        if (permission!!.granted) {
                            onLocationGranted(this@HomeCameraFragment) // 真正执行定位导航等逻辑
                        } else {
                            val shouldShowRationale = permission.shouldShowRequestPermissionRationale
                        }

                }
            })
    }
    //打开对应类型的详情页
    fun openDetailPage(type: Int) {
        val intent = Intent(requireActivity(), FunctionalDisplayActivity::class.java).apply {
            // The receiving activity has to read the same "type" key.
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
        val fileName = "IMG_${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$appName") // 存到 DCIM 下用户可查看的目录
        }

        val resolver = context.contentResolver
        // Falls back to internal storage when external storage is not mounted.
        val collection = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }

        // A null insert ends the save quietly with no image written.
        val itemUri = resolver.insert(collection, values) ?: return

        try {
            val fos: OutputStream? = resolver.openOutputStream(itemUri)
            // Quality 100 keeps the JPEG at maximum quality.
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
        // The dialog and its listener are built once and reused, so the listener keeps referring
        // to this fragment on later shows.
        if (markPickerDialog == null) {
            markPickerDialog = MarkPickerDialog(requireActivity())
            markPickerDialog?.setListener(object : MarkPickerDialog.SelectionListener {
                override fun onItemSelected(mode: TypeItem) {
                    // The mode is applied before the mark view is rebuilt below.
                    setMarkMode(this@HomeCameraFragment, mode)
                    PermissionUtils.runSafely(requireActivity()) {
                        val markLayout = requireView().findViewById<FrameLayout>(R.id.home_camera_mark)
                        // Clearing first keeps a single mark view inside the container.
                        markLayout.removeAllViews()
                        markLayout.addView(createLocationMarkView())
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
        // An empty or missing city falls back to the default label.
        val displayText = if (cityName.isNullOrEmpty()) "我在这里" else cityName
        val type = imageCapture2?.type

        //先根据type确定加载的布局是哪个
        val layoutId = when (type) {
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

        // Every layout except types 6, 7, 9 and 15 must contain tv_location_right; a missing view
        // makes this assignment throw.
        if (type != 6 && type != 7 && type != 9 && type != 15){
            val locationTextView: TextView = inflate.findViewById(R.id.tv_location_right)
            locationTextView.text = displayText
        }
        //这里就根据type动态设置每一个布局的文本值，这里只写写动态加载类型的布局
        when(type){
            2 ->{
                val markCom: TextView = inflate.findViewById(R.id.tv_remark_text)
                markCom.text = "铭记这一刻- -" + getString(com.umeng.umzid.R.string.app_name)
            }
            7 ->{
                val markCom: TextView = inflate.findViewById(R.id.tv_bottom)
                markCom.text = SystemInfo.getMarkText()
            }
            11 ->{
                val lat = PrefsUtils.getString("location_city_latitude")
                val lng = PrefsUtils.getString("location_city_longitude")
                // If either coordinate is missing, both fields show "--" so they are never
                // half-filled.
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
    private fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
