package videotest

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs the main looper until the condition holds (answers from the loopback servers arrive on other threads). */
fun waitFor(what: String, timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** Wi-Fi connected (online = true) or no network at all. */
fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (online) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    } else {
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
    }
}

/** All-files access granted (what the app's storage check asks for from Android 11 on). */
fun allowAllFilesAccess() {
    val app = RuntimeEnvironment.getApplication()
    org.robolectric.shadows.ShadowEnvironment.addExternalDir(java.io.File(app.cacheDir, "sdcard").path)
    shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
}
