/*
 * Reads, writes and removes string values in one private SharedPreferences file reached through
 * the application context, so callers need no Context.
 */
package com.dorlatix.livingtribe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlatix.livingtribe.MainApplication;

/**
 * 本地存储：键值对保存在应用的 SharedPreferences 中
 */
public class FileUtils {
    private static final String PREF_NAME = "livingtribe";

    private static SharedPreferences getPrefs() {
        return MainApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过的键返回 ""
     */
    public static String getPref(String key) {
        return getPrefs().getString(key, "");
    }

    public static void savePref(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to getPref at
        // once.
        getPrefs().edit().putString(key, value).apply();
    }

    public static void removePref(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
