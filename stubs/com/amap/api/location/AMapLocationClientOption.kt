// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: the options the app sets.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode: AMapLocationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation: Boolean = false
    var isNeedAddress: Boolean = true
    var isWifiActiveScan: Boolean = true
    var httpTimeOut: Long = 30000
}
