/*
 * Hosts a CropView that crops one image either as a single picture (type 1) or as a nine-grid
 * (type 9), then writes each resulting bitmap to storage and asks the media scanner to index it.
 * The crop type and source URI arrive as intent extras, the view is configured in a posted
 * runnable, and the save button drives saveCrop, which saves, recycles the bitmaps and the view,
 * and finishes. Any other type value leaves the title unset and makes saving do nothing.
 */
package com.bramerel.editor.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.common.util.BitmapUtils
import app.core.utils.PermissionUtils
import app.core.utils.ToastUtil
import app.core.utils.ViewClickHelper
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R

class CropActivity : BaseProgressActivity() {

    /**
     * Defaults to 1, a single crop, when no crop_type extra is given.
     */
    var cropType = 1
    var imageUri = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun initV(savedInstanceState: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl_top))
        PermissionUtils.attach(this)
        cropType = intent.getIntExtra("crop_type",1)
        // A missing imageUri extra becomes the string "null" rather than a Kotlin null, because of
        // the toString call.
        imageUri = intent.getStringExtra("imageUri").toString()
        when(cropType){
            1 ->{
                findViewById<TextView>(R.id.tv_title).text = "裁剪"
            }// 单张裁剪
            9->{
                findViewById<TextView>(R.id.tv_title).text = "九宫格裁剪"
            }//九宫格
        }

        // The setup is queued with post so that it runs after initV returns, once the view has had
        // a chance to be laid out.
        findViewById<CropView>(R.id.crop_view).post {
            //设置裁剪类型和裁剪图片
            findViewById<CropView>(R.id.crop_view).apply {
                setCropType(this@CropActivity.cropType)
                setImgUris(imageUri)
            }
        }

        ViewClickHelper.bindClick(findViewById<ImageView>(R.id.iv_button_save), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                saveCrop()
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initD() {

    }

    /**
     * 裁剪图片
     */
    fun saveCrop(){
        // Bitmaps are recycled only after they are saved, and the view is recycled last, because a
        // recycled bitmap's pixels can no longer be read.
        when(cropType){
            1 ->{
                val img = findViewById<CropView>(R.id.crop_view).getCropBitmap()
                if (img != null) {
                    scanSavedBitmap(img)
                    img.recycle()
                    findViewById<CropView>(R.id.crop_view).recycle()
                    ToastUtil.show("裁剪完成")
                    finish()
                } else {
                    ToastUtil.show("裁剪失败了")
                }
            }// 单张裁剪
            9->{
                val crop9Bitmap = findViewById<CropView>(R.id.crop_view).getCrop9Bitmap()

                // An empty list is reported as a failure, and finish is skipped so the user stays
                // on the screen.
                if (crop9Bitmap.size > 0) {

                    for ((index, bit) in crop9Bitmap.withIndex()) {
                        scanSavedBitmap(bit)
                        crop9Bitmap[index].recycle()
                    }

                    findViewById<CropView>(R.id.crop_view).recycle()
                    ToastUtil.show("裁剪完成")
                    finish()
                } else {
                    ToastUtil.show("裁剪失败了")
                }
            }//九宫格
        }
    }

    /**
     * 发通知，刷新新生成的裁剪图片路径
     */
    fun scanSavedBitmap(bitmap: Bitmap) {
        val data = BitmapUtils.saveBitmap(bitmap,this)
        // 其次把文件插入到系统图库
        try {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$data")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
