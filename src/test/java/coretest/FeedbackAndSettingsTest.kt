/*
 * Runs FeedbackActivity and SettingsActivity against a local AppBackendServer that records each
 * request. A valid feedback form reaches the server's feedback path with trimmed text and closes
 * the screen. A bad phone number or blank text stops it with a toast, and nothing is sent. The
 * settings test checks the activity each entry starts, the camera_line preference set by the
 * switch, and the privacy page's title and loaded URL.
 */
package coretest

import android.content.Intent
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import app.core.utils.PrefsUtils
import com.sollario.fjhfjr.uidkke.mmindfr.FeedbackActivity
import com.sollario.fjhfjr.uidkke.mmindfr.SettingsActivity
import com.sollario.fjhfjr.uidkke.mmindfr.UsageGuideActivity
import com.sollario.fjhfjr.uidkke.wncmdm.WebPageActivity
import com.xd.camera.sweetbud.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackendServer

@RunWith(RobolectricTestRunner::class)
class FeedbackAndSettingsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * stops.
     */
    private val server = AppBackendServer().install()

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Every submit picks rb_gz as the type; the successful one is expected to send feedbackType 3.
     */
    private fun submit(phone: String, text: String): FeedbackActivity {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<EditText>(R.id.et_idea).setText(text)
        activity.findViewById<TextView>(R.id.rb_gz).performClick()
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        return activity
    }

    @Test
    fun feedbackIsSentToTheBackendThenTheScreenCloses() {
        val activity = submit("13812345678", "  the shutter is slow  ")
        // The submit completes asynchronously. This polls the main looper every 20 ms for up to 10
        // s until the activity finishes, and the assertion below then reports a timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val sent = server.received.single { it.path == "ntyyap/agmbrv/feedback/add.json" }
        // The text was entered with surrounding spaces, and the body holds it trimmed.
        assertTrue(sent.body.contains("\"content\":\"the shutter is slow\""))
        assertTrue(sent.body.contains("\"contactInformation\":\"13812345678\""))
        assertTrue(sent.body.contains("\"feedbackType\":3"))
    }

    @Test
    fun phoneAndTextRulesStopTheSubmit() {
        val badPhone = submit("12812345678", "text")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(badPhone.isFinishing)
        // A phone number of the same shape as the accepted one, with only blank text, gets the
        // empty-content toast instead.
        submit("13912345678", "   ")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Gives any request sent in the background 200 ms to arrive before checking that the
        // server got none.
        Thread.sleep(200)
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun settingsOpenFeedbackGuideAndTheAgreementPage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Taps an entry and returns the intent it started, taking it off the shadow's queue.
        val started = { id: Int -> settings.findViewById<TextView>(id).performClick(); shadowOf(settings).nextStartedActivity }
        assertEquals(FeedbackActivity::class.java.name, started(R.id.tv_settings_feedback).component!!.className)
        assertEquals(UsageGuideActivity::class.java.name, started(R.id.tv_settings_guide).component!!.className)
        settings.findViewById<Switch>(R.id.sw_settings_line).performClick()
        assertTrue(PrefsUtils.getBoolean("camera_line"))
        val web: Intent = started(R.id.tv_settings_privacy)
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)

        val page = Robolectric.buildActivity(WebPageActivity::class.java, web).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_web_title).text.toString())
        assertEquals(settings.getString(R.string.privacy_policy_url), shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view_core)).lastLoadedUrl)
        val guide = Robolectric.buildActivity(UsageGuideActivity::class.java).setup().get()
        // The usage guide's theme must be translucent.
        assertTrue(guide.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false))
    }
}
