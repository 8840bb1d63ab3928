/*
 * Maps a host type to a base URL. A JVM system property api.host.<type> wins when it is set;
 * otherwise types 2 to 5 have fixed hosts, and any other type throws.
 */
package app.net.api

object ApiHosts {
    fun baseUrlFor(hostType: Int): String {
        System.getProperty("api.host.$hostType")?.let { return it } // e.g. http://127.0.0.1:port/ for runs and tests
        return when (hostType) {
            2 -> "https://app-api.backend.example/"
            3 -> "https://aip.baidubce.com/"
            4 -> "https://api.kuyinyun.com/"
            5 -> "https://cx.shouji.360.cn/"
            else -> null

        } ?: throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
    }
}
