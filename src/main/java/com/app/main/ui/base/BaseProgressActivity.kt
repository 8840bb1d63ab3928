/*
 * Runs the same startup and teardown as the status-bar base activity, but styles the navigation
 * bar instead, and holds one reusable progress dialog. onCreate sets the theme, the layout,
 * portrait orientation, AppManager registration and bar styling, then calls initV and initD.
 * onDestroy unregisters the activity. showProgressDialog creates the dialog on first use and shows
 * it with the given string resource. dismissProgressDialog dismisses the dialog and drops the
 * reference, so the next show creates a new one.
 */
package com.app.main.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.app.camera.ui.common.ProgressDialogFragment
import com.gyf.immersionbar.ImmersionBar
import app.core.utils.AppManager
import com.xd.camera.sweetbud.R

abstract class BaseProgressActivity : AppCompatActivity() {

    /* ******************************************************************************
     *
     * Progress dialog
     */

    private var diaFragment: ProgressDialogFragment? = null


    fun getAppTheme(): Int = R.style.AppTheme


    open fun initActivity(savedInstanceState: Bundle?) {
        initV(savedInstanceState)
        initD()
    }


open fun initImmersionBar() {
    ImmersionBar.with(this)
        .statusBarDarkFont(true)
        .navigationBarColor(R.color.bar_navigation)
        .init()
}

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())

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

    abstract fun setLayoutId(): Int

    abstract fun initV(savedInstanceState: Bundle?)

    abstract fun initD()

    /**
     * Does nothing when no dialog is held.
     */
    fun dismissProgressDialog() {
        if (diaFragment != null) {
            diaFragment?.dismiss()
            diaFragment = null
        }
    }

    fun showProgressDialog(@StringRes message: Int) {
        // A held dialog is shown again with the new message rather than being replaced.
        if (diaFragment != null) {
            diaFragment?.show(supportFragmentManager, message, false)
        } else {
            diaFragment = ProgressDialogFragment.newInstance()
            diaFragment?.show(supportFragmentManager, message, false)
        }
    }

}
