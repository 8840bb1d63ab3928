/*
 * Shows the intro screen for one photo effect, selected by the integer "type" extra. The
 * "imageUri" extra is loaded into the picture view, and the type picks the background, title and
 * description of the next area. Tapping that area launches a follow-up screen with a different
 * type code and finishes this one, while the close button only finishes. Display and click
 * handling branch on the same type field, which initV sets once.
 */
package com.app.camera.ui.home.effect

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.utils.PermissionUtils
import app.core.utils.ViewClickHelper
import com.bumptech.glide.Glide
import com.app.main.ui.base.BaseProgressActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.xd.camera.sweetbud.R

class EffectDetailActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_effect_detail
    }


    /**
     * Taken from the "imageUri" extra and used only for the preview image.
     */
    private var imageUri: String? = null

    /**
     * type    1年龄变换     2漫画脸  4百变发型 8贴图 14老照片修复
     */
    var type = 1
        /**
         * Readable from outside, but assigned only in initV from the launching intent.
         */
        private set
    override fun initV(p: Bundle?) {
        PermissionUtils.adjustTopLayout(this, findViewById<RelativeLayout>(R.id.rl))
        // This must be read before the when blocks below. A missing extra yields 1, so the first
        // branch is shown.
        type = intent.getIntExtra("type",1)
        imageUri = intent?.getStringExtra("imageUri")
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // A value other than 1, 2, 4, 8 or 14 keeps the layout's own background and texts, and the
        // tap below then does nothing, as neither when has an else branch.
        when (type) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.next_bg_nl)
                findViewById<TextView>(R.id.tv_title).setText("年龄变换")
                findViewById<TextView>(R.id.tv_content).setText("让照片带你穿梭未来和过去")
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.next_bg_mhl)
                findViewById<TextView>(R.id.tv_title).setText("漫画脸")
                findViewById<TextView>(R.id.tv_content).setText("快来变身高颜值漫画主人公")
            }
            4 -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.next_bg_bb)
                findViewById<TextView>(R.id.tv_title).setText("百变发型")
                findViewById<TextView>(R.id.tv_content).setText("海量发型一键随心切换")
            }
            8 -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.next_bg_tt)
                findViewById<TextView>(R.id.tv_title).setText("贴图")
                findViewById<TextView>(R.id.tv_content).setText("超多创意贴纸让照片更生动")
            }
            14 -> {
                findViewById<LinearLayout>(R.id.ll_next_bg).setBackgroundResource(R.drawable.next_bg_lzpxf)
                findViewById<TextView>(R.id.tv_title).setText("老照片修复")
                findViewById<TextView>(R.id.tv_content).setText("让照片焕发记忆中的色彩")
            }
        }
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_next_bg), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // Outgoing codes are remapped: for example, type 1 here sends type 4 to
                // FunctionalDisplayActivity and type 2 sends 1. Calling finish() afterwards keeps
                // this screen off the back stack.
                when (type) {
                    1 ->{//年龄变换
                        startActivity(Intent(this@EffectDetailActivity, FunctionalDisplayActivity::class.java).putExtra("type",4))
                        finish()
                    }
                    2 -> {//漫画脸
                        startActivity(Intent(this@EffectDetailActivity, FunctionalDisplayActivity::class.java).putExtra("type",1))
                        finish()
                    }

                    4 -> {//百变发型
                        startActivity(Intent(this@EffectDetailActivity, FunctionalDisplayActivity::class.java).putExtra("type",8))
                        finish()
                    }
                    8 -> {//贴图
                        // The only branch that opens ImagePickerActivity instead of
                        // FunctionalDisplayActivity.
                        startActivity(Intent(this@EffectDetailActivity, ImagePickerActivity::class.java).putExtra("type",14))
                        finish()
                    }

                    14 -> {//老照片修复
                        startActivity(Intent(this@EffectDetailActivity, FunctionalDisplayActivity::class.java).putExtra("type",2))
                        finish()
                    }
                }
            }
        })
    }

    override fun initD() {
    }

    /**
     * Only delegates to the superclass; nothing is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


}
