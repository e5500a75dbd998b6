package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's GeoCodeResult (not the real SDK): the point found for an
 * address, null when none was found.
 */
public class GeoCodeResult extends SearchResult {
    LatLng mLocation;

    public LatLng getLocation() {
        return mLocation;
    }
}
