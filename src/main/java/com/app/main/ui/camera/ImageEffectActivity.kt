/*
 * Shows a picked picture under a loading animation, compresses it, sends it Base64-encoded with a
 * stored access token to one of six image-processing requests chosen by the "type" extra, and
 * writes the returned image to a file. initV reads the extras, starts the preview and animation,
 * and binds the clicks. The compressor set up in initD then calls back, and its success branch
 * builds the request map and calls the matching get* method. Each get* method launches a
 * main-thread coroutine kept in job, stores the response and savePath, then hides the animation. A
 * click on ly_view_un_video hands savePath to a result page and closes this one, and onDestroy
 * cancels job and the animation.
 */
package com.app.main.ui.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.permission.validateViewGroup as loadAd
import app.base.core.kit.Base64Utils
import app.base.core.kit.ImageUtils
import app.core.utils.PrefsUtils
import app.core.utils.ToastUtil as ToastUtils
import app.core.utils.PermissionUtils
import app.core.utils.ViewClickHelper
import app.net.api.ApiClient
import com.airbnb.lottie.LottieAnimationView
import com.valbeto.fhdjdje.model.ImageResponse
import com.bumptech.glide.Glide
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import compress.core.kit.OnCompressListener
import compress.core.kit.ImageCompressor
import java.io.File
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 图像效果页面
 * 用于显示图像处理过程和结果
 * 
 * 支持的处理类型：
 * - 对比度增强
 * - 风格转换
 * - 图像去雾
 * - txlshf 接口处理
 * - 自拍动漫
 * - 人像年龄变换
 */
open class ImageEffectActivity : BaseProgressActivity() {

    // 保存路径
    var savePath: String? = null
    
    // 图像响应结果
    var response: ImageResponse? = null
    
    // 协程任务
    var job: Job? = null
    
    // 原始图片URI
    @JvmField protected var imageUri: String? = null
    
    // 处理类型
    var type: Int = 1
    
    // 主线程 Handler，页面销毁时清空消息
    private val handler = Handler()

    /**
     * 初始化数据
     */
    override fun initD() {
        // imageUri is assigned only in initV, so this compression relies on initV having run
        // before initD; it works on whatever picture the imageUri extra named.
        val compressor = ImageCompressor.load(this, ImageUtils.fromUri(imageUri))
        compressor.setRetry(4)
        // Everything after this point is driven by the listener's callbacks: no request map is
        // built and no get* method runs until onSuccess receives the compressed file.
        compressor.onSuccess(object : OnCompressListener {
                
                /**
                 * 开始回调
                 */
                override fun onStart() {
                }
                
                /**
                 * 失败回调
                 */
                override fun onError(responseThrowable: Throwable) {
                    // A picture that cannot be compressed sends no request: the page says so and
                    // closes, as a failed request does.
                    dismissProgressDialog()
                    ToastUtils.show("图像识别失败，请重新选择图片")
                    finish()
                }
                
                /**
                 * 成功回调
                 * @param file 返回的文件对象
                 */
                override fun onSuccess(file: File?) {
                    // The compressed file, not the original picture, is read and Base64-encoded
                    // here, and the same string fills the image field of whichever request the
                    // branch below builds.
                    val image = Base64Utils.encode(ImageUtils.readBytes(file?.absolutePath))
                    
                    // A type outside 1..6 sends no request. The loading animation then keeps
                    // playing and savePath stays null, so the result click does nothing.
                    when (type) {
                        // 对比度增强
                        1 -> {
                            val contrastEnhanceParams = mutableMapOf<String, Any>()
                            contrastEnhanceParams["image"] = image!!
                            // The token is read from preferences in each branch at request time,
                            // under the same key for every type, so a token stored after the page
                            // opened is still picked up.
                            val accessToken = PrefsUtils.getString("access_token")
                            contrastEnhanceParams["access_token"] = accessToken
                            getContrastEnhance(contrastEnhanceParams)
                        }
                        
                        // 风格转换
                        2 -> {
                            val styleTransferParams = mutableMapOf<String, Any>()
                            styleTransferParams["image"] = image!!
                            // Only style transfer (option) and age transform (target_age) send an
                            // extra field. Every other type sends just image and access_token.
                            styleTransferParams["option"] = "cartoon"
                            val accessToken = PrefsUtils.getString("access_token")
                            styleTransferParams["access_token"] = accessToken
                            getStyleTranse(styleTransferParams)
                        }
                        
                        // 图像去雾
                        3 -> {
                            val dehazeParams = mutableMapOf<String, Any>()
                            dehazeParams["image"] = image!!
                            val accessToken = PrefsUtils.getString("access_token")
                            dehazeParams["access_token"] = accessToken
                            getDehaze(dehazeParams)
                        }
                        
                        // txlshf 接口处理
                        4 -> {
                            val superResolutionParams = mutableMapOf<String, Any>()
                            superResolutionParams["image"] = image!!
                            val accessToken = PrefsUtils.getString("access_token")
                            superResolutionParams["access_token"] = accessToken
                            getTxlshf(superResolutionParams)
                        }
                        
                        // 自拍动漫
                        5 -> {
                            val selfieAnimeParams = mutableMapOf<String, Any>()
                            selfieAnimeParams["image"] = image!!
                            val accessToken = PrefsUtils.getString("access_token")
                            selfieAnimeParams["access_token"] = accessToken
                            getSelfieAnime(selfieAnimeParams)
                        }

                        // 人像年龄变换：连同选定的年龄 target_age 一起发送
                        6 -> {
                            val ageParams = mutableMapOf<String, Any>()
                            ageParams["image"] = image!!
                            // When the starting intent carries no target_age extra, the request is
                            // sent with 0.
                            ageParams["target_age"] = intent.getIntExtra("target_age", 0)
                            val accessToken = PrefsUtils.getString("access_token")
                            ageParams["access_token"] = accessToken
                            getAgeTransform(ageParams)
                        }
                    }
                }
            })
    }

    /**
     * 初始化视图
     * @param savedInstanceState 保存的实例状态
     */
    override fun initV(savedInstanceState: Bundle?) {
        // 设置背景
        PermissionUtils.adjustTopLayout(this, findViewById<LinearLayout>(R.id.ll_bg))
        
        // 获取传递的处理类型
        type = intent.getIntExtra("type", 1)
        
        // 获取图片URI
        imageUri = intent?.getStringExtra("imageUri")
        // The preview and the loading animation start only when the imageUri extra is present;
        // without it neither runs, and imageUri is stored as null.
        intent?.getStringExtra("imageUri")?.let { loadImage(it) }

        // 设置 ly_view_un_video 点击事件，触发后打开结果页面
        val lyViewUnVideo = findViewById<LinearLayout>(R.id.ly_view_un_video)
        // Clicks go through ViewClickHelper rather than a plain listener, and they only lead somewhere
        // once savePath is set.
        ViewClickHelper.bindClick(lyViewUnVideo, object : ViewClickHelper.ClickAction {
            override fun onClick() {
                openResultActivity()
            }
        })

        // 设置关闭按钮点击事件
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        // 加载广告
        loadAd(findViewById<FrameLayout>(R.id.fl_g_a_container))
    }

    /**
     * 页面销毁时的处理
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation()
        // Each get* call overwrites job, so this cancels only the most recent request; one
        // onSuccess callback calls at most one get* method. Because the coroutine scope is not
        // tied to the activity, this cancel is what stops an in-flight request.
        job?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 打开结果页面
     */
    fun openResultActivity() {
        // While savePath is null the whole block is skipped, finish included, so a click before a
        // result exists leaves the page as it is.
        savePath?.let { path ->
            when (type) {
                // 对比度增强
                1 -> {
                    // Type 1 opens a different page from the other types and also passes the
                    // original picture's URI as firstImage, so that page receives both the
                    // original and the processed file.
                    val intent = Intent(this, ImageEnhanceResultActivity::class.java)
                    intent.putExtra("savePath", path)
                    intent.putExtra("firstImage", getImageUri())
                    startActivity(intent)
                }
                // 其他类型
                2, 3, 4, 5, 6 -> {
                    val intent = Intent(this, SaveImageActivity::class.java)
                    intent.putExtra("savePath", path)
                    startActivity(intent)
                }
            }
            // finish runs after startActivity, so the result page takes this page's place instead
            // of stacking on top of it.
            finish()
        }
    }

    /**
     * 调用 txlshf 接口处理图像
     * @param params 请求参数
     */
    fun getTxlshf(params: Map<String, Any>) {
        // The scope is created here and bound to nothing but the Main dispatcher, so the response
        // handling, the decoding and the view changes below all run on the main thread.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                // The response is stored in the response field as well as read below. If
                // error_code is not 18 and image is missing or not valid Base64, the resulting
                // exception falls into the generic catch, which shows the failure toast and
                // finishes.
                response = ApiClient(3).getApi().stretchRestore(params)
                // An error_code of 18 (QPS limit) closes the page at once, with no toast and nothing saved, so
                // savePath stays null.
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    // The chain turns the response's Base64 image field into bytes, then a bitmap,
                    // which saveBitmap writes out; the returned path becomes savePath, and only
                    // from then on does the result click do anything.
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    // The animation is hidden only after savePath holds the file, so once it
                    // stops, a click on the result view has a path to open.
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                // UnknownHostException is caught before the general Exception, so a failed host
                // lookup shows the network toast instead of the generic failure message; swapping
                // the two catch blocks would hide this case.
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                // A job cancelled by onDestroy is no failure: the page is already gone.
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 自拍动漫处理
     * @param params 请求参数
     */
    fun getSelfieAnime(params: Map<String, Any>) {
        // Same flow as getTxlshf: error_code 18 finishes silently, any other response is saved and
        // revealed.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                response = ApiClient(3).getApi().selfieAnime(params)
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 人像年龄变换处理
     * @param params 请求参数
     */
    fun getAgeTransform(params: Map<String, Any>) {
        // Same flow as getTxlshf, with the age-transform request.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                response = ApiClient(3).getApi().ageTransform(params)
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 对比度增强处理
     * @param params 请求参数
     */
    fun getContrastEnhance(params: Map<String, Any>) {
        // Used for type 1. The flow matches getTxlshf, but the saved path later goes to
        // ImageEnhanceResultActivity together with the original URI rather than to
        // SaveImageActivity.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                response = ApiClient(3).getApi().contrastEnhance(params)
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 图像去雾处理
     * @param params 请求参数
     */
    fun getDehaze(params: Map<String, Any>) {
        // Used for type 3, with the same try/catch and savePath flow as getTxlshf; only the
        // request differs.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                response = ApiClient(3).getApi().dehaze(params)
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 风格转换处理
     * @param params 请求参数
     */
    fun getStyleTranse(params: Map<String, Any>) {
        // Used for type 2, with the same try/catch and savePath flow as getTxlshf; the option
        // field it needs is already in params when it arrives from initD.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                response = ApiClient(3).getApi().styleTransfer(params)
                if (response!!.error_code == 18) {
                    finish()
                } else {
                    savePath = ImageUtils.saveBitmap(ImageUtils.bytesToBitmap(Base64Utils.decode(response!!.image)), this@ImageEffectActivity)
                    hideLoadingAnimation()
                }
            } catch (e: UnknownHostException) {
                ToastUtils.show("请检查网络")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                ToastUtils.show("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * 隐藏加载动画
     */
    fun hideLoadingAnimation() {
        // The animation is paused, not cancelled; onDestroy cancels it when the page closes.
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        findViewById<LottieAnimationView>(R.id.iv_composition).visibility = View.GONE
        findViewById<TextView>(R.id.tv_composition_tip).visibility = View.GONE
        // The title bar is shown only here, so it stays hidden on every path that finishes without
        // a saved result.
        findViewById<LinearLayout>(R.id.ly_title_top).visibility = View.VISIBLE
    }

    /**
     * 加载图片
     * @param imagePath 图片路径
     */
    fun loadImage(imagePath: String) {
        // Glide is given this activity, and the imageUri string is passed to load unchanged.
        Glide.with(this)
            .load(imagePath)
            .into(findViewById<ImageView>(R.id.iv_picture))
        
        // 设置动画
        findViewById<LottieAnimationView>(R.id.iv_composition).setAnimation("xjsm.json")
        // The animation plays until hideLoadingAnimation pauses and hides it after a saved result,
        // or until onDestroy cancels it; every failure branch finishes the page while it is still
        // running.
        findViewById<LottieAnimationView>(R.id.iv_composition).playAnimation()
    }

    /**
     * 获取图片URI
     * @return String? 图片URI
     */
    fun getImageUri(): String? = imageUri

    /**
     * 设置布局ID
     * @return Int 布局ID
     */
    override fun setLayoutId(): Int = R.layout.activity_image_effect
}
