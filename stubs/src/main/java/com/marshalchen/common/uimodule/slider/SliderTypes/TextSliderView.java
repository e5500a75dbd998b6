/*
 * Builds the slide's view once and fetches its picture with a bare URL connection, with no image
 * cache as the real slide has.
 */
package com.marshalchen.common.uimodule.slider.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for UltimateAndroid's slider TextSliderView (not the real library): the picture,
 * fetched from its URL on a background thread, with the description along the bottom.
 * A click on the slide calls its OnSliderClickListener.
 */
public class TextSliderView extends BaseSliderView {
    private View mView;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView != null) {
            return mView;
        }
        FrameLayout frame = new FrameLayout(mContext);
        final ImageView image = new ImageView(mContext);
        // mScaleType is never read, so the picture is always centre-cropped, whereas the real
        // slide applies the scale type given to setScaleType.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(mContext);
        text.setTag("description");
        text.setText(mDescription);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(0x77000000);
        text.setPadding(16, 8, 16, 8);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(TextSliderView.this);
                }
            }
        });
        final String url = mUrl;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // the slide keeps no picture, as when the real one fails to load
                }
            }
        }).start();
        mView = frame;
        return mView;
    }
}
