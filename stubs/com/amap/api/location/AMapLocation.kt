// Stand-in for AMap's com.amap.api.location.AMapLocation: one fix taken from Android's LocationManager, with the
// address Geocoder gives for it (errorCode 0), or only an error code when there is no fix.
package com.amap.api.location

class AMapLocation(provider: String?) : android.location.Location(provider ?: "lbs") {
    var errorCode: Int = 0
    var errorInfo: String = "success"
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var poiName: String = ""
    var aoiName: String = ""
    var adCode: String = ""

    override fun toString(): String =
        "errorCode=$errorCode#errorInfo=$errorInfo#lat=$latitude#lon=$longitude#province=$province#city=$city" +
            "#district=$district#poiName=$poiName#aoiName=$aoiName#adCode=$adCode"

    companion object {
        const val LOCATION_SUCCESS = 0
        const val ERROR_CODE_FAILURE_LOCATION = 6
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12
    }
}
