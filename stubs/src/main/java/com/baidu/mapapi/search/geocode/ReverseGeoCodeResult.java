package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not the real SDK); the stand-in
 * geocoder never produces one.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
