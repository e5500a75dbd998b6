package com.marshalchen.common.uimodule.slider.Animations;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Stand-in for UltimateAndroid's slider DescriptionAnimation (not the real library): fades the
 * description of the slide that comes into view.
 */
public class DescriptionAnimation {

    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag("description");
        if (description != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(400);
            description.startAnimation(fade);
        }
    }
}
