/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption), which can't be
 * had here: the options the app sets; the stand-in client locates once whatever they say.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    private boolean onceLocation;
    private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;

    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }
}
