/*
 * Shows one wallpaper image, downloads it to local storage and applies it as the device wallpaper.
 * The image key is held in the companion's static name, which start sets before launching, and
 * every load, existence check and file path here reads it. The back row's enabled state serves as
 * a shared busy flag: download progress and wallpaper setting disable it, while the click handlers
 * and the back key check it before acting. Setting the wallpaper runs on a worker thread that
 * reports back through EventBus status events, handled by onEvent on the main thread.
 */
package com.sollario.fjhfjr.uidkke.waldlele

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.core.event.StatusEvent
import app.core.image.ImageLoader
import app.core.utils.ViewClickHelper
import app.core.utils.LogUtils
import app.core.utils.NetworkUtils
import app.core.utils.PrefsUtils
import app.core.utils.ToastUtil
import app.core.utils.PermissionUtils as ViewPermissionUtils
import app.download.model.DownloadListener
import app.download.model.DownloadTask
import app.download.model.FileUtils
import app.permission.requestStorageAccess
import com.app.main.ui.base.BaseProgressActivity
import com.xd.camera.sweetbud.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class WallpaperSetActivity : BaseProgressActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_wallpaper_set
    }

    /**
     * Registers with EventBus before any wallpaper job can start, so a status event posted by
     * setWallpaper's thread always finds a subscriber; onDestroy undoes this.
     */
    override fun initV(savedInstanceState: Bundle?) {
        PrefsUtils.put("isFirst", true)
        ViewPermissionUtils.bindView(this, findViewById<RelativeLayout>(R.id.rl_video_top))
        EventBus.getDefault().register(this)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        // Loads the preview from the key in name, so start must have set it before this activity
        // is created.
        val request = ImageLoader.getInstance().load(name)
        request.prepare()
        request.into<ImageView>(findViewById(R.id.iv_photo))

        // The download button works only while ll_back is enabled, which keeps a second request
        // out while a download or wallpaper job is still running.
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_tv_download), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                if (!isClicked && findViewById<LinearLayout>(R.id.ll_back).isEnabled()) {
                    isClicked = false
                    checkWallpaper()
                }

            }
        })
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_set), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                if (!SetWall && findViewById<LinearLayout>(R.id.ll_back).isEnabled()) {
                    SetWall = false
                    setWallpaper()
                }

            }
        })
        // Hides the download button at once if the file is already stored locally.
        updateDownloadVisibility()
    }

    override fun initD() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both outcomes re-enable back and hide the progress row; only success also closes the screen.
     * ThreadMode.MAIN lets this touch views even though the events come from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StatusEvent) {
        if (event.tag == "to_finish") {
            findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
            ToastUtil.show("设置成功")
            finish()
        }else if (event.tag == "to_error") {
            findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
            ToastUtil.show("设置失败")
        }
    }

    /**
     * Without a stored file it only shows a toast; the wallpaper work is passed to
     * requestStorageAccess as a callback.
     */
    fun setWallpaper() {

        if (FileUtils.exists(name)) {
            requestStorageAccess("setwall") {
                val myWallpaperManager = WallpaperManager.getInstance(this@WallpaperSetActivity)
                // Locks back navigation and shows the setting progress row before the worker
                // thread starts, so the user cannot leave mid-operation.
                findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                findViewById<LinearLayout>(R.id.ll_set).visibility = View.VISIBLE
                // WallpaperManager.setBitmap can be slow, so decoding and applying run off the
                // main thread; any exception is turned into a "to_error" event.
                Thread(Runnable {
                    try {
                        myWallpaperManager.setBitmap(BitmapFactory.decodeFile(FileUtils.getPath(name)))
                        EventBus.getDefault().post(StatusEvent.create("to_finish"))
                    } catch (e: Exception) {
                        EventBus.getDefault().post(StatusEvent.create("to_error"))
                    }
                }).start()

            }
        } else {
            ToastUtil.show("请下载后再来设置哦")
        }

    }


    var isClicked = false
    var SetWall = false

    /**
     * 更新下载按钮的可见性
     */
    private fun updateDownloadVisibility() {
        if (FileUtils.exists(name)) {
            findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.VISIBLE
        }
    }

    /**
     * 下载图片
     */
    private fun downloadWallpaper() {
        // An existing file short-circuits with an "already downloaded" toast, so the listener is
        // never attached.
        if (FileUtils.exists(name)) {
            ToastUtil.show("已下载")
            return
        }
        FileUtils.download(name, object : DownloadListener {
            override fun onStarted(task: DownloadTask?) {
                LogUtils.log("download onStart")
                // Listener callbacks may arrive off the main thread, so each view change is posted
                // with runOnUiThread.
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }


            override fun onConnecting(task: DownloadTask?) {
                LogUtils.log("download onPrepare")
            }

            override fun onProgress(task: DownloadTask?) {
                LogUtils.log("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // toInt drops any fraction before the percent sign is appended.
                    findViewById<TextView>(R.id.tv_load_percent).setText(task?.progress?.toInt().toString() + "%")
                }
            }

            // Stop, error and cancel all restore the same idle state: back is enabled again and
            // the progress row is hidden.
            override fun onStopped(task: DownloadTask?) {
                LogUtils.log("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onError(task: DownloadTask?, code: Int) {
                LogUtils.log("download onError")
                runOnUiThread {
                    // The network toast appears only when connectivity is gone; any other error
                    // code just resets the UI.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(this@WallpaperSetActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }

            }

            override fun onCancelled(task: DownloadTask?) {
                LogUtils.log("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onFinished(task: DownloadTask?) {
                LogUtils.log("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // Broadcasts a media-scan request for the saved file so that gallery apps can
                    // index it.
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.fromFile(File(FileUtils.getPath(name)))
                    intent.data = uri
                    this@WallpaperSetActivity.sendBroadcast(intent)
                    ToastUtil.show("保存成功")
                    // Re-checking the file now hides the download button, because the wallpaper is
                    // stored.
                    updateDownloadVisibility()
                }

            }


            fun onAlreadyDownload() {
                LogUtils.log("download onAlreadyDownload")
            }
        })
    }

    // 启动下载壁纸
    @SuppressLint("CheckResult")
    private fun checkWallpaper() {
        // Checks connectivity before asking for storage access, so an offline tap never reaches
        // the permission flow.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        requestStorageAccess("isWallper") { downloadWallpaper() }
    }

    companion object {
        /**
         * Static and shared by every instance, so starting the activity again overwrites the key
         * used by a screen that is already open.
         */
        var name: String = ""

        fun start(context: Context, wallpaper: String) {
            var intent = Intent(context, WallpaperSetActivity::class.java)
            name = wallpaper
            context.startActivity(intent)
        }
    }

    /**
     * While ll_back is disabled the back key is consumed by returning true, which blocks leaving
     * during a download or wallpaper set; other keys pass through unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return if (findViewById<LinearLayout>(R.id.ll_back).isEnabled()) {
                super.dispatchKeyEvent(event)
            } else true

        }
        return super.dispatchKeyEvent(event)
    }

}
