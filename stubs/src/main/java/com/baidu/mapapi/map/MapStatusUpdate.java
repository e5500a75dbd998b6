package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not the real SDK): a new map centre.
 */
public class MapStatusUpdate {
    final LatLng mTarget;

    MapStatusUpdate(LatLng target) {
        mTarget = target;
    }
}
