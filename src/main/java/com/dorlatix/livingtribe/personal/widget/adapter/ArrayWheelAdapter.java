/*
 * Wheel adapter over a fixed string array. The wheel asks for a count and for views; getItem
 * builds each view through getEmptyItem, reusing a recycled TextView when one is given, then sets
 * the item's text. Observers are only kept in the DataSetObservable.
 */
package com.dorlatix.livingtribe.personal.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以字符串数组为数据的滚轮 adapter, 每项一个居中的 TextView.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

    private Context mContext;
    private String[] mItems;
    /**
     * Keeps observers registered by the wheel.
     */
    private DataSetObservable mObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Valid indices run from 0 to getItemsCount() minus one; getItem does no bounds check of
        // its own.
        TextView textView = (TextView) getEmptyItem(cachedView, parent);
        textView.setText(mItems[index]);
        return textView;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, because getItem casts the result to
        // one.
        TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
        // Clears any text left from earlier use.
        textView.setText("");
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        // This overload takes the size in sp.
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }
}
