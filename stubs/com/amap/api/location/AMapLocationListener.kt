// Stand-in for AMap's com.amap.api.location.AMapLocationListener (location SDK): receives each fix.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
