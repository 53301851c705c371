/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation), which can't be had here: a
 * device location with the city and address found for it, or error code 12 when the device has no fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String cityCode = "";
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setCity(String city) {
        this.city = city;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
