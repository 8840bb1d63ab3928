/*
 * Shows an original image and its enhanced version under two tabs and lets the user save whichever
 * is shown. initV reads both paths from the launching Intent and opens on the enhanced tab, and
 * initD wires the close, done, tab and save controls. The field type, set by the tab clicks,
 * decides in saveImage which path is scanned and put at the front of the stored "templates" list.
 * After recording, saveRunnable is posted on handler; it dismisses the progress dialog and swaps
 * the save bar for the done button.
 */
package com.app.main.ui.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R

import lib.common.core.util.SpHelper
import app.core.utils.PermissionUtils
import app.core.utils.ViewClickHelper
import app.ui.age.CancelDialog
import ext.view.utils.ViewUtils

class ImageEnhanceResultActivity : BaseProgressActivity() {
    /**
     * Path of the enhanced image, read from the "savePath" extra; if the extra is absent it stays
     * null, and saving on the enhanced tab then only shows an error toast.
     */
    var savePath: String? = null
    /**
     * Path of the unprocessed image from the "firstImage" extra, displayed and saved while type is
     * 0.
     */
    var firstImage: String? = null
    private var cancelDialog: CancelDialog? = null

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so
     * saveRunnable runs on the UI thread and may touch views.
     */
    private val handler = Handler()

    /**
     * 1 selects the enhanced tab and 0 the original one; the default of 1 matches the tab initV
     * highlights, and only saveImage reads it.
     */
    var type = 1

    override fun initD() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is created once and reused, and its close listener finishes the whole
                // activity rather than just dismissing the dialog.
                if (cancelDialog == null) {
                    cancelDialog = CancelDialog(this@ImageEnhanceResultActivity)
                }
                cancelDialog!!.setOnCloseListener(object : CancelDialog.OnCloseListener {
                    override fun onClose() {
                        finish()
                    }
                })
                cancelDialog!!.show()
            }
        })
        // Leaves without any confirmation; saveRunnable makes this button visible once a save has
        // been recorded.
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val fl_now = findViewById<FrameLayout>(R.id.fl_now)
        ViewClickHelper.bindClick(fl_now, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // Switching to 0 makes the next save record firstImage instead of savePath.
                type = 0
                Glide.with(this@ImageEnhanceResultActivity).load(firstImage)
                    .into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
                // The tapped tab gets the highlighted background, the other one the plain one
                ViewUtils.setBackgroundRes(
                    findViewById<FrameLayout>(R.id.fl_now),
                    R.drawable.effects_tab_selected
                )
                ViewUtils.setBackgroundRes(
                    findViewById<FrameLayout>(R.id.fl_txzq),
                    R.color.effects_tab_normal
                )
            }
        })
        val fl_txzq = findViewById<FrameLayout>(R.id.fl_txzq)
        ViewClickHelper.bindClick(fl_txzq, object : ViewClickHelper.ClickAction {
            @SuppressLint("CheckResult")
            override fun onClick() {
                type = 1
                ViewUtils.setBackgroundRes(
                    findViewById<FrameLayout>(R.id.fl_now),
                    R.color.effects_tab_normal
                )
                ViewUtils.setBackgroundRes(
                    findViewById<FrameLayout>(R.id.fl_txzq),
                    R.drawable.effects_tab_selected
                )
                Glide.with(this@ImageEnhanceResultActivity).load(savePath)
                    .into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
            }
        })
        val tv_save = findViewById<TextView>(R.id.tv_save)
        ViewClickHelper.bindClick(tv_save, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                saveImage()
            }
        })
    }

    override fun initV(savedInstanceState: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<View>(R.id.rl))
        savePath = intent.getStringExtra("savePath")
        firstImage = intent.getStringExtra("firstImage")
        // Sets the same highlight state as tapping fl_txzq, so the shown image and the save target
        // agree before any tab is tapped.
        ViewUtils.setBackgroundRes(findViewById<FrameLayout>(R.id.fl_now), R.color.effects_tab_normal)
        ViewUtils.setBackgroundRes(findViewById<FrameLayout>(R.id.fl_txzq), R.drawable.effects_tab_selected)
        Glide.with(this).load(savePath).into(findViewById<ImageView>(R.id.iv_image_enhance_activity))
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_image_enhance_result
    }

    // Hands the saved image to the media scanner and puts it first in the "templates" list
    private fun saveImage() {
        // The original tab (type 0) records firstImage; the enhanced tab inserts and records savePath.
        if (type == 0) {
            showProgressDialog(R.string.effects_saving)
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$firstImage")
                )
            )
            // The stored list replaces the fresh one; the new path goes to index 0 so the newest
            // entry comes first, e.g. stored [a, b] becomes [firstImage, a, b]. Saving the same
            // image twice adds it twice.
            var pathList = ArrayList<String>()
            pathList = SpHelper.getInstance().getDataList("templates")
            if (pathList!!.size > 0) {
                pathList.add(0, firstImage!!)
            } else {
                pathList = ArrayList<String>()
                pathList.add(firstImage!!)
            }
            SpHelper.getInstance().saveDataList("templates", pathList)
            // Removing a pending run first means repeated taps leave one saveRunnable, firing 2000
            // ms after the last tap.
            handler.removeCallbacks(saveRunnable)
            handler.postDelayed(saveRunnable, 2000)
        } else {
            if (savePath != null) {
                showProgressDialog(R.string.effects_saving)
                // A failed insert records nothing and reports the failure; the save bar stays.
                try {
                    val values = ContentValues()
                    // The DATA column carries the file path directly, and the MIME type is always
                    // image/jpeg whatever the file holds.
                    values.put(MediaStore.Images.Media.DATA, savePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    // A null insert result throws here, so it takes the catch path and nothing is
                    // recorded.
                    val uri = contentResolver
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$savePath")
                        )
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissProgressDialog()
                    Toast.makeText(this, "保存失败了", Toast.LENGTH_SHORT).show()
                    return
                }
                var pathList = ArrayList<String>()
                pathList = SpHelper.getInstance().getDataList("templates")
                if (pathList!!.size > 0) {
                    pathList.add(0, savePath!!)
                } else {
                    pathList = ArrayList<String>()
                    pathList.add(savePath!!)
                }
                SpHelper.getInstance().saveDataList("templates", pathList)
                handler.removeCallbacks(saveRunnable)
                handler.postDelayed(saveRunnable, 2000)
            } else {
                // Nothing is inserted or recorded and no progress dialog is shown.
                Toast.makeText(this, "合成失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Finishes a save: it hides rl_save and shows the done button, so the save bar is gone until
     * the activity is restarted.
     */
    private val saveRunnable = Runnable {
        dismissProgressDialog()
        findViewById<TextView>(R.id.tv_complte_image_enhance_activity).visibility =
            View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_save).visibility =
            View.GONE
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }
}
