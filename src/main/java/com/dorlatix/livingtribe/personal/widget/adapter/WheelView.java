/*
 * Shows a vertical window of five rows from an adapter, centred on the current index, and rebuilds
 * its child views whenever that index changes. A vertical drag past the touch slop is turned into
 * whole-row steps through setCurrentItem. A tap without a drag maps its y position to an adapter
 * index and notifies the click listeners. Change listeners get the old and new index after the
 * rows are rebuilt, and scroll listeners hear when a drag starts and ends. setCurrentItem does
 * nothing until setViewAdapter has given a non-empty adapter.
 */
package com.dorlatix.livingtribe.personal.widget.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 显示 adapter 的若干项, 当前项居中高亮, 上下拖动切换当前项, 点击某项通知点击监听.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    /**
     * Row count of the window; the centre row is at 5 / 2 = 2.
     */
    private final int mVisibleItems = 5;
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    /**
     * Y of the point from which the next whole-row step is measured, moved by whole rows so any
     * leftover drag carries over.
     */
    private float mLastY;
    private boolean mIsScrolling;
    private int mTouchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Density-scaled distance in pixels; shorter drags still count as taps.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // Resets to the first item without notifying change listeners.
        mCurrentItem = 0;
        rebuildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps into range, e.g. with 8 items an index of 12 becomes 7 and -3 becomes 0; if that
        // equals the current index nothing is rebuilt or notified.
        index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Rows are rebuilt before the listeners run, so they see the new state.
            rebuildItems();
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, mCurrentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    /**
     * 以当前项为中心重新生成可见的各项, 超出范围的位置放空项.
     */
    private void rebuildItems() {
        // Current children are kept and handed to the adapter by row position, so it can reuse
        // them as convert views.
        List<View> cached = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            cached.add(getChildAt(i));
        }
        removeAllViews();
        // With no adapter the wheel is left with no rows.
        if (mViewAdapter == null) {
            return;
        }
        // For current 0 this gives indices -2..2, so rows 0 and 1 get empty items.
        int first = mCurrentItem - mVisibleItems / 2;
        for (int row = 0; row < mVisibleItems; row++) {
            int index = first + row;
            View cachedView = row < cached.size() ? cached.get(row) : null;
            View item;
            if (index >= 0 && index < mViewAdapter.getItemsCount()) {
                item = mViewAdapter.getItem(index, cachedView, this);
            } else {
                item = mViewAdapter.getEmptyItem(cachedView, this);
            }
            // Only the centre row is fully opaque.
            item.setAlpha(index == mCurrentItem ? 1f : 0.4f);
            // Height 0 with weight 1 splits the wheel's height equally among the five rows.
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private int getItemHeight() {
        // The floor of 1 keeps the divisions in onTouchEvent away from zero before layout, when
        // the height is 0.
        return Math.max(1, getHeight() / mVisibleItems);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mIsScrolling = false;
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which steps to higher indices.
                float distance = mLastY - event.getY();
                if (!mIsScrolling && Math.abs(distance) > mTouchSlop) {
                    mIsScrolling = true;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mIsScrolling) {
                    // The cast truncates toward zero: with rows 100 px tall, a drag of 250 gives 2
                    // steps and -250 gives -2.
                    int steps = (int) (distance / getItemHeight());
                    if (steps != 0) {
                        setCurrentItem(mCurrentItem + steps);
                        // Only the whole rows used are taken off, e.g. 200 of 250, so the
                        // remaining 50 counts toward the next move.
                        mLastY -= steps * getItemHeight();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsScrolling) {
                    mIsScrolling = false;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (mViewAdapter != null) {
                    // Row under the finger, offset from the centre: current 4, rows 100 px, y 320
                    // gives row 3 and index 4 - 2 + 3 = 5; taps on empty rows fail the range
                    // check.
                    int index = mCurrentItem - mVisibleItems / 2 + (int) (event.getY() / getItemHeight());
                    if (index >= 0 && index < mViewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : mClickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
        }
        // Other actions go to LinearLayout's own handling.
        return super.onTouchEvent(event);
    }
}
