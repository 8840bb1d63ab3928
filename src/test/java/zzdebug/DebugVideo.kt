package zzdebug

import app.net.api.ApiClient
import app.core.utils.NetworkUtils
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.VideoApiServer
import videotest.setOnline

@RunWith(RobolectricTestRunner::class)
class DebugVideo {
    @Test
    fun debug() {
        val server = VideoApiServer().install()
        setOnline(true)
        println("NET " + NetworkUtils.isNetworkAvailable())
        app.permission.fetchCallshowKey { println("KEY $it") }
        try {
            val r = runBlocking { ApiClient(4).getApi().collectSub(mapOf("a" to "k", "id" to "318633", "px" to 0, "ps" to 20)) }
            println("COLS " + r.data?.cols?.map { it.name })
        } catch (e: Throwable) { e.printStackTrace(System.out) }
        server.stop()
    }
}
