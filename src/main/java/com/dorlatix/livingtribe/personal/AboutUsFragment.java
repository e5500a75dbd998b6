/*
 * Shows the about-us screen as four tappable rows and routes each tap from onClick by view id. Two
 * rows push another fragment through the host activity's switchFragment, one opens a web page in
 * whichever app handles ACTION_VIEW, and one starts a phone call. The view is inflated and wired
 * in onCreateView, and the title is set in onActivityCreated through mActivity.
 */
package com.dorlatix.livingtribe.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.livingtribe.R;
import com.dorlatix.livingtribe.frame.BaseFragment;

/**
 * 关于我们界面.
 */
public class AboutUsFragment extends BaseFragment implements View.OnClickListener {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        // The fragment itself is the click listener for all four rows, and onClick tells them
        // apart by view id, so a new row needs both a line here and a case there.
        mRootView.findViewById(R.id.item_fragment_about_us_wechat_service).setOnClickListener(this);
        mRootView.findViewById(R.id.item_fragment_about_us_wechat_subscription).setOnClickListener(this);
        mRootView.findViewById(R.id.item_fragment_about_us_website).setOnClickListener(this);
        mRootView.findViewById(R.id.item_fragment_about_us_service_phone).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("关于我们");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_fragment_about_us_wechat_service: {
                mActivity.switchFragment(new WeChatServiceFragment(), true);
                break;
            }
            case R.id.item_fragment_about_us_wechat_subscription: {
                mActivity.switchFragment(new WeChatSubscriptionFragment(), true);
                break;
            }
            case R.id.item_fragment_about_us_website: {
                // The address is parsed into a Uri and handed to ACTION_VIEW; if no installed app
                // can handle it, startActivity throws ActivityNotFoundException.
                String url = "http://www.company.example";
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
                websiteIntent.setData(Uri.parse(url));
                startActivity(websiteIntent);
                break;
            }
            case R.id.item_fragment_about_us_service_phone: {
                // ACTION_CALL places the call at once instead of opening the dialer, and the
                // platform allows it only while the app holds the CALL_PHONE permission.
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(dialIntent);
                break;
            }
        }
    }
}
