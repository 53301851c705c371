/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener), which can't be had
 * here: the callback that receives a location.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
