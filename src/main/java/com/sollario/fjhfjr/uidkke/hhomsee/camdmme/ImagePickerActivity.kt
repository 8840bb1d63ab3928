/*
 * Shows the device's gallery images in a four-column grid that starts with one extra entry, and
 * sends the picked photo to the next screen, chosen by the "type" extra. initV builds the grid and
 * loads images from MediaStore once storage access is granted. onItemChildClick keeps a single
 * pick in selectedPaths and selectedPositions, or, for type 7, up to two picks in imageList. The
 * camera tap checks the camera permission and opens the camera screen for a result;
 * onActivityResult registers the new photo, reloads the gallery after a delay and preselects slot
 * 1. The confirm button calls goNextStep, which reads those lists and starts the matching
 * activity.
 */
package com.sollario.fjhfjr.uidkke.hhomsee.camdmme

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.app.main.ui.base.BaseProgressActivity
import com.bramerel.editor.ui.crop.CropActivity
import com.bramerel.editor.ui.adapter.ImageEditActivity
import com.app.camera.ui.home.effect.AgeActivity
import com.app.camera.ui.home.effect.ProcessActivity
import com.app.camera.ui.home.effect.PreviewActivity
import com.app.camera.ui.home.effect.ResultActivity
import com.xd.camera.sweetbud.R
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import app.core.utils.ViewClickHelper
import app.core.utils.ToastUtil
import app.core.utils.PrefsUtils
import app.permission.hasPermissions
import app.permission.openAppSettings
import app.core.utils.PermissionUtils as StatusBarUtil
import app.permission.requestStorageAccess
import app.permission.runSafely
import app.permission.validateViewGroup
import camera.ui.common.dialog.PermissionTipDialog
import app.ui.dialog.permission.PermissionDialog as CameraPermissionDialog
import app.ui.age.AgeSelectDialog
import com.valbeto.fhdjdje.model.ImageItem

class ImagePickerActivity : BaseProgressActivity() {
    /**
     * Created on first use by showCameraPermissionTipDialog and reused after that; its listener is
     * set again each time it is shown.
     */
    var permissionDialog: PermissionTipDialog? = null
    private var cameraPermissionDialog: CameraPermissionDialog? = null
    /**
     * Read from the "isCameraToGallery" extra. When true, an EventBus post of "111" goes with the
     * camera tap and with most of the forward navigations in goNextStep.
     */
    private var isCameraToGallery = false
    private var ageSelectDialog: AgeSelectDialog? = null

    private var imageAdapter: ImageAdapter? = null
    /**
     * Request code for the camera screen. onActivityResult ignores any result that carries a
     * different code.
     */
    private val requestCode = 1
    /**
     * Read from the "type" extra, default 1. It picks the selection mode (two photos for 7, one
     * photo otherwise) and the destination in goNextStep.
     */
    private var pickType = 1
    /**
     * The adapter's backing list. loadGalleryImages clears and refills this same instance, so the
     * adapter never needs a new list.
     */
    private val items = ArrayList<ImageItem>()
    /**
     * Adapter positions of the single pick. Every selecting tap clears the map before adding, so
     * it holds at most one entry.
     */
    private val selectedPositions = mutableMapOf<Int, Boolean>()
    /**
     * Paths for type 7, at most two, in tap order. Entry 0 is sent as imageUri and entry 1 as
     * imageUri2.
     */
    private val imageList = ArrayList<String>()
    /**
     * Path of the single pick for the other types. It is cleared before each add, so it holds at
     * most one path.
     */
    private val selectedPaths = ArrayList<String>()
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    override fun setLayoutId(): Int {
        return R.layout.fragment_image_picker
    }

    /**
     * Binds close and confirm. The confirm click goes through ViewClickHelper and runs goNextStep
     * inside runSafely.
     */
    override fun initD() {
        val topContainer = findViewById<FrameLayout>(R.id.fl_container)
        validateViewGroup(topContainer)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_sure), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                this@ImagePickerActivity.runSafely {
                    goNextStep()
                }
            }
        })
    }

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl))
        StatusBarUtil.attach(this)
        // Writes "isFirst" as true on every start of this screen.
        PrefsUtils.put("isFirst", true)
        pickType = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        // The adapter gets the same items list that loadGalleryImages fills later. It is created
        // before the load, so the load's notifyDataSetChanged reaches it rather than being skipped
        // by the null check.
        imageAdapter = ImageAdapter(this, items, pickType)
        findViewById<RecyclerView>(R.id.rv).adapter = imageAdapter
        // The first gallery load only runs in the callback of requestStorageAccess, under the
        // "isFirstStorage" key.
        requestStorageAccess("isFirstStorage") {
            loadGalleryImages(this)
        }

        // 设置SpanSizeLookup
        imageAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                // With 4 columns, viewType 2 takes a whole row and every other type takes 1.
                return if (viewType == 2) 4 else 1
            }
        })
        // 增加item点击事件
        imageAdapter!!.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int -> this.onItemChildClick(adapter, view, position) }
    }

    /**
     * position indexes adapter.data, which is items. The camera view branch runs for every pick
     * type; the delete-view taps split between the type 7 two-photo mode and single selection.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as ImageItem
        if (view.id == R.id.iv_camera) {
            if (isCameraToGallery) {
                EventBus.getDefault().post("111")
            }
            checkPermissionsAndCapture()
        } else if (view.id == R.id.iv_delete && pickType == 7) {
            // Type 7 (人像融合) takes two photos: taps add or remove one, up to two, in imageList.
            if (imageList.remove(item.url)) {
                imageAdapter!!.setMultiSelected(position, false)
            } else if (imageList.size < 2) {
                imageList.add(item.url)
                imageAdapter!!.setMultiSelected(position, true)
            }
            findViewById<TextView>(R.id.tv_sure).text = if (imageList.size == 1) "下一步1/2" else "下一步"
            adapter.notifyItemChanged(position)
        } else if (view.id == R.id.iv_delete) {
            // Tapping the already selected item clears the selection. Tapping any other item
            // clears it and selects the new one. For example, with 3 selected, a tap on 5 leaves
            // selectedPositions {5=true} and selectedPaths [url of 5].
            if (selectedPositions.containsKey(position)) {
                selectedPositions.clear()
                imageAdapter!!.clearSelection()
                selectedPaths.clear()
                // Deselecting only changes this one row, so a single item refresh is enough.
                adapter.notifyItemChanged(position)
            } else {
                selectedPositions.clear()
                imageAdapter!!.clearSelection()
                selectedPaths.clear()
                selectedPositions[position] = true
                selectedPaths.add(item.url)
                imageAdapter!!.setSelected(position, true)
                // A full refresh, because the row that was selected before also has to be redrawn.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Acts only on this screen's request code, RESULT_OK and an "imageUri" string extra. That
     * string is used as a file path for the MediaStore DATA column and for the scan URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            val imageUri = data.getStringExtra("imageUri")
            if (imageUri != null) {
                // On Android Q and later, devices reporting either of these two manufacturers skip
                // the MediaStore insert. On all other devices a row is inserted with the path and
                // a JPEG MIME type, and any exception from the insert is swallowed. The scan
                // broadcast below is sent in every case.
                if (Build.MANUFACTURER.uppercase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.MANUFACTURER.uppercase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            val cv = ContentValues()
                            cv.put(MediaStore.Images.Media.DATA, imageUri)
                            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
                //扫描单个文件
                sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri"))
                )

                // The gallery reload waits 1000 ms after the scan request and goes through the
                // same storage gate. The selection set below takes effect at once, before that
                // reload.
                Handler().postDelayed({
                    requestStorageAccess("isFirstStorage") {
                        loadGalleryImages(this)
                    }
                }, 1000)

                imageAdapter!!.clearSelection()
                imageList.clear()
                selectedPaths.clear()
                selectedPositions.clear()
                // Position 1 is the first slot after the leading entry that loadGalleryImages puts
                // at position 0. Only that one slot is marked and refreshed.
                selectedPositions[1] = true
                // Type 7 records the capture in imageList with multi-select and a two-step label;
                // goNextStep reads imageList for 7 and selectedPaths otherwise.
                if (pickType == 7) {
                    imageList.add(imageUri)
                    imageAdapter!!.setMultiSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                } else {
                    selectedPaths.add(imageUri)
                    imageAdapter!!.setSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                }
                imageAdapter?.notifyItemChanged(1)
            }
        }


    }


    /**
     * Each of these getters returns the live collection behind a read-only type, not a copy, so
     * callers see later changes.
     */
    fun getImageList(): List<String> {
        return imageList
    }

    fun getPickType(): Int {
        return pickType
    }

    fun getSelectedPositions(): Map<Int, Boolean> {
        return selectedPositions
    }

    fun getSelectedPaths(): List<String> {
        return selectedPaths
    }


    private fun goNextStep() {
        // With nothing selected, a toast is shown and the picker stays open. Unlisted types do
        // nothing. Type 7 keeps its photos in imageList.
        if (selectedPaths.size > 0 || imageList.size > 0) {
            when (pickType) {
                1 -> {
                    run {
                        val intent = Intent(this, PreviewActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", selectedPaths?.getOrNull(0))
                        startActivity(intent)
                        finish()
                        // The post happens after finish() has been called, and only when the
                        // screen was opened with isCameraToGallery.
                        if (isCameraToGallery) {
                            EventBus.getDefault().post("111")
                        }
                    }
                }

                // Navigation waits for an age from the dialog. The dialog is made once, and its
                // listener is set again on each confirm. The chosen age goes out as target_age,
                // and no EventBus post is made here.
                4 -> {
                    if (ageSelectDialog == null) {
                        ageSelectDialog = AgeSelectDialog(this)
                    }
                    ageSelectDialog!!.setOnAgeSelectedListener(object : AgeSelectDialog.OnAgeSelectedListener {
                        override fun onAgeSelected(age: Int) {
                            val intent = Intent(this@ImagePickerActivity, AgeActivity::class.java)
                            intent.putExtra("type", pickType)
                            intent.putExtra("imageUri", selectedPaths[0])
                            intent.putExtra("target_age", age)

                            startActivity(intent)
                            finish()
                        }
                    })
                    ageSelectDialog!!.show()
                }

                // Types 5 and 9 share ProcessActivity. The "type" extra tells them apart.
                5, 9 -> {
                    run {
                        val intent = Intent(this, ProcessActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                        if (isCameraToGallery) {
                            EventBus.getDefault().post("111")
                        }
                    }
                }

                // Types 2, 3 and 6 go straight to AgeActivity without a target_age, unlike type 4.
                2, 3, 6 -> {
                    run {
                        val intent = Intent(this, AgeActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                        if (isCameraToGallery) {
                            EventBus.getDefault().post("111")
                        }
                    }
                }

                8 -> {
                    run {
                        val intent = Intent(this, ResultActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", selectedPaths[0])
                        startActivity(intent)
                        finish()
                        if (isCameraToGallery) {
                            EventBus.getDefault().post("111")
                        }
                    }
                }

                7 -> {
                    // The two photos to fuse; with one only, the second is asked for.
                    if (imageList.size < 2) {
                        ToastUtil.show("请再选择一张照片")
                    } else {
                        val intent = Intent(this, ProcessActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", imageList[0])
                        intent.putExtra("imageUri2", imageList[1])
                        startActivity(intent)
                        finish()
                    }
                }

                // Types 12 and 14 pass a fixed crop_type or edit_type instead of "type", and post
                // no EventBus event.
                12 -> {
                    run {
                        val intent = Intent(this, CropActivity::class.java)
                        intent.putExtra("crop_type", 9)
                        intent.putExtra("imageUri", selectedPaths?.getOrNull(0))
                        startActivity(intent)
                        finish()
                    }
                }

                14 -> {
                    run {
                        val intent = Intent(this, ImageEditActivity::class.java)
                        intent.putExtra("edit_type", 2)
                        intent.putExtra("imageUri", selectedPaths?.getOrNull(0))
                        startActivity(intent)
                        finish()
                    }
                }

                else -> {}
            }
        } else {
            ToastUtil.show("未选择照片")
        }
    }

    /**
     * Confirm opens the app settings. Cancel resets "isHomeFragmentReqPer2" to false, so the next
     * camera tap shows the explanation dialog and request again.
     */
    private fun showCameraPermissionTipDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionTipDialog(this, 1)
        }

        permissionDialog!!.listener = (object : PermissionTipDialog.OnPermissionListener {
            override fun onConfirm() {
                openAppSettings()
            }

            override fun cancel() {
                PrefsUtils.put("isHomeFragmentReqPer2", false)
            }
        })
        permissionDialog!!.show()
        permissionDialog!!.showTip(1)
    }


    fun setCameraToGallery(cameraToGallery: Boolean) {
        isCameraToGallery = cameraToGallery

    }

    /**
     * Opens the camera with isTake set to true. Its result comes back to onActivityResult under
     * requestCode.
     */
    private fun startCameraActivity() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }

    fun getImageAdapter(): ImageAdapter? {
        return imageAdapter
    }

    //     加载系统相册照片
    fun loadGalleryImages(context: Context): List<String>? {
        // items is rebuilt from scratch on every load, so a second load never duplicates rows, and
        // earlier positions may point at different images afterwards.
        items.clear()
        // This entry always sits at position 0, ahead of every image, even when the query below
        // finds nothing.
        items.add(ImageItem(4))
        val images = ArrayList<String>()
        //系统相机照片路径 key
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        //从资源数据库中过滤出jpg,jpeg,png,bmp图片,并倒序排列
        val mContentResolver = context.contentResolver
        // No projection, filter or sort order is given, so every row is read and the filtering is
        // done by the loop below.
        val cursor = mContentResolver.query(mImageUri, null, null, null, null)
        // On a null or empty cursor, items already holds only the camera tile and null is
        // returned. The cursor is closed on both ways out.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            // Returns null for no rows, which is different from an empty list. An empty list means
            // rows were found but none passed the checks.
            return null
        }
        cursor.use {
            while (it.moveToNext()) {
                val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                val typeStr =
                    path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                if (typeStr.equals("jpg") || typeStr.equals("png") || typeStr.equals("jpeg") || typeStr.equals(
                        "bmp"
                    )
                ) {
                    // Rows whose file is gone from disk are skipped, so stale MediaStore entries
                    // never reach the grid.
                    if (File(path).exists())
                        images.add(path)
                }
            }
            // Images go into the grid in reverse query order after the leading entry. The list
            // returned keeps query order.
            for (image in images.reversed()) {
                items.add(ImageItem(image, 1))
            }
        }
        imageAdapter?.notifyDataSetChanged()
        return images
    }


    @SuppressLint("CheckResult")
    private fun checkPermissionsAndCapture() {
        if (hasPermissions(*permissions)) {
            startCameraActivity()
        } else if (!PrefsUtils.getBoolean("isHomeFragmentReqPer2")) {
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = CameraPermissionDialog(this)
            }
            cameraPermissionDialog!!.setListener(object : CameraPermissionDialog.OnPermissionListener {
                override fun onConfirm() {
                    // The flag is set before asking for the permission. After that, a denial sends
                    // later taps to the settings tip instead of asking again, until cancel resets
                    // the flag.
                    PrefsUtils.put("isHomeFragmentReqPer2", true)
                    // requestEach emits once for each requested permission. With only CAMERA
                    // requested, exactly one result reaches this callback.
                    RxPermissions(this@ImagePickerActivity).requestEach(*permissions)
                        .subscribe { permission ->
                            if (permission.granted) {
                                startCameraActivity()
                            } else {
                                showCameraPermissionTipDialog()
                            }
                        }
                }
            })
            cameraPermissionDialog!!.show()
            cameraPermissionDialog!!.showTip(1)
        } else if (hasPermissions(*permissions)) {
            startCameraActivity()
        } else {
            showCameraPermissionTipDialog()
        }
    }
}
