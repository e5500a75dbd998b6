package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (not the real SDK): the stand-in map needs no
 * native library or key, so there is nothing to set up.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
