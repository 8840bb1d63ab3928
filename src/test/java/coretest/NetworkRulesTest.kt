/*
 * Checks the network layer against a local AppBackendServer that reports 1.2.0 as its latest
 * version. It covers the query parameters every request carries, version comparison, how failures
 * become error results, ApiHosts refusing an unknown host index, and NetworkUtils' transport check
 * on a shadowed ConnectivityManager.
 */
package coretest

import app.core.utils.VersionUtils
import app.core.utils.safeApiCall
import app.data.repository.UpdateRepository
import app.data.source.DataSource
import app.net.api.ApiClient
import app.net.api.ApiHosts
import com.valbeto.fhdjdje.model.ApiResult
import com.valbeto.fhdjdje.model.ApiCallResult
import com.valbeto.fhdjdje.model.UpdateRequest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.core.utils.NetworkUtils
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.AppBackendServer

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    private val server = AppBackendServer(latestVersion = "1.2.0").install()

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun everyRequestCarriesTheCommonParameters() {
        // The server records this one request, whose query parameters are checked below. ApiClient
        // and ApiHosts.baseUrlFor take a host index, and index 9 is refused further down.
        val items = runBlocking { ApiClient(2).getApi().getConfig() }
        assertEquals(200, items.code)
        val query = server.received.single().query
        assertEquals("tyxj", query["reqAppSource"])
        assertEquals("100", query["appver"])
        assertEquals("official", query["channel"])
        assertEquals(android.os.Build.MANUFACTURER.lowercase(), query["brand"])
        // reqimei is sent, but empty.
        assertEquals("", query["reqimei"])
        assertTrue(query["reqtime"]!!.toLong() > 0)
    }

    @Test
    fun updateIsFoundNewerOnlyWhenItIs() {
        // Reads the server's latest version, 1.2.0, as versionName; 1.0.0 must be older.
        val info = runBlocking { UpdateRepository(DataSource()).getUpdate(UpdateRequest()) }
        val latest = (info as ApiResult.Success).data.versionName
        assertTrue(VersionUtils.isNewerVersion("1.0.0", latest))
        // The parts compare as numbers, so 1.10 is newer than 1.2 even though "1.10" sorts before
        // "1.2" as text. A current version of 1.2.1 is not older than 1.2, and a null current
        // version never counts as older.
        assertTrue(VersionUtils.isNewerVersion("1.2", "1.10"))
        assertFalse(VersionUtils.isNewerVersion("1.2.1", "1.2"))
        assertFalse(VersionUtils.isNewerVersion("2.0", "1.9"))
        assertFalse(VersionUtils.isNewerVersion(null, "1.0"))
    }

    @Test
    fun failuresBecomeErrorResults() {
        val result = runBlocking { DataSource().feedback(com.valbeto.fhdjdje.model.FeedbackRequest()) }
        assertEquals("content is empty", (result as ApiResult.Error).exception.message)
        // An exception thrown inside safeApiCall comes back as an Error carrying its message,
        // while a returned Success passes through equal.
        val wrapped = runBlocking { safeApiCall<Int> { throw IllegalStateException("boom") } }
        assertTrue((wrapped as ApiCallResult.Error).exception.message!!.contains("boom"))
        assertEquals(ApiCallResult.Success(1), runBlocking { safeApiCall { ApiCallResult.Success(1) } })
        assertTrue(runCatching { ApiHosts.baseUrlFor(9) }.isFailure)
    }

    @Test
    fun networkCheckLooksAtTheTransport() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Wi-Fi transport on the active network counts as available. Capabilities with no
        // transport at all do not.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        assertTrue(NetworkUtils.isNetworkAvailable())
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        assertFalse(NetworkUtils.isNetworkAvailable())
    }
}
