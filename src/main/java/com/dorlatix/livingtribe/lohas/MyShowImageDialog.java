/*
 * A full-screen dialog that pages through images given either as resource ids or as URLs. A
 * setmIvUri overload must be called before show: it picks the source, the start index and the
 * mode. When the dialog is created, showviewpage builds one page view per image, a row of dots
 * with the start index highlighted, and a pager whose adapter adds and removes those stored views.
 * Selecting a page repaints the dots through pointchage.
 */
package com.dorlatix.livingtribe.lohas;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.marshalchen.common.uimodule.photoview.PhotoViewAttacher;
import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.network.MyVolley;

/**
 * 全屏展示图片的dialog
 */
public class MyShowImageDialog extends Dialog {
    /**
     * Prebuilt page views; the array index is the page position the adapter uses.
     */
    private View[] mViewList;
    private String[] path;
    private int[] mIvUri;
    private Context mContext;
    /**
     * Start page, also the dot highlighted first.
     */
    private int point;
    private ViewGroup mPointGroup;
    /**
     * 1 means path holds URLs, 2 means mIvUri holds resource ids; it stays 0 until a setter runs.
     */
    private int type;

    /**
     * Both overloads store the start index; this one selects resource ids.
     */
    public void setmIvUri(int[] mIvUri, int pointnumber) {
        this.mIvUri= mIvUri;
        this.point=pointnumber;
        this.type=2;
    }
    public void setmIvUri(String[] mIvUri, int pointnumber) {
        this.path = mIvUri;
        this.point=pointnumber;
        this.type=1;
    }

    public MyShowImageDialog(Context context ,int themeResId) {
        super(context,themeResId);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshowimagedialog);
        // Runs after setContentView so the point group and the pager can be found in the content
        // view.
        showviewpage();
    }

    private void showviewpage() {
        // The page count comes from the array that matches the mode, for example three URLs give
        // three pages.
        if (type==1){
            mViewList=new View[path.length];
        } else {
            mViewList=new View[mIvUri.length];
        }

        Log.e("there","====>装载图片");
        for (int i = 0; i <mViewList.length; i++) {
            View mRootView = LayoutInflater.from(mContext)
                    .inflate(R.layout.myshowdialog, null);
            final ProgressBar mBar= (ProgressBar) mRootView.findViewById(R.id.myshowimagedialog_bar);
            final ImageView myImage= (ImageView) mRootView.findViewById(R.id.myshowimagedialog_iv);
             // The progress bar shows first; resource images hide it at once, URL images hide it
             // in the load callback.
             mBar.setVisibility(View.VISIBLE);
            if (type==2){
                Log.i("本地加载图片","---->");
                myImage.setImageResource(mIvUri[i]);
                mBar.setVisibility(View.GONE);
            }else if (type==1){
                Log.i("网络加载图片","---->");
                MyVolley.asyncImage(path[i], new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The bar is hidden whenever onResponse runs, even with a null bitmap;
                        // only a non-null bitmap is displayed.
                        mBar.setVisibility(View.GONE);
                        if (response.getBitmap() != null) {
                            Animation anim =AnimationUtils.loadAnimation(mContext,android.R.anim.fade_in);
                            myImage.setAnimation(anim);
                            myImage.setImageBitmap(response.getBitmap());
                            anim.start();
                            // Zoom handling is attached only once a bitmap is on the view.
                            new PhotoViewAttacher(myImage);
                            }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mBar.setVisibility(View.GONE);
                    }
                }, 0, 0);
            }
            mViewList[i]=mRootView;
        }
        Log.e("there","====>装载point");
        mPointGroup= (ViewGroup) findViewById(R.id .point_group);
        final ImageView[] mPoints = new ImageView[mViewList.length];
        // Old dots are removed first, so the dot count always equals the page count.
        mPointGroup.removeAllViews();
        for (int i = 0; i < mViewList.length; i++) {
            ImageView imageView = new ImageView(mContext);
            mPoints[i] = imageView;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
            // Example: three images with point 1 give gray, white, gray.
            if (i == point) {
                mPoints[i].setImageResource(R.mipmap.icon_point_white);
            } else {
                mPoints[i].setImageResource(R.mipmap.icon_point_gray);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Dots are spaced 5 px apart by their right margin.
            layoutParams.rightMargin = 5;
            mPointGroup.addView(imageView, layoutParams);
        }
        Log.e("there", "====>初始化viewpage");
        final MyShowImageDialog_ViewPage mViewPager
                = (MyShowImageDialog_ViewPage) findViewById(R.id.contentPager);
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the highlighted dot on the page that was selected.
                        pointchage(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        MyViewPageAdapter adapter=new MyViewPageAdapter();
        // The count is set before setAdapter so the pager sees the right page count on its first
        // layout.
        adapter.lenght(mViewList.length);
        mViewPager.setAdapter(adapter);
        // Set after the adapter, so the pager opens on the page matching the white dot.
        mViewPager.setCurrentItem(point);
    }

    /**
     * Repaints every dot: the one at index i white, all others gray.
     */
    private void pointchage(int i) {
        for (int j = 0; j < mPointGroup.getChildCount(); j++) {
            if (j ==i ) {
                ((ImageView)mPointGroup.getChildAt(j))
                        .setImageResource(R.mipmap.icon_point_white);
            } else {
                ((ImageView)mPointGroup.getChildAt(j))
                        .setImageResource(R.mipmap.icon_point_gray);
            }
        }
    }

    /**
     * Serves the stored views from mViewList; the page count is set via lenght before the adapter
     * is attached.
     */
    class MyViewPageAdapter extends PagerAdapter {
        private int lenght;
        public void lenght(int len){
            this.lenght=len;
        }
        @Override
        public int getCount() {
            return lenght;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so re-adding a stored page relies on destroyItem
            // having removed it earlier.
            container.addView(mViewList[position]);
            return mViewList[position];
        }
    }
}
