package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions (not the real SDK): what is put on the map.
 */
public abstract class OverlayOptions {
}
