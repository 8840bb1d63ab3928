// Stand-in for AMap's com.amap.api.location.AMapLocationClient (location device and map server): startLocation
// reports the newest fix Android's LocationManager holds, with Geocoder's address when there is one, or an error
// code when there is no fix (or no permission). The answer is posted to the main thread.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Locale

/**
 * Each startLocation reads one fix on the calling thread and posts it once, and stopLocation only
 * drops a post not yet delivered. Only isNeedAddress is read from the option, so continuous mode
 * still gives one report, unlike AMap, which repeats on its interval.
 */
class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        started = true
        val result = locate()
        handler.post { if (started) listener?.onLocationChanged(result) }
    }

    fun stopLocation() {
        started = false
    }

    private fun locate(): AMapLocation {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix: Location? = try {
            manager.getProviders(false).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            return AMapLocation(null).apply {
                errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION
                errorInfo = "no location permission"
            }
        }
        if (fix == null) {
            return AMapLocation(null).apply {
                errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION
                errorInfo = "no location fix"
            }
        }
        val location = AMapLocation(fix.provider)
        location.latitude = fix.latitude
        location.longitude = fix.longitude
        location.time = fix.time
        if (option.isNeedAddress && Geocoder.isPresent()) {
            val address = try {
                Geocoder(context, Locale.getDefault()).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            if (address != null) {
                location.province = address.adminArea ?: ""
                location.city = address.locality ?: address.subAdminArea ?: ""
                location.district = address.subLocality ?: ""
                location.poiName = address.featureName ?: ""
                location.aoiName = address.thoroughfare ?: address.featureName ?: ""
                location.adCode = address.postalCode ?: ""
            }
        }
        return location
    }
}
