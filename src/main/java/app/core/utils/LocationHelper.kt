/*
 * Gets a single high-accuracy location fix with an address through the AMap client and hands it to
 * a caller as a CityLocation. The one lazily built instance creates and configures the client in
 * its constructor. requestLocation stores the callback and restarts the client, and the client's
 * listener routes each fix to handleLocation, which fills the shared locationInfo and calls back.
 * locationInfo is reused across requests, so any field a fix does not overwrite keeps its earlier
 * value.
 */
package app.core.utils

import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.valbeto.fhdjdje.model.CityLocation
import com.core.base.application.CameraApplication

class LocationHelper private constructor() {
    companion object {
        /**
         * The synchronized lazy runs the constructor, and so the client setup, once even if
         * several threads ask for the instance at the same time.
         */
        val instance: LocationHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationHelper()
        }
    }
    interface LocationCallback {
        fun onLocated(location: CityLocation)
    }
    lateinit var locationClient: AMapLocationClient
    lateinit var locationOption: AMapLocationClientOption
    /**
     * Only the latest listener is kept, so a second request made before a fix arrives replaces the
     * first listener, and the first is never called.
     */
    private var callback: LocationCallback? = null

    /**
     * Every callback receives this same object, so a later fix changes what earlier callers were
     * given.
     */
    var locationInfo = CityLocation()

    private val locationListener = AMapLocationListener { location ->
        handleLocation(location)
    }
    init {
        initLocation()
    }

    /**
     * The callback is stored before the start, so handleLocation can find it when the client
     * reports.
     */
    fun requestLocation(listener: LocationCallback) {
        if (locationClient != null) {
            // 设置回调
            this.callback = listener

            // 开始定位
            locationClient.stopLocation()
            // Stopping first ends any locate still running, so this start begins a fresh one.
            locationClient.startLocation()
        }
    }

    private fun initLocation() {
        // CameraApplication.CONTEXT must be set before instance is first read.
        locationClient = AMapLocationClient(CameraApplication.CONTEXT)
        locationClient.setLocationListener(locationListener)
        locationOption = AMapLocationClientOption()
            .apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isOnceLocation = true
                isNeedAddress = true
                isWifiActiveScan = true
                // The value is in milliseconds, so 10000 means 10 seconds.
                httpTimeOut = 10000
            }

        locationClient.setLocationOption(locationOption)
    }

    private fun handleLocation(location: AMapLocation?) {
        location?.let {
            // Any nonzero errorCode, like an empty adCode, sets only state to 0, and the callback
            // still runs.
            if (it.errorCode == 0) {
                Log.e("123:", "province:${it.province}=city:${it.city}=district${it.district}")
                Log.e("123:", "poiName:${it.poiName}=aoiName:${it.aoiName}")
                Log.e("123:", "amapLocation:${it}")
                if (TextUtils.isEmpty(it.adCode)) {
                    locationInfo.state = 0
                } else {
                    // These two city matches store a fixed code with the city and coordinates
                    // only, leaving province, district and aoiName as before.
                    if (it.city.contains("香港")) {
                        locationInfo.city = it.city
                        locationInfo.state = 1
                        locationInfo.code = "810000"
                        locationInfo.latitude = it.latitude
                        locationInfo.longitude = it.longitude
                    } else if (it.city.contains("澳门")) {
                        locationInfo.city = it.city
                        locationInfo.state = 1
                        locationInfo.code = "820000"
                        locationInfo.latitude = it.latitude
                        locationInfo.longitude = it.longitude
                    } else {
                        locationInfo.province = it.province
                        locationInfo.city = it.city
                        locationInfo.district = it.district
                        locationInfo.aoiName = it.aoiName
                        locationInfo.latitude = it.latitude
                        locationInfo.longitude = it.longitude
                        locationInfo.state = 1
                        locationInfo.code = it.adCode
                    }

                }
            } else {
                locationInfo.state = 0
            }
            // A null location skips the callback entirely.
            callback?.onLocated(locationInfo)
        }
        // The client is stopped after every event, including a null one.
        locationClient?.stopLocation()
    }
}
