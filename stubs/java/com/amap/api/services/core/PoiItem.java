/*
 * Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem), which can't be had here: one
 * place found by a search, with its name, address and point.
 */
package com.amap.api.services.core;

public class PoiItem {

    private String poiId;
    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
