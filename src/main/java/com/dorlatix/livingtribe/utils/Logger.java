/*
 * Writes debug lines to the log under a fixed tag, dropping them when the instance's level is
 * above DEBUG; the static d always writes.
 */
package com.dorlatix.livingtribe.utils;

import android.util.Log;

/**
 * 日志工具：level 为最低输出级别（android.util.Log 的级别），d() 在 level 不高于 DEBUG 时输出
 */
public class Logger {
    private String mTag;
    private int mLevel;

    public Logger(String tag, int level) {
        mTag = tag;
        mLevel = level;
    }

    public void d(Object msg) {
        if (mLevel <= Log.DEBUG) {
            Log.d(mTag, String.valueOf(msg));
        }
    }

    public void d(String msg, Object value) {
        // Joins message and value with no separator, e.g. ("count=", 3) logs "count=3".
        d(msg + value);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
