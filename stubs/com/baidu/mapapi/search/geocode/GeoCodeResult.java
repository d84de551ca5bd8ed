// A plain stand-in of the Baidu search SDK, which cannot be had here: a geocoding service.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private LatLng location;

    /**
     * Always null here; Baidu fills it.
     */
    public LatLng getLocation() {
        return location;
    }
}
