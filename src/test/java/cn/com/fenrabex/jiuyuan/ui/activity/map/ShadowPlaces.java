package cn.com.fenrabex.jiuyuan.ui.activity.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A geocoder that knows a few places (for every Geocoder instance the location stand-ins make): the
 * first one is the address of any location, and a name search finds those whose address holds it.
 */
@Implements(Geocoder.class)
public class ShadowPlaces {
    public static final List<Address> PLACES = new ArrayList<>();

    public static void add(String line, double lat, double lon) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        PLACES.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return new ArrayList<>(PLACES.subList(0, Math.min(max, PLACES.size())));
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        List<Address> hits = new ArrayList<>();
        for (Address a : PLACES) {
            if (a.getAddressLine(0).contains(name) && hits.size() < max) {
                hits.add(a);
            }
        }
        listener.onGeocode(hits);
    }
}
