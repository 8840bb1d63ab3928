/*
 * Base activity that fixes the startup order for subclasses: onCreate applies the app theme before
 * super.onCreate, sets the subclass layout, tries to lock portrait orientation, registers with
 * AppManager, styles the status bar, and then runs initV followed by initD. onDestroy unregisters
 * from AppManager, so the activity stays registered from creation until it is destroyed.
 */
package com.app.main.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import app.core.utils.AppManager
import com.xd.camera.sweetbud.R

abstract class BaseActivity : AppCompatActivity() {


fun getAppTheme(): Int = R.style.AppTheme


    open fun initActivity(savedInstanceState: Bundle?) {
        initV(savedInstanceState)
        initD()
    }
    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.bar_status)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is in effect when the window and
        // layout are built.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())


        // Any exception from the orientation request is swallowed, so startup goes on.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }
        AppManager.getInstance().addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }

    /**
     * 获取布局文件
     */
    abstract fun setLayoutId(): Int

    /**
     * 初始化布局相关
     */
    abstract fun initV(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    abstract fun initD()

}
