/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), which can't be had here:
 * the fix is the device's last known location (GPS, then network) with its city and address from Geocoder,
 * handed once to the listener on the main thread; with no fix the location carries error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(getLocation());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is stored but never read, so startLocation posts a single fix even when
     * once-location is off, whereas AMap's client keeps sending fixes in that case.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void onDestroy() {
        handler.removeCallbacks(locate);
    }

    private AMapLocation getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return new AMapLocation(12, "定位失败，没有可用的位置（请检查定位权限和定位开关）");
        }
        AMapLocation location = new AMapLocation(fix);
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                location.setCity(addresses.get(0).getLocality());
            }
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                location.setAddress(addresses.get(0).getAddressLine(0));
            }
        } catch (IOException e) {
            // 没有地址, 城市留空
        }
        return location;
    }
}
