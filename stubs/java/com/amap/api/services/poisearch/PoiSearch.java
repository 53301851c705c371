/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch), which can't be had here:
 * the keyword goes to the device's Geocoder, and its hits come back as places on the main thread with
 * AMap's success code 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private Context context;
    private Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private String keyword;
        private String category;
        private String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * The page number is stored but never read, so every search returns the first hits, where
         * AMap's search pages through results with it.
         */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return keyword;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Geocoder geocoder = new Geocoder(context);
        if (TextUtils.isEmpty(query.keyword)) {
            deliver(handler, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query.keyword, query.pageSize, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(handler, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(handler, null);
                }
            });
        } else {
            List<Address> addresses = null;
            try {
                // Below Android 13 this geocoder lookup blocks the caller's thread, unlike AMap's
                // searchPOIAsyn, which searches in the background; only the result is posted to
                // the main thread.
                addresses = geocoder.getFromLocationName(query.keyword, query.pageSize);
            } catch (IOException e) {
                addresses = null;
            }
            deliver(handler, addresses);
        }
    }

    private void deliver(Handler handler, List<Address> addresses) {
        final ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                String title = address.getFeatureName() != null ? address.getFeatureName() : line;
                items.add(new PoiItem(String.valueOf(i), new LatLonPoint(address.getLatitude(), address.getLongitude()), title, line));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(new PoiResult(query, items), 1000);
            }
        });
    }
}
