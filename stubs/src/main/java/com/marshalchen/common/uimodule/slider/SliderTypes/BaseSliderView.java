package com.marshalchen.common.uimodule.slider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for UltimateAndroid's slider BaseSliderView (not the real library): one slide, its
 * description, picture URL, scale type, click listener and extra bundle.
 */
public abstract class BaseSliderView {
    protected final Context mContext;
    protected String mDescription;
    protected String mUrl;
    protected ScaleType mScaleType = ScaleType.CenterCrop;
    protected OnSliderClickListener mOnSliderClickListener;
    private final Bundle mBundle = new Bundle();

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** The slide's view, made once. */
    public abstract View getView();

    public enum ScaleType {
        CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
