package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu map SDK's GeoCodeOption (not the real SDK): the address to look up.
 */
public class GeoCodeOption {
    String mCity;
    String mAddress;

    public GeoCodeOption city(String city) {
        mCity = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }
}
