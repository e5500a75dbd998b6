/*
 * A TextView that always reports itself as focused, so its marquee keeps scrolling even while
 * another view holds the focus.
 */
package com.dorlatix.livingtribe.lohas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 长标题跑马灯显示的TextView (布局里设 singleLine 和 ellipsize="marquee")
 */
public class MyView extends TextView {

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 跑马灯只在获得焦点时滚动, 始终视为获得焦点
    @Override
    public boolean isFocused() {
        return true;
    }
}
