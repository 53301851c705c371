/*
 * Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiResult), which can't be had here:
 * the query and the places a search found.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private PoiSearch.Query query;
    private ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
