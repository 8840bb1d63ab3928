/*
 * Sets up process-wide state when the app starts. It stores the application context in CONTEXT and
 * initializes MMKV. On Android P and later, it gives WebView a separate data directory in every
 * process whose name differs from the package name. Koin, notification channels, channel recording
 * and, once the agreement is accepted, analytics start only in the process named by processName.
 * Analytics setup registers this class for activity callbacks, which add resumed activities to
 * AppManager and remove destroyed ones. A video cache server is created on first request through
 * VideoCacheServerProvider and then reused.
 */
package com.core.base.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import app.data.config.AgreementPrefs
import app.di.koin.modules.appModules
import app.permission.NotificationChannelHelper
import app.core.utils.AppManager
import app.util.ChannelUtil
import app.core.utils.PrefsUtils
import com.danikula.videocache.HttpProxyCacheServer
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * 尽量不要在Application在进行耗时操作
 */
class CameraApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * The current process name is compared with this value to decide whether the main-process
     * setup runs.
     */
    private val processName = "com.xd.camera.sweetbud"

    override fun onCreate() {
        super.onCreate()
        // CONTEXT is a notNull delegate, so any read before this assignment throws.
        CONTEXT = applicationContext
        //初始化MMKV
        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) {
                // Android P and later reject one WebView data directory shared by several
                // processes, so each secondary process gets its own suffix.
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // Secondary processes skip everything in this block: no Koin, notification channels or
        // analytics.
        if (TextUtils.equals(processName, getProcessName(this))) {
            startKoin {
                // Koin 2.2.3 times module loading at INFO through a kotlin.time call newer stdlibs no longer have.
                androidLogger(level = Level.ERROR)
                androidContext(this@CameraApplication)
                modules(appModules)
            }
            NotificationChannelHelper.init(this)
            initUmengChannel()
            // If the agreement is not yet accepted, analytics stays off for this launch, and the
            // lifecycle callbacks below are never registered.
            if (AgreementPrefs.agreementAccepted) {
                initUmengSdk()
            }
        }
    }

    private var videoCacheServer: HttpProxyCacheServer? = null

    /**
     * Caps the cache at 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB) and 100 files.
     */
    private fun createVideoCacheServer(): HttpProxyCacheServer {
        val options = HttpProxyCacheServer.Builder(this)
            .maxCacheSize((1024 * 1024 * 1024).toLong())
            .maxCacheFilesCount(100)
            .build()
        return options
    }

    /**
     * 供单例类中获取Application context使用，或者其他需要传递context参数的场合使用
     */
    companion object {
        var CONTEXT: Context by Delegates.notNull()
    }

    object VideoCacheServerProvider {
        /**
         * Casts the application context to CameraApplication, builds the server on the first call
         * and returns that same stored instance on later calls.
         */
        fun get(context: Context): HttpProxyCacheServer {
            val app = context.applicationContext as CameraApplication
            return if (app.videoCacheServer == null) {
                val videoCacheServer = app.createVideoCacheServer()
                app.videoCacheServer = videoCacheServer
                videoCacheServer
            } else {
                app.videoCacheServer!!
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so secondary dex files load before onCreate runs.
        MultiDex.install(base)
    }

    private fun initUmengChannel() {
        // The channel is stored under "cpt_chl" whether or not the agreement has been accepted.
        PrefsUtils.putString("cpt_chl", ChannelUtil.getChannel(this))
    }

    private fun initUmengSdk() {
        // preInit runs before init, both with the same key and channel.
        UMConfigure.preInit(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this)
        )
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        // 页面数据采集模式设置为AUTO(页面数据自动化采集)
        UMConfigure.setProcessEvent(true)
        // Activity tracking in AppManager therefore starts only once analytics is initialized.
        registerActivityLifecycleCallbacks(this)

    }

    private fun getProcessName(context: Context): String? {
        // Below P, reads the first line of /proc/self/cmdline and trims every character up to ' ',
        // which strips NUL padding. Any failure returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        try {
            val file = File("/proc/self/cmdline")
            val processName = BufferedReader(FileReader(file)).use { it.readLine() }
            return processName.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        AppManager.getInstance().addActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        AppManager.getInstance().removeActivity(activity)
    }
}
