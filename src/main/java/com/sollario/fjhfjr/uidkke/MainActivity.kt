/*
 * Hosts the HomeCameraFragment, VideoListFragment and ThirdTabFragment tabs in one container and
 * switches between them with hide and show, so each keeps its state once created. Start-up shows
 * the camera tab and reuses any fragments restored after recreation. Each bottom-bar tap hides all
 * tabs, resets the bar, then adds or shows the chosen fragment and highlights its tab. The
 * activity also turns volume-down key releases into an app-local broadcast, exits on a second back
 * press within two seconds, and finishes LaunchActivity when a new intent arrives.
 */
package com.sollario.fjhfjr.uidkke

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.core.utils.AppManager
import com.app.main.ui.base.BaseProgressActivity
import com.app.main.ui.camera.HomeCameraFragment
import com.sollario.fjhfjr.uidkke.cclade.VideoListFragment
import com.sollario.fjhfjr.uidkke.waldlele.ThirdTabFragment
import com.gyf.immersionbar.ImmersionBar
import com.xd.camera.sweetbud.R
import launch.LaunchActivity

class MainActivity : BaseProgressActivity() {

    init {
        Handler()
    }
    /**
     * Each tab stays null until it is first shown or taken back from the fragment manager;
     * hideAllFragments skips null ones.
     */
    private var firstFragment: HomeCameraFragment? = null
    private var secondFragment: VideoListFragment? = null
    private var thirdFragment: ThirdTabFragment? = null
    private var lastPosition: Int = 0
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private var lastBackPressTime: Long = 0

    override fun setLayoutId() = R.layout.activity_home

    /**
     * Only the first tab is added at start; the other two wait for their first tap. After a
     * recreation the tabs the fragment manager restored are taken back, so none is added twice.
     */
    override fun initV(saveInstanceState: Bundle?) {
        supportFragmentManager.fragments.forEach {
            when (it) {
                is HomeCameraFragment -> firstFragment = it
                is VideoListFragment -> secondFragment = it
                is ThirdTabFragment -> thirdFragment = it
            }
        }
        // On a fresh start nothing was restored, so the camera tab is created here and added by
        // showFirstTab.
        if (firstFragment == null) {
            firstFragment = HomeCameraFragment()
        }
        showFirstTab()
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Tapping the tab that is already selected returns early, so no transaction is begun
            // and the fragment is not shown again.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Every tab is hidden first, then the chosen one is added or shown in the same
            // transaction, so only it is visible after commit.
            hideAllFragments(fragmentTransaction)
            // resetTabs must run before the selected colour and icon are set below, or it would
            // overwrite them.
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            // A fragment is added only on its first tap; later taps show the existing instance,
            // which keeps its views and state.
            if (firstFragment == null) {
                firstFragment = HomeCameraFragment()
                fragmentTransaction.add(R.id.fragment_container, firstFragment!!)
            } else {
                fragmentTransaction.show(firstFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_select))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.vector_drawable_camera_select)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            fragmentTransaction.commit()
        }
        // Same sequence as ll_one, applied to secondFragment and the second tab's bar items.
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideAllFragments(fragmentTransaction)
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (secondFragment == null) {
                secondFragment = VideoListFragment()
                fragmentTransaction.add(R.id.fragment_container, secondFragment!!)
            } else {
                fragmentTransaction.show(secondFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_select))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.vector_drawable_video_select)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            fragmentTransaction.commit()
        }
        // Same sequence again, for thirdFragment and the third tab's bar items.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            hideAllFragments(fragmentTransaction)
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (thirdFragment == null) {
                thirdFragment = ThirdTabFragment()
                fragmentTransaction.add(R.id.fragment_container, thirdFragment!!)
            } else {
                fragmentTransaction.show(thirdFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_select))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.vector_drawable_star_select)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            fragmentTransaction.commit()
        }
    }

    override fun initD() {

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The camera tab listens for this broadcast: shutter, or lens switch on a quick double press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // setPackage limits delivery to receivers in this app. The action is packageName plus
            // a fixed suffix, so a receiver must build the same string.
            sendBroadcast(Intent("$packageName.BndActionVolumeDown").setPackage(packageName))
            // Returning true marks volume-down as handled, so super.onKeyUp is skipped for it; all
            // other keys fall through.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is passed on but not read; a new intent only triggers the LaunchActivity
        // check.
        closeLaunchActivity(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads back the value that onSaveInstanceState stored under the same key.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }
    private fun closeLaunchActivity(intent: Intent) {
        // AppManager is asked for a LaunchActivity instance. If it returns one that is not already
        // finishing, that activity is finished; otherwise nothing happens.
        val launchActivity: Activity? = AppManager.getInstance().getActivity(
            LaunchActivity::class.java
        )
        if (launchActivity != null) {
            if (!launchActivity.isFinishing) {
                launchActivity.finish()
            }
        }
    }
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Two presses within 2000 ms exit. A press at t=10000 shows the toast and stores 10000. A
        // press at 11500 (gap 1500) calls finish; one at 12500 instead (gap 2500) shows the toast
        // again and stores 12500.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    private fun showFirstTab() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        val transaction = supportFragmentManager.beginTransaction()
        // Relies on initV having created or taken back firstFragment before this call. A restored
        // one is shown again over the other restored tabs.
        if (firstFragment!!.isAdded) {
            hideAllFragments(transaction)
            transaction.show(firstFragment!!)
        } else {
            // On a fresh start the camera tab is the only fragment, so it is added without hiding
            // anything.
            transaction.add(R.id.fragment_container, firstFragment!!)
        }
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_select_1))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.vector_drawable_camera_select)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Queues a hide for each tab fragment that exists but does not commit. The caller commits
     * after adding its own show or add.
     */
    private fun hideAllFragments(fragmentTransaction: FragmentTransaction) {
        if (firstFragment != null) {
            fragmentTransaction.hide(firstFragment!!)
        }
        if (secondFragment != null) {
            fragmentTransaction.hide(secondFragment!!)
        }
        if (thirdFragment != null) {
            fragmentTransaction.hide(thirdFragment!!)
        }
    }
    /**
     * Puts all three tabs in the unselected state: selected flag off, normal text colour and
     * normal icon. Callers then highlight one tab.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.vector_drawable_camera_normal)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.vector_drawable_video_normal)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.vector_drawable_star_normal)
    }
}
