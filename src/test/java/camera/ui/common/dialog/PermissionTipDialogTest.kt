/*
 * Drives the permission flow from requestPermissions on a bare FragmentActivity. The explanation
 * dialog's confirm leads to the system request, and a denial then brings up PermissionTipDialog.
 * Its bt_cancle button is expected to open this package's app-details settings page and close the
 * tip, and the granted callback must never run.
 */
package camera.ui.common.dialog

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.permission.requestPermissions
import com.xd.camera.sweetbud.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTipDialogTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun refusedPermissionTipConfirmOpensTheAppSettingsPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var granted = false
        activity.requestPermissions(1, arrayOf(Manifest.permission.CAMERA)) { granted = true }
        // The first dialog is the explanation; clicking its confirm leads to the real permission
        // request, which runs once the looper idles.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_permission_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        // Replays the recorded request as denied, so the activity's result handling sees the
        // refusal and shows the tip.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertTrue(tip.isShowing)
        assertTrue(tip.findViewById<TextView>(R.id.permission_tip_wm_content).text.contains("【权限】"))
        // Clicking bt_cancle is expected to start the settings intent and dismiss the tip.
        tip.findViewById<View>(R.id.bt_cancle).performClick()

        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
        assertFalse(tip.isShowing)
        assertFalse(granted)
    }
}
