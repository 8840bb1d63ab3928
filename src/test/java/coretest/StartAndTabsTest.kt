/*
 * Covers app start and the main screen against a local AppBackendServer and VideoApiServer. It
 * checks the state the application sets up before any activity, and the LaunchActivity agreement
 * screen. It also checks MainActivity's two tabs, double back to exit, the tab state after a
 * recreate, and a new intent to MainActivity closing LaunchActivity. Acceptance lives in
 * AgreementPrefs, so a later launch in the same test skips the agreement screen; the last test
 * clears it first.
 */
package coretest

import android.app.NotificationManager
import android.content.Intent
import app.core.utils.PrefsUtils
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import android.widget.LinearLayout
import android.widget.TextView
import app.data.config.AgreementPrefs
import com.app.main.ui.camera.HomeCameraFragment
import com.sollario.fjhfjr.uidkke.MainActivity
import com.sollario.fjhfjr.uidkke.cclade.VideoListFragment
import com.xd.camera.sweetbud.R
import launch.LaunchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.mmodef.fhdjje.FeedbackHolderViewModel
import com.mmodef.fhdjje.SplashHolderViewModel
import com.mmodef.fhdjje.FeedbackViewModel
import com.mmodef.fhdjje.SplashRepositoryViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackendServer
import stubs.server.VideoApiServer

@RunWith(RobolectricTestRunner::class)
class StartAndTabsTest {
    private val server = AppBackendServer().install()
    private val video = VideoApiServer().install()

    @After
    fun tearDown() {
        server.stop()
        video.stop()
        stopKoin()
    }

    @Test
    fun firstStartAsksForTheAgreementThenOpensTheCameraTab() {
        val app = RuntimeEnvironment.getApplication()
        // Before any activity exists: the "zy" notification channel is created, cpt_chl holds
        // "official", UMConfigure.isInit is still false, and all four view models resolve from
        // Koin.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("zy"))
        assertEquals("official", PrefsUtils.getString("cpt_chl"))
        assertFalse(UMConfigure.isInit)
        val koin = GlobalContext.get()
        assertNotNull(koin.get<FeedbackViewModel>()); assertNotNull(koin.get<SplashRepositoryViewModel>())
        assertNotNull(koin.get<FeedbackHolderViewModel>()); assertNotNull(koin.get<SplashHolderViewModel>())
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Accepting stores the flag, finishes the launch screen and starts MainActivity. That same
        // intent then builds MainActivity.
        launch.findViewById<TextView>(R.id.tv_launch_accept).performClick()
        assertTrue(AgreementPrefs.agreementAccepted)
        assertTrue(launch.isFinishing)
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        // The camera tab is the fragment in fragment_container, and ll_one is the selected tab.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeCameraFragment)
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)

        // A later start goes straight on to MainActivity.
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // agreementAccepted is now true, so this launch starts MainActivity without a tap.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun decliningClosesTheApp() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Declining finishes the launch screen, starts nothing and leaves agreementAccepted false.
        launch.findViewById<TextView>(R.id.tv_launch_decline).performClick()
        assertTrue(launch.isFinishing)
        assertFalse(AgreementPrefs.agreementAccepted)
        assertEquals(null, shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun tabsSwitchAndBackTwiceExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        // Switching tabs hides the other fragment instead of removing it. Switching back reuses
        // both, so there are still exactly two tab fragments.
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        val camera = fm.fragments.first { it is HomeCameraFragment }
        val video = fm.fragments.first { it is VideoListFragment }
        assertTrue(camera.isHidden)
        assertFalse(video.isHidden)
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_two).isSelected)
        assertFalse(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertEquals(main.getColor(R.color.tab_text_select), main.findViewById<TextView>(R.id.tv_two).currentTextColor)

        main.findViewById<LinearLayout>(R.id.ll_one).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(camera.isHidden)
        assertTrue(video.isHidden)
        assertEquals(2, fm.fragments.count { it is HomeCameraFragment || it is VideoListFragment })

        // The first back only shows the toast; the second one finishes.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainTakesBackItsTabsInsteadOfAddingThemAgain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        // After recreate, ll_one is selected and the camera shown even though tab two was picked
        // before. single() fails if the recreate added a second copy of either fragment.
        val main = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        val fm = main.supportFragmentManager
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertEquals(listOf(false, true), listOf(HomeCameraFragment::class, VideoListFragment::class).map { k -> fm.fragments.single { k.isInstance(it) }.isHidden })
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true, false), listOf(HomeCameraFragment::class, VideoListFragment::class).map { k -> fm.fragments.single { k.isInstance(it) }.isHidden })
    }

    @Test
    fun aNewIntentClosesTheLaunchScreen() {
        // Clears acceptance so the launch screen stays open waiting for a tap. A new intent
        // delivered to MainActivity must then finish it.
        AgreementPrefs.agreementAccepted = false
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.newIntent(Intent())
        assertTrue(launch.get().isFinishing)
    }
}
