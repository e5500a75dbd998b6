/*
 * Shows the WeChat subscription-account QR code. It inflates the shared QR code layout, swaps in
 * the subscription image in onCreateView and sets the activity title in onActivityCreated.
 */
package com.dorlatix.livingtribe.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;

/**
 * 微信订阅号
 */
public class WeChatSubscriptionFragment extends BaseFragment {

    private View mRootView;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_qrcode, container, false);
        mImageView =(ImageView) mRootView.findViewById(R.id.iv_my_qr_code);
        // This image is the only difference from the service-account screen, which inflates the
        // same layout.
        mImageView.setImageResource(R.mipmap.pic_wechat_subscription);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("微信订阅号");
    }

}
