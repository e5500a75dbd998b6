/*
 * Gives the ImageView pinch, double-tap and drag zoom, but with no fling and no edge limits. The
 * real attacher flings and keeps the zoomed picture's edges inside the view; here a drag can move
 * it off screen.
 */
package com.marshalchen.common.uimodule.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for UltimateAndroid's PhotoViewAttacher (not the real library): fits the picture in
 * the ImageView and lets it zoom through the view's matrix: a pinch scales it between 1x and
 * 3x, a double tap switches between 1x and 2x, and a drag moves a zoomed picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;
    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double tap only toggles between 1x and 2x here, whereas the real
                        // attacher steps through its medium and maximum scales.
                        zoomTo(getScale() < 2f ? 2f : 1f, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (getScale() > 1f) {
                            mSuppMatrix.postTranslate(-dx, -dy);
                            apply();
                        }
                        return true;
                    }
                });
        fitImage();
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.min(scale, MAX_SCALE);
        if (scale <= 1f) {
            mSuppMatrix.reset();
        } else {
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, focusX, focusY);
        }
        apply();
    }

    private void fitImage() {
        Drawable drawable = mImageView.getDrawable();
        int width = mImageView.getWidth(), height = mImageView.getHeight();
        mBaseMatrix.reset();
        if (drawable != null && width > 0 && height > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        apply();
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getScale() > 1f) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            fitImage();
        }
    }
}
