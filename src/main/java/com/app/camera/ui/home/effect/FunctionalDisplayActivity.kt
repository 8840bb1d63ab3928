/*
 * Shows an intro screen for one photo effect, chosen by the integer "type" extra, and then hands
 * the user on to the image picker for that effect. initV reads the type, fills in the title and
 * message, loads a matching Lottie animation, and binds the back and "use now" buttons. The
 * lifecycle overrides pause, replay and cancel that same animation view. The "use now" button asks
 * for storage access first, and openPicker runs only after access is granted. openPicker forwards
 * the stored type to ImagePickerActivity and closes this screen.
 */
package com.app.camera.ui.home.effect

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.app.main.ui.base.BaseProgressActivity
import com.sollario.fjhfjr.uidkke.hhomsee.camdmme.ImagePickerActivity
import com.xd.camera.sweetbud.R
import app.core.utils.PrefsUtils
import app.core.utils.ViewClickHelper
import app.permission.requestStorageAccess
import app.permission.runSafely
import app.permission.validateViewGroup

class FunctionalDisplayActivity : BaseProgressActivity() {

    /**
     * Defaults to 1, so a missing extra falls into the first branch. initV overwrites it, and
     * openPicker later forwards it unchanged to the picker.
     */
    private var type = 1

    override fun setLayoutId(): Int {
        return R.layout.activity_functional_display_mhl
    }

    /**
     * Every view lookup below goes through findViewById after the base class has set the content
     * view from setLayoutId.
     */
    override fun initV(savedInstanceState: Bundle?) {
        // Writes the "isFirst" flag as true each time this screen initializes, before any of the
        // type-specific setup runs.
        PrefsUtils.put("isFirst", true)
        validateViewGroup(findViewById<LinearLayout>(R.id.ll_functional_display_all))

        // Both click bindings sit inside this check along with the type handling, so the buttons
        // only respond when an intent is present.
        if (intent != null) {
            type = intent.getIntExtra("type", 1)

            // Each of the nine branches sets the title and message and then loads its own asset
            // folder and data.json. Any other value, such as 0 or 10, matches no branch: the texts
            // stay as the layout defines them and no animation starts, but that value is still
            // passed on by openPicker.
            when (type) {
                1 -> {
                    //漫画脸
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    // The image assets folder is assigned before setAnimation, so the images
                    // referenced by the composition resolve from this type's folder. The same
                    // order holds in every branch.
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                2 -> {
                    //老照片修复
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_lzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                3 -> {
                    //智能变美
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                4 -> {
                    //人像年龄变换
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text = "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                5 -> {
                    //活照片
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                6 -> {
                    //人像抠图
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                7 -> {
                    //人像融合
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                8 -> {
                    //百变发型
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                9 -> {
                    //希区柯克
                    findViewById<TextView>(R.id.functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.functional_display_message).text = "电影级希区柯克变焦镜头 一键演绎科幻大片"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_xqkk/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_xqkk/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
            }

            /*
             * 返回
             */
            ViewClickHelper.bindClick(findViewById<ImageView>(R.id.functional_display_back), object : ViewClickHelper.ClickAction {
                // Closes this screen without opening the picker and without requesting storage
                // access.
                override fun onClick() {
                    finish()
                }
            })

            /*
             * 点击立即使用
             */
            ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    // openPicker runs only from this callback, so the picker opens only after
                    // storage access is granted. "isFirstStorage" is the key passed for this
                    // request.
                    requestStorageAccess("isFirstStorage", 0, {
                        // openPicker is called only from this grant callback. It reads the type
                        // field, which initV set earlier.
                        openPicker()
                    })
                }
            })

        }
    }

    /**
     * This is empty because all setup happens in initV.
     */
    override fun initD() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the animation when the activity is destroyed. The view is looked up again here
        // rather than held in a field.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the activity leaves the foreground. Playback is only started
        // again in onRestart.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onRestart() {
        super.onRestart()
        // Android calls onRestart only when a stopped activity comes back. If the activity was
        // only paused, as when something partly covers it, onResume runs without onRestart, and
        // this line is not reached.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    /**
     * Must run after type has been set by initV. Otherwise the picker receives the default value
     * of 1.
     */
    private fun openPicker() {
        runSafely {
            val intent = Intent(this@FunctionalDisplayActivity, ImagePickerActivity::class.java)
            intent.putExtra("type", type)
            // This is always false from this screen. The extra name is passed to the picker
            // exactly as written.
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            // finish() runs right after startActivity, so this screen is removed from the back
            // stack. Going back from the picker does not return here.
            finish()
        }
    }

}
