/*
 * Lists the device's videos that last between 15 and 30 seconds in a two-column grid and, when one
 * is tapped, saves its ID as the chosen call video once the needed permissions are in place.
 * loadLocalVideos queries MediaStore and fills videoList, which backs the adapter. A tap stores
 * selectedId and then either opens PermissionGuideActivity for a result or goes straight to the
 * confirm dialog. onActivityResult sends the guide's answer to the same confirm dialog or to a
 * denial dialog. Confirming writes the ID to preferences, posts an event and closes with
 * RESULT_OK.
 */
package com.sollario.fjhfjr.uidkke.cclade

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import common.app.lib.core.support.ConfirmDialog
import app.event.util.common.bus.EventString
import common.app.lib.core.support.PermissionChecker
import common.app.lib.core.support.VideoItem
import app.core.utils.LogUtils
import app.core.utils.PermissionUtils
import app.core.utils.PrefsUtils

class LocalVideoActivity : BaseProgressActivity() {

    private val videoList = mutableListOf<VideoItem>()
    private var adapter: LocalVideoAdapter? = null
    private var selectedId: String? = null // 用于保存选中的视频ID

    /**
     * onActivityResult has a parameter of the same name, so there it is read as this.requestCode.
     */
    private val requestCode = 102 // 定义请求码
    private val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DURATION
    )

    /**
     * SQL BETWEEN includes both ends, so a row matches when its duration is from 15000 to 30000
     * milliseconds inclusive.
     */
    private val selection = "${MediaStore.Video.Media.DURATION} between ? and ?"
    /**
     * The conversions give 15000 and 30000; they are passed as strings because query binds each ?
     * from a String array.
     */
    private val selectionArgs = arrayOf(
        TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS).toString(),
        TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS).toString()
    )

    override fun setLayoutId(): Int {
        return R.layout.activity_local_video
    }

    override fun initD() {
        loadLocalVideos()
    }

    override fun initV(savedInstanceState: Bundle?) {
        PrefsUtils.put("isFirst", true)
        PermissionUtils.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl_local_history_top))
        PermissionUtils.attach(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        // Only the layout manager is set here; the adapter is attached in loadLocalVideos once at
        // least one video is found.
        findViewById<RecyclerView>(R.id.rcv_local_video).layoutManager = GridLayoutManager(this,2, GridLayoutManager.VERTICAL, false)
    }

    // 请求码匹配时，根据返回结果弹出对应的对话框
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("set default callback $resultCode")
        // Results for other request codes are ignored; any result other than RESULT_OK, including
        // RESULT_CANCELED from leaving the guide with back, leads to the denial dialog.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                onPermissionGranted()
            } else {
                showPermissionDeniedDialog()
            }
        }
    }

    private fun checkPermissionsAndProceed() {
        // All four permissions must be held; if any is missing the flow moves to the guide, and
        // onPermissionGranted is reached only through onActivityResult.
        if(!PermissionChecker.hasStoragePermission(this) || !PermissionChecker.hasCameraPermission(this) ||
            !PermissionChecker.hasAudioPermission(this) || !PermissionChecker.hasOverlayPermission(this)) {
            val intent = Intent(this, PermissionGuideActivity::class.java)
            startActivityForResult(intent, requestCode)
            return
        }
        onPermissionGranted()
    }

    private fun loadLocalVideos() {
        // With a null sort order, the rows come back in whatever order the provider chooses.
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )
        // If query returns null, nothing below runs, so neither the grid nor the empty view has
        // its visibility changed.
        cursor?.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = it.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (it.moveToNext()) {
                val videoId =  it.getLong(idColumn)
                // 获取视频缩略图
                val thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                    contentResolver,
                    videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null
                )
                // Videos with no mini thumbnail are skipped, even when their duration is in range.
                if(thumbnail != null) {
                    val item = VideoItem()
                    item.id = it.getLong(idColumn)
                    item.duration = it.getInt(durationColumn)
                    // Builds the item's content URI; for example, ID 42 gives EXTERNAL_CONTENT_URI
                    // with /42 appended.
                    val videoUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        it.getLong(idColumn)
                    )
                    item.uri = videoUri
                    LogUtils.i("local video $item")
                    videoList.add(item)
                }
            }
            // If no video passed both filters, the grid is hidden, the empty view is shown and no
            // adapter is created.
            if( videoList.size <= 0 ) {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            }else {
                findViewById<RecyclerView>(R.id.rcv_local_video).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE
                if(adapter == null) {
                    adapter = LocalVideoAdapter()
                    findViewById<RecyclerView>(R.id.rcv_local_video).adapter = adapter
                    // Grid positions follow the order of videoList, and onItemClick relies on this
                    // when it indexes that list.
                    adapter?.setNewData(videoList)

                    adapter!!.setOnItemClickListener { adapter, view, position ->
                        onItemClick(adapter, view, position)
                    }
                }else {
                    adapter?.notifyDataSetChanged()
                }
                Toast.makeText(this@LocalVideoActivity, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show()

            }
        }
    }
    private fun showPermissionDeniedDialog() {
        // Shown when the guide returns without RESULT_OK; the stored selection is not written.
        val permissionDenialDialog = ConfirmDialog(this@LocalVideoActivity, 1)
        permissionDenialDialog.setListener(object :ConfirmDialog.Listener {
            override fun onConfirm() {

            }
        })
        permissionDenialDialog.show()

    }
    private fun onPermissionGranted() {
        val applyPermissionDialog = ConfirmDialog(this@LocalVideoActivity)
        applyPermissionDialog.setListener(object :ConfirmDialog.Listener {
            override fun onConfirm() {
                // selectedId is set in onItemClick before this flow starts and is saved as the
                // decimal ID string, for example "42".
                PrefsUtils.put("CallPhoneVideo", selectedId)
                EventBus.getDefault().post(EventString.create("setCallPhone"))
                setResult(RESULT_OK)
                finish()
            }
        })
        applyPermissionDialog.show()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {
        // Turns the tapped position into the MediaStore ID that is later saved on confirm.
        selectedId = videoList[position].id.toString()
        checkPermissionsAndProceed()
    }
}
