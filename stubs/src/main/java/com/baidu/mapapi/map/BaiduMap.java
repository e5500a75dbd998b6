package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (not the real SDK): keeps the map centre and the
 * overlays added to it, drawing nothing.
 */
public class BaiduMap {
    LatLng mCenter;
    final List<OverlayOptions> mOverlays = new ArrayList<>();

    public void setMapStatus(MapStatusUpdate update) {
        mCenter = update.mTarget;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }
}
