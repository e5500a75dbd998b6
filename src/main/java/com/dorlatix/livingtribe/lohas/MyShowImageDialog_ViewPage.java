/*
 * A ViewPager that catches the exception in onInterceptTouchEvent and returns false, which leaves
 * the touch with the child view instead of ending in a crash.
 */
package com.dorlatix.livingtribe.lohas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 全屏看图的ViewPager, 图片缩放时多点触摸会让ViewPager抛出IllegalArgumentException
 */
public class MyShowImageDialog_ViewPage extends ViewPager {

    public MyShowImageDialog_ViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
