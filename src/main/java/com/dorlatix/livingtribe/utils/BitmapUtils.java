/*
 * Resizes a bitmap to an exact width and height with filtering, ignoring aspect ratio.
 */
package com.dorlatix.livingtribe.utils;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapUtils {

    /**
     * 把图片缩放到 width x height
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
