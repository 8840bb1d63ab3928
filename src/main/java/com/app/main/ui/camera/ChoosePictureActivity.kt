/*
 * Lets the user pick two to six pictures from the device's image store and passes them to
 * PuzzleActivity. After storage access is granted, scanImages fills pictures, the list that
 * PictureAdapter shows in a three-column grid. Tapping an item's select view toggles its isChecked
 * flag and its URL in selectedUrls. checkedAdapter mirrors selectedUrls in a horizontal strip, and
 * deleting there unchecks the matching grid item. The start button checks the count, waits behind
 * a progress dialog, then opens the puzzle screen and finishes when that screen returns RESULT_OK
 * or 1001.
 */
package com.app.main.ui.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbeto.fhdjdje.model.ImageItem
import com.fennovia.jfjkd.hgldle.CheckedPictureAdapter
import com.fennovia.jfjkd.hgldle.PictureAdapter
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import java.io.File
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.permission.requestStorageAccess
import app.permission.runAction as runClickAction
import app.permission.validateViewGroup as validateView
import app.core.utils.PermissionUtils
import app.core.utils.ToastUtil
import app.core.utils.ViewClickHelper
import app.core.utils.PrefsUtils

class ChoosePictureActivity : BaseProgressActivity() {

    /**
     * Shows the selected URLs as a strip; it is refreshed from selectedUrls after every add or
     * delete.
     */
    val checkedAdapter: CheckedPictureAdapter = CheckedPictureAdapter()

    /**
     * Stays null until initD builds it, so scanImages uses a safe call on it.
     */
    var pictureAdapter: PictureAdapter? = null
        private set
    /**
     * Set from the "type" extra with a default of 1, and given to the PictureAdapter that initD
     * builds.
     */
    private var pictureType = 1
    /**
     * Used both to start PuzzleActivity and to match its result in onActivityResult.
     */
    val requestCode = 2

    /**
     * Backing list for pictureAdapter; scanImages clears and refills this same list so the adapter
     * keeps its reference.
     */
    private val pictures: MutableList<ImageItem> = ArrayList()
    /**
     * Holds URLs in the order they were picked, so index i here is also position i in
     * checkedAdapter, which the delete listener relies on.
     */
    val selectedUrls: ArrayList<String> = ArrayList()



    /**
     * 创建相册adapter
     */
    override fun initD() {
        pictureAdapter = PictureAdapter(pictures, pictureType)
        //类型为2的item占满一行
        pictureAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
        pictureAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val imageItem = adapter.data[position] as ImageItem
            // Decodes the whole file only to check it; null means the file could not be decoded.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imageItem.url)
            if (bitmap == null) {
                ToastUtil.show("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }

            // Checked before the view id, so an image 3001 px tall is rejected whichever child
            // view was tapped.
            if (bitmap.height > 3000) {
                ToastUtil.show("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }

            when (view.id) {
                R.id.iv_select -> {
                    // Flipping the flag and then adding or removing the URL keeps the grid and
                    // selectedUrls in agreement.
                    imageItem.isChecked = !imageItem.isChecked
                    if (imageItem.isChecked) {
                        selectedUrls.add(imageItem.url)
                    } else {
                        selectedUrls.remove(imageItem.url)
                    }
                    pictureAdapter!!.notifyItemChanged(position)

                    checkedAdapter.updateData(selectedUrls)
                    // Scrolls the strip to the newest entry; with 3 selected it goes to position
                    // 2.
                    if (selectedUrls.size > 0) {
                        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(selectedUrls.size - 1)
                    }
                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedUrls.size.toString()
                }
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = pictureAdapter
    }

    /**
     * 初始化界面
     */
    override fun initV(savedInstanceState: Bundle?) {
        PrefsUtils.put("isFirst", true)
        PermissionUtils.adjustTopLayout(this, findViewById(R.id.choose_picture_rl))
        PermissionUtils.attach(this)
        pictureType = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        //相机回调
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        //创建手机内部的存储卡数据的RecyclerView
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        //创建添加进拼图界面的照片的RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedAdapter
        // Scanning runs only inside the storage access callback.
        requestStorageAccess("isFuncaitonPicture") { this.scanImages(this) }

        ViewClickHelper.bindClick(findViewById(R.id.choose_picture_close), object : ViewClickHelper.ClickAction{
            override fun onClick() {
                finish()
            }

        })
        ViewClickHelper.bindClick(findViewById(R.id.choose_picture_start_puzzle), object : ViewClickHelper.ClickAction{
            override fun onClick() {
                runClickAction {
                    // Accepts counts from 2 to 6 inclusive; 1 or 7 shows a toast and stops.
                    if (selectedUrls.size < 2) {
                        ToastUtil.show("请选择至少2张图片")
                        return@runClickAction
                    } else if (selectedUrls.size > 6) {
                        ToastUtil.show("图片不能超过6张")
                        return@runClickAction
                    }
                    showProgressDialog(R.string.effects_puzzle_loading)
                    // Tied to this screen: closing it during the wait opens no puzzle screen.
                    lifecycleScope.launch {
                        // A fixed 1200 ms wait before the dialog closes and the puzzle screen
                        // opens.
                        delay(1200)
                        dismissProgressDialog()
                        val intent = Intent(this@ChoosePictureActivity, PuzzleActivity::class.java)
                        intent.putStringArrayListExtra("imageUriList", selectedUrls)
                        startActivityForResult(intent, requestCode)
                    }
                }
            }

        })

        checkedAdapter.setDeleteListener(object : CheckedPictureAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                //找到要删除的图片的URL
                val url = selectedUrls[position]
                //从图片列表中找到这个URL对应的图片
                val imageItem = pictures.firstOrNull { it.url == url }!!
                imageItem.isChecked = false
                // A full refresh is used because the item's grid position is not known here.
                pictureAdapter!!.notifyDataSetChanged()
                selectedUrls.removeAt(position)
                checkedAdapter.updateData(selectedUrls)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedUrls.size.toString()
            }
        })

        validateView(findViewById(R.id.fl_a_container))
    }

    fun setCameraToGallery(cameraToGallery: Boolean) {

    }

    @SuppressLint("Recycle")
    private fun scanImages(context: Context): List<String>? {
        pictures.clear()
        val imageUrls: MutableList<String> = ArrayList()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        // For a null or empty result, pictures stays cleared, the adapter is not notified, and
        // null is returned.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val url = cursor.getString(index)
                // Takes the text after the last dot in lower case, so "/d/a.JPG" gives "jpg". A
                // path with no dot yields the whole path, which fails the check.
                val temp = url.substring(url.lastIndexOf(".") + 1, url.length).lowercase()
                if (temp == "bmp" || temp == "jpg" || temp == "png" || temp == "jpeg") {
                    // Skips rows whose file no longer exists on disk.
                    if (File(url).exists()) {
                        imageUrls.add(url)
                    }
                }
            }
            cursor.close()
            // Items are added in the reverse of the cursor's row order; a picture still chosen stays checked.
            for (imagePath in imageUrls.reversed()) {
                val imageItem = ImageItem(imagePath, 1)
                imageItem.isChecked = selectedUrls.contains(imagePath)
                pictures.add(imageItem)
            }
            pictureAdapter?.notifyDataSetChanged()
        } else {
            cursor?.close()
            return null
        }
        return imageUrls
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either RESULT_OK or 1001 from the puzzle screen closes this picker. Any other result
        // leaves it open with the selection intact.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
        if (resultCode == 1001 && requestCode == this.requestCode) {
            finish()
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_photo_choose_rr

    override fun onRestart() {
        super.onRestart()
        // Scans again on restart to pick up new images; the selection survives because scanImages
        // re-checks items found in selectedUrls.
        requestStorageAccess("isFuncaitonPicture") { this.scanImages(this) }
    }

}
