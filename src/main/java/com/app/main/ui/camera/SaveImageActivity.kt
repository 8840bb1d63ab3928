/*
 * Shows the image named by the savePath intent extra and lets the user save it. Tapping 保存
 * registers the file with MediaStore, asks the media scanner to scan it, and puts the path at the
 * front of the templates list in SpHelper. Two seconds later a posted runnable hides the progress
 * dialog, relabels the button 完成 and shows a success toast, after which a tap finishes the
 * activity. The close icon opens a CancelDialog whose close callback finishes the activity.
 */
package com.app.main.ui.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.main.ui.base.BaseProgressActivity
import com.bumptech.glide.Glide
import com.xd.camera.sweetbud.R
import lib.common.core.util.SpHelper
import app.core.utils.PermissionUtils
import app.core.utils.ViewClickHelper
import app.ui.age.CancelDialog
import app.permission.runSafely

class SaveImageActivity : BaseProgressActivity() {

    private var cancelDialog: CancelDialog? = null
    /**
     * Carries the delayed success callback; onDestroy clears it so no pending callback outlives
     * the activity.
     */
    private val handler = Handler()
    private var savePath: String? = null
    private var saved = false
    /**
     * Kept as one instance so that removeCallbacks can cancel a pending post before a new one is
     * queued.
     */
    private val successRunnable = Runnable {
        onSaveSuccess(this@SaveImageActivity)
    }

    override fun setLayoutId(): Int = R.layout.activity_save_image

    override fun initV(savedInstanceState: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl_title))
        // Null when the extra is missing; in that case the save button starts nothing.
        savePath = intent.getStringExtra("savePath")

        Glide.with(this).load(savePath).into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun initD() {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            showSaveDialog(this@SaveImageActivity, it)
        }
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_complte), object : ViewClickHelper.ClickAction {
            override fun onClick() {

                // The button label chooses the action: 保存 starts a save, and any other label, such
                // as 完成 after success, closes the activity.
                if (findViewById<TextView>(R.id.tv_complte).text.equals("保存")) {
                    runSafely {
                        if (savePath != null){
                            if (!saved) {
                                runSave(this@SaveImageActivity)
                            }
                        }
                    }
                }else{
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 执行保存图片操作,并显示进度
     */
    private fun saveImage() {
        // Set before any work, so taps while the dialog is up start no new save. Only a failed
        // save resets it.
        saved = true
        if (savePath != null) {

            this.showProgressDialog(R.string.effects_saving)


            try {

                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DATA, savePath)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // A null insert result throws here and takes the failure path below.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)))

            } catch (e: Exception) {
                e.printStackTrace()
                // A failed save records nothing and reports the failure; saved is cleared so 保存 can
                // be tapped again.
                dismissProgressDialog()
                saved = false
                Toast.makeText(this, "保存失败了", Toast.LENGTH_SHORT).show()
                return
            }
            // The newest path goes first. When the stored list is empty, a fresh list holding only
            // this path is saved.
            var list: MutableList<String> = ArrayList()
            list = SpHelper.getInstance().getDataList("templates")
            if (list.size > 0){
                list.add(0,savePath!!)
            }else{
                list = ArrayList()
                list.add(savePath!!)
            }
            SpHelper.getInstance().saveDataList("templates",list)
            handler.removeCallbacks(successRunnable)
            // The dialog stays up for 2000 ms before onSaveSuccess runs.
            handler.postDelayed(successRunnable, 2000)

        }

    }

    companion object {
        private fun runSave(activity: SaveImageActivity) {
            activity.saveImage()

        }

        /**
         * One CancelDialog is reused per activity, and its close listener is set again on each
         * show.
         */
        private fun showSaveDialog(activity: SaveImageActivity, view: View) {
            if (activity.cancelDialog == null) {
                activity.cancelDialog = CancelDialog(activity)
            }
            activity.cancelDialog!!.setOnCloseListener(object : CancelDialog.OnCloseListener {
                override fun onClose() {
                    activity.finish()
                }
            })
            activity.cancelDialog!!.show()
        }


        /**
         * Runs from the handler after the delay. This is the only place the label changes, which
         * switches the next tap to finish.
         */
        private fun onSaveSuccess(activity: SaveImageActivity) {
            activity.dismissProgressDialog()
            activity.findViewById<TextView>(R.id.tv_complte).setText("完成")
            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()
        }

    }
}
