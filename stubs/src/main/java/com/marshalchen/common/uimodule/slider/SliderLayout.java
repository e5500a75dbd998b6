/*
 * Cycles its slides with no transition or indicator, and the two preset setters below do nothing,
 * unlike in the real layout.
 */
package com.marshalchen.common.uimodule.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.marshalchen.common.uimodule.slider.Animations.DescriptionAnimation;
import com.marshalchen.common.uimodule.slider.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for UltimateAndroid's SliderLayout (not the real library): shows one slide at a time
 * and moves to the next every duration (4 s until setDuration) while it is on screen. Slides
 * switch without a transition and no indicator is drawn.
 */
public class SliderLayout extends FrameLayout {
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurrent;
    private long mDuration = 4000;
    private DescriptionAnimation mAnimation;
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (!mSliders.isEmpty()) {
                show((mCurrent + 1) % mSliders.size());
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        View view = slider.getView();
        view.setVisibility(mSliders.size() - 1 == mCurrent ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeAllSliders() {
        mSliders.clear();
        removeAllViews();
        mCurrent = 0;
    }

    /**
     * Empty in this stub; the real SliderLayout sets its page transformer from the preset.
     */
    public void setPresetTransformer(Transformer transformer) {
    }

    /**
     * Empty here; the real one shows the chosen preset indicator.
     */
    public void setPresetIndicator(PresetIndicators indicator) {
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mAnimation = animation;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        if (isAttachedToWindow()) {
            startAutoCycle();
        }
    }

    private void show(int index) {
        getChildAt(mCurrent).setVisibility(GONE);
        mCurrent = index;
        View view = getChildAt(mCurrent);
        view.setVisibility(VISIBLE);
        if (mAnimation != null) {
            mAnimation.onNextItemAppear(view);
        }
    }

    private void startAutoCycle() {
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, mDuration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }
}
