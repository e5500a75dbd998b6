package com.baidu.mapapi.search.geocode;

/**
 * The place list the stand-in GeoCoder ships with (not part of the real SDK): a few made-up
 * places around the tribe, each a name and its latitude and longitude. An address naming one of
 * them is found at that point; any other address is not found.
 */
class PlaceList {
    static final String[] NAMES = {
            "部落广场", "青溪村", "竹林坳", "茶园坪", "石桥寨", "枫树湾", "荷塘坝", "云雾岭"
    };
    static final double[][] POINTS = {
            {22.6056, 114.4350}, {22.6031, 114.4312}, {22.6088, 114.4405}, {22.5975, 114.4521},
            {22.6142, 114.4268}, {22.5912, 114.4387}, {22.6203, 114.4479}, {22.6265, 114.4356}
    };
}
